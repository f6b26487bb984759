/*
 * Static Android helpers for display metrics and size conversion, network and storage checks, date
 * and number formatting, bitmap conversion, scaling and release, soft keyboard control, and device
 * identifiers. The display fields hold shared state: setDisplayInfo fills them from an Activity,
 * and the percentage helpers fill them on first use when the width or height is still 0. Other
 * methods are independent and keep no state between calls.
 */
package com.fentevia.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.sql.Date;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

public class UUtil
{
	/**
	 * Screen values cached by setDisplayInfo; each stays 0 until that runs, and the percentage
	 * helpers treat 0 as not yet loaded.
	 */
	public static int PX_WIDTH 					= 0;
	public static int PX_HEIGHT 				= 0;
	public static float SCALEDENSITY 			= 0;
	public static float DENSITY 				= 0;
	public static int DENSITYDPI 				= 0;
	public static float DPI_WIDTH 				= 0;
	public static float DPI_HEIGHT 				= 0;

	public static void setDisplayInfo(Activity ac) 
	{	
		DisplayMetrics displayMetrics = new DisplayMetrics();
		ac.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		PX_WIDTH = displayMetrics.widthPixels;
		PX_HEIGHT = displayMetrics.heightPixels;
		DENSITY = displayMetrics.density;
		DENSITYDPI = displayMetrics.densityDpi;
		SCALEDENSITY = displayMetrics.scaledDensity;
		// Pixels divided by density gives the size in dp, e.g. 1080 px at density 3.0 gives 360.
		DPI_WIDTH = displayMetrics.widthPixels / displayMetrics.density;
		DPI_HEIGHT = displayMetrics.heightPixels / displayMetrics.density;
	}
	
	public static String getDisplayInfo(Activity ac)
	{
		setDisplayInfo(ac);
		
		String strResult = "";
		strResult += "\npx_w : " + PX_WIDTH;
		strResult += "\npx_h : " + PX_HEIGHT;
		strResult += "\ndensity : " + DENSITY;
		strResult += "\ndensityDpi : " + DENSITYDPI;
		strResult += "\nxdpi : " + DPI_WIDTH;
		strResult += "\nydpi : " + DPI_HEIGHT;
		strResult += "\nscaledensity : " + SCALEDENSITY;
		
		// The summary always goes to stderr, but the caller gets it only when the debug flag is
		// set; otherwise it gets "".
		System.err.println("<DISPLAY INFO>" + strResult);
		if(!UDebug.IS_DEBUG)
			strResult = "";
		
		return strResult;
	}
	
	public static boolean isInstallApp(Activity ac, String strPackageName)
	{
		// Scans every installed package in a linear pass; the match is exact and case-sensitive.
		List<PackageInfo> packs = ac.getPackageManager().getInstalledPackages(PackageManager.GET_META_DATA);
		for(PackageInfo pack : packs)
		{
			if(pack.packageName.equals(strPackageName))
				return true;
		}
		return false;
	}
	
	public static boolean isUrl(String str)
	{
		String strUrl = str.toLowerCase(Locale.ENGLISH);
		return strUrl.indexOf("http://") > -1 || strUrl.indexOf("https://") > -1;
	}
	
	public static boolean isGoogleMarket(String str)
	{
		return str.toLowerCase(Locale.ENGLISH).indexOf("market://details?id=") > -1;
	}
	
	public static boolean isImageFile(String str)
	{
		String strUrl = str.toLowerCase(Locale.ENGLISH);
		// A substring test: "a.png.txt" counts as an image, while ".jpeg" and ".gif" do not.
		return strUrl.indexOf(".png") > -1 || strUrl.indexOf(".jpg") > -1;
	}
	
	public static int getPercentWidth(Activity ac, float percent)
	{
		// Loads the metrics only on first use; later calls reuse the cached width. Example: width
		// 1080 and percent 50 give 1080 / 100 * 50 = 540.
		if(PX_WIDTH == 0)
			getDisplayInfo(ac);
		return (int) (PX_WIDTH / 100f * percent);
	}
	
	public static int getPercentHeight(Activity ac, float percent)
	{
		if(PX_HEIGHT == 0)
			getDisplayInfo(ac);
		return (int) (PX_HEIGHT / 100f * percent);
	}

	public static boolean isNetConnected(Context c)
	{
		ConnectivityManager manager = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);   
		    
		NetworkInfo ni = manager.getActiveNetworkInfo();   
			    
		// No active network at all is reported as disconnected rather than as an error.
		if (ni == null)   
		{
			return false;   
		}
		else 
	    {   
			return ni.isConnected(); 
	    }   
	}

	public static String getString(Context c, int resId)
	{
		// A null context yields "" instead of a resource lookup, so callers can pass a context
		// that is not yet attached.
		if(c == null)
			return "";
		else
			return c.getString(resId);
	}
	
	public static String getString(Context c, int resId, Object... obFormat)
	{
		if(c == null)
			return "";
		else
			return c.getString(resId, obFormat);
	}
	
	public static int getNetState(Context c)
	{
		// Returns 0 for no connection, 1 for mobile and 2 for Wi-Fi; mobile is checked first, so a
		// device with both connected reports 1.
		ConnectivityManager manager = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);   
	    NetworkInfo mobileNetworkInfo = null;
	    boolean is3g = false;   
	    
	    // If the mobile lookup throws, for example because the device reports no mobile network,
	    // the exception is swallowed and mobile counts as not connected.
	    try{
	    mobileNetworkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    is3g = mobileNetworkInfo.isConnectedOrConnecting();
	    }catch(Exception e){
	    	
	    }
	    NetworkInfo wifiNetworkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    boolean isWifiConn = wifiNetworkInfo.isConnectedOrConnecting();
	    if (!is3g) {   
	    	if(isWifiConn){
	    		return 2;	//WIFICON
	    	}else{
	    		return 0;	//NETWORK NO
	    	}
	    } else {   
	    	
	    	return 1;		//3G CON
	    }   
	}
	
	
	public static boolean isSdCardMounted()
	{
		try {
			// Only the plain mounted state passes; read-only media has a different state string
			// and yields false.
			if(Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) 
			{
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}
	
	public static int getResId(String variableName, Class<?> c) {

        try {
            Field idField = c.getDeclaredField(variableName);
            // The object passed to getInt is ignored for a static field such as a generated
            // resource id; a missing or non-static field ends in the catch and yields -1.
            return idField.getInt(idField);
        } catch (Exception e) {
            return -1;
        }	
	}
	
	public static byte[] bitmapToByteArray( Bitmap bitmap, int quality) {  
		byte[] bytes = null;
		if( bitmap==null) return bytes;  
        ByteArrayOutputStream stream = new ByteArrayOutputStream() ;  
        // PNG is lossless, so the platform ignores the quality hint for this format.
        bitmap.compress( Bitmap.CompressFormat.PNG, quality, stream) ;
        bytes = stream. toByteArray() ;  
        return bytes;  
	}
	
	public static Bitmap drawableToBitmap(Drawable drawable) 
	{ 
		Bitmap bitmap; 
		if (drawable  instanceof  BitmapDrawable) 
		{ 
			// A BitmapDrawable hands back its own bitmap; any other drawable is rendered onto a
			// new ARGB_8888 bitmap of its intrinsic size.
			return ((BitmapDrawable) drawable).getBitmap(); }
		
			
			bitmap = Bitmap.createBitmap( drawable.getIntrinsicWidth(),
                			  drawable.getIntrinsicHeight(),
                			  Bitmap.Config.ARGB_8888);
		
			Canvas canvas = new Canvas(bitmap); 
			drawable.setBounds( 0, 0, canvas.getWidth(), canvas.getHeight()); 
			drawable.draw(canvas); 
			return bitmap; 
    }

	public static int getTimeLag(long standard, long overtime)
	{            	
		// Whole hours between the two times, truncated toward zero: 7,200,000 ms gives 2 and
		// 5,400,000 ms gives 1; a later overtime gives a negative count.
		int date = (int) ((standard - overtime) / (60 * 60 * 1000));
		return date;
	}

    public static String getDate(Context c) {        
        return getDate( c, System.currentTimeMillis());
    }

    public static int getYear(Context c) {        
        return getYear( c, System.currentTimeMillis());
    }

    public static int getMonth(Context c) {        
        return getMonth( c, System.currentTimeMillis());
    }

    public static int getDay(Context c) {        
        return getDay( c, System.currentTimeMillis());
    }
    
    public static String getDate(Context c, long time) 
	{        
		String str = null;
		// Formats with the locale of the current resource configuration rather than the JVM
		// default.
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", c.getResources().getConfiguration().locale);
		str = sdfNow.format(new Date(time));
    	
        return str;
    }

    public static int getYear(Context c, long time) 
	{        
		String str = null;
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy", c.getResources().getConfiguration().locale);
		str = sdfNow.format(new Date(time));
    	
        // The two- or four-digit field is parsed back to an int, so "07" becomes 7.
        return Integer.parseInt(str);
    }

    public static int getMonth(Context c, long time) 
	{        
		String str = null;
		SimpleDateFormat sdfNow = new SimpleDateFormat("MM", c.getResources().getConfiguration().locale);
		str = sdfNow.format(new Date(time));
    	
        return Integer.parseInt(str);
    }

    public static int getDay(Context c, long time) 
	{        
		String str = null;
		SimpleDateFormat sdfNow = new SimpleDateFormat("dd", c.getResources().getConfiguration().locale);
		str = sdfNow.format(new Date(time));
    	
        return Integer.parseInt(str);
    }
	
	public static String boolToString(boolean isTrue)
	{
		return isTrue ? "Y" : "N";
	}
	
	public static int getInteger(String str)
	{
		int nReturn = 0;
		try {
			// Leading and trailing spaces are trimmed first; null or non-numeric text falls into
			// the catch and yields 0.
			nReturn = Integer.parseInt(str.trim());
		} catch (Exception e) {}
		return nReturn;
	}
	
	public static String getPhoneNumber(Activity ac)
	{
		// 폰 정보조회 클래스
		TelephonyManager telManager = (TelephonyManager) ac.getSystemService(Activity.TELEPHONY_SERVICE);
		// 폰 번호
		String strNumber = telManager.getLine1Number();
		if(strNumber != null)
		{
			if(strNumber.startsWith("+")) // 한국 국가코드 82를 0으로 대치 예) +821000000000
			{
				// Keeps the last ten digits behind a leading 0, so "+82" followed by ten digits
				// becomes an 11-digit local number.
				strNumber = "0" + strNumber.substring(strNumber.length() - 10, strNumber.length());
			}
			if(strNumber.length()==10) // - 를 붙임 ex) 010-0000-0000
			{
				strNumber = strNumber.substring(0, 3) + "-" + strNumber.substring(3, 6) + "-" + strNumber.substring(strNumber.length() - 4, strNumber.length());
			} 
			else if(strNumber.length()==11)
			{
				strNumber = strNumber.substring(0, 3) + "-" + strNumber.substring(3, 7) + "-" + strNumber.substring(strNumber.length() - 4, strNumber.length());
			} 
			else
			{
				// Any length other than 10 or 11 is treated as unknown and returns "".
				strNumber = "";
			}
		} 
		else
		{
			strNumber = "";
		}
		return strNumber;
	}

	public static byte[] bitmapToBytes(Bitmap bm)
	{
		byte[] bts = null;
		if(bm != null)
		{
			ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
			// JPEG at quality 100, unlike bitmapToByteArray, which writes PNG.
			bm.compress(Bitmap.CompressFormat.JPEG, 100, byteArray);
			bts = byteArray.toByteArray();
		}
		return bts;
	}
	
	public static int getRand(int max)
	{
		Random rand = new Random();
		// Returns 0 to max - 1; max must be positive or Random throws.
		return rand.nextInt(max);
	}
	
	public static String getRandName()
	{
		String strTemp = System.currentTimeMillis() + "";
		// The first six digits of the millisecond count plus a random multiple of one million,
		// from 0 to 99; the sum stays below 100,000,000 and fits in an int.
		int nBig = Integer.parseInt(strTemp.substring(0, 6)) + getRand(100) * 1000000;
		// The remaining digits are shifted one decimal place and a random 0–9 fills the last
		// digit; for a 13-digit count this also stays below 100,000,000.
		int nSmall = Integer.parseInt(strTemp.substring(6, strTemp.length())) * 10 + getRand(10);
		// Both halves are printed as uppercase hex and joined without a separator.
		return String.format("%02X", nBig) + String.format("%02X", nSmall);
	}
	
	public static String getVersionName(Context c)
	{
		String version = "";
		try
		{
			version = c.getPackageManager().getPackageInfo( c.getApplicationInfo().packageName, 0).versionName;
		} 
		catch (PackageManager.NameNotFoundException e)
		{}
		
		return version;
	}
	
	public static int getVersionCode(Context c)
	{
		int code = 0;
		try
		{
			code = c.getPackageManager().getPackageInfo( c.getApplicationInfo().packageName, 0).versionCode;
		} 
		catch (PackageManager.NameNotFoundException e)
		{}
		
		return code;
	}
	
	public static int  getDptoPx( Context c, int dp)
	{
		// The cast truncates: 10 dp at density 2.75 is 27.5 and becomes 27.
		int px = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, dp, c.getResources().getDisplayMetrics());
		return px;
	}
	
	public static int  getSptoPx( Context c, int dp)
	{
		// Uses the scaled density, so the result follows the user's font-size setting.
		int px = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_SP, dp, c.getResources().getDisplayMetrics());
		return px;
	}
	
	public static String getMoney(long value)
	{
		// Groups by thousands: 1234567 becomes "1,234,567", with the separator from the default
		// locale.
		DecimalFormat format = new DecimalFormat("###,###");
		return format.format(value);
	}
	
	public static String getMoney(String strValue)
	{
		// Empty text gives ""; any other non-numeric text makes parseLong throw.
		if(strValue.length() == 0)
		{
			return "";
		}
		else
		{
			return getMoney(Long.parseLong(strValue));
		}
	}
	
	public static void setEnable(View view,boolean isEnable) 
	{ 
	   view.setEnabled(isEnable);
	   view.setClickable(isEnable); 
	   view.setFocusableInTouchMode(isEnable);
	   // Only an EditText loses focusability, and only when disabling; enabling does not set it
	   // back to focusable.
	   if(view instanceof EditText && !isEnable)
		   view.setFocusable(isEnable);
	}
	
	public static void removeImageView(ImageView v)
	{
		Drawable d = v.getDrawable();
		removeDrawable(d);
	}
	
	public static void removeImageViewBackGround(ImageView v)
	{
		Drawable d = v.getBackground();
		removeDrawable(d);
	}
	
	@SuppressWarnings("deprecation")
	public static void removeDrawable(Drawable d)
	{
		if(d instanceof BitmapDrawable)
		{
			Bitmap bitmap = ((BitmapDrawable)d).getBitmap();
			if(bitmap != null) 
				bitmap.recycle();
		}
		if(d != null)
		{
			// Clearing the callback detaches the drawable from the view that holds it.
			d.setCallback(null);
		}			
	}
	
	//세로 기준 사이즈 
	public static Bitmap resizeHeight(Bitmap bm, int reHeight)
	{
		return resizeHeight(bm, reHeight, false);
	}
	
	public static Bitmap resizeHeight(Bitmap bm, int reHeight, boolean isAbsolute)
	{
		Bitmap resized = bm;
		if(bm != null)
		{
			int height = bm.getHeight();
			int width = bm.getWidth();
	
			if (isAbsolute) {
				  resized = Bitmap.createScaledBitmap(bm, (width*reHeight)/height, reHeight, true);
			} else {
				// Without isAbsolute the bitmap is only shrunk, never enlarged. Example: 400x800
				// to height 200 gives width 400 * 200 / 800 = 100.
				if (height > reHeight) {
					  resized = Bitmap.createScaledBitmap(bm, (width*reHeight)/height, reHeight, true);
				} 
			}
		}
		return resized;
	}
	
	
	public static Bitmap resizeBitmap(Bitmap bm, int reWidth, int reHeight )
	{
		Bitmap resized = null;
		
		
		int width = bm.getWidth();
		int height = bm.getHeight();
		
		
		float nImgRatio = ((float)width/(float)height);
		float nReSizeRatio = (float)reWidth/(float)reHeight;
		
		// Scales to cover the target box while keeping the aspect ratio. Example: 800x400 (ratio
		// 2) into 200x200 (ratio 1) matches the height and gives 400x200.
		if(nImgRatio > nReSizeRatio) // 픽쳐가 레싸이즈 사이즈보다 가로 세로비율이 크면
		{
			resized = Bitmap.createScaledBitmap(bm, (width*reHeight)/height, reHeight, true);
		}
		else
		{
			
			resized = Bitmap.createScaledBitmap(bm, reWidth, (height*reWidth)/width, true);
		}
		
		return resized;
	}
	
	public static void enableKeyboard(Context mContext, EditText et)
	{
		enableKeyboard(mContext, et, InputMethodManager.SHOW_FORCED);
	}
	
	public static void enableKeyboard(Context mContext, EditText et, int type)
	{
		// Focus is requested first because the input method shows for the focused view.
		et.requestFocus();
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(et, type);
	}
	
	public static void disableKeyboard(Context mContext, EditText et)
	{
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm.isAcceptingText())
		{ // 먼저 키보드가 올라 왔는지 여부를 점검 
			et.clearFocus(); // 포커스를 뺍니다 .
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0); // 키보드 집어넣기
		}
	}
	
	public static String getStringNotNull(String str)
	{
		return str == null ? "" : str.trim();
	}
	
	public static String getDevicesUUID(Context mContext){
	    final TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE); 
	    String tmDevice = tm.getDeviceId();
	    if(tmDevice == null || tmDevice.length() <= 0 || tmDevice.equals("null"))
	    {
	    	// no device id: build one from the SIM serial and the Android ID
	    	tmDevice = "null";
	    	final String tmSerial, androidId;
	    	tmSerial = "" + tm.getSimSerialNumber();
	    	androidId = "" + Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	    	// The most significant half is the Android ID hash; the least significant half
	    	// combines the hash of the literal "null" shifted up 32 bits with the SIM serial hash.
	    	// A null serial or ID has already become the text "null" through string concatenation.
	    	UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
	    
	    	String str = deviceUuid.toString();
	    	// A UUID string has 36 characters, so this drops the first group and its dash and
	    	// leaves 27.
	    	if(str != null && str.length() > 29)
	    		str = str.substring(9);
	    	tmDevice = str;
	    }
	    return tmDevice;
	}
	
	public static String urlEncode(String str)
	{
		String strResult = str;
		try {
			// Encodes with EUC-KR, with a space becoming "+"; if encoding throws, the input is
			// returned unchanged.
			strResult = URLEncoder.encode(str, "EUC-KR");
		} catch (Exception e) {
		}
		return strResult;
	}
	
}
