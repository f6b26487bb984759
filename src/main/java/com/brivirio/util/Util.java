/*
 * Static helpers used across the app: AES encryption and decryption of byte arrays, an encrypted
 * device id, turning server JSON into SMS list and chapter lists, switching locale, bitmap
 * sampling and asset image loading, converting hex, decimal or octal strings to bytes, and
 * filtering pending downloads. Most helpers catch their own exceptions. They return null, an empty
 * or partial list, or a fallback value instead of throwing, so callers must check what they get
 * back. setSmsListData is the one helper that reads the database, to find the last stored server
 * index for each book.
 */
package com.brivirio.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.brivirio.data.ChapterData;
import com.brivirio.data.SmsListData;
import com.brivirio.single_free.sheusurp.MyApplication;
import com.brivirio.util.db.DatabaseManager;
import com.fentevia.data.DownLoadData;
import com.fentevia.util.UUtil;

import java.io.File;
import java.io.InputStream;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {
	
	public static final String SECRET_KEY = "YOUR_SECRET_KEY";
	
	/**
	 * Reverses getByteEncrypt. Both build the same key from the UTF-8 bytes of SECRET_KEY and the
	 * same 16-byte IV, so the output of one is valid input to the other. Returns null on any
	 * failure, such as a key length AES rejects or input that is not valid padded ciphertext.
	 */
	public static byte[] getByteDecrypt(byte[] bStr){
		byte[] result = null;
		
		try {
			byte[] ivBytes = new byte[16];
			AlgorithmParameterSpec ivSpec = new IvParameterSpec(ivBytes);
			SecretKeySpec newKey = new SecretKeySpec(SECRET_KEY.getBytes("UTF-8"), "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, newKey, ivSpec);
			result = cipher.doFinal(bStr);
		} catch (Exception e) {
			System.err.println("getByteDecrypt e : " + e);
		}
		
		return result;
	}
	
	/**
	 * AES-CBC with PKCS5 padding always adds padding, so the output is the input length rounded up
	 * to the next multiple of 16: 16 bytes in gives 32 out. Returns null if the cipher cannot be
	 * set up or run.
	 */
	public static byte[] getByteEncrypt(byte[] bStr){
		byte[] result = null;
		
		try {
			byte[] ivBytes = new byte[16];
			AlgorithmParameterSpec ivSpec = new IvParameterSpec(ivBytes);
			SecretKeySpec newKey = new SecretKeySpec(SECRET_KEY.getBytes("UTF-8"), "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, newKey, ivSpec);
			result = cipher.doFinal(bStr);
		} catch (Exception e) {
			System.err.println("getByteEncrypt e : " + e);
		}
		
		return result;
	}
	
	/**
	 * Encrypts the device UUID and Base64-encodes the result. If any step throws, the plain UUID
	 * is returned instead, so callers may receive either form.
	 */
	public static String getEncDeviceId(Context mContext) {
		String str = "";
		try {
			byte[] buf = Base64.encode(Util.getByteEncrypt(UUtil
					.getDevicesUUID(mContext).getBytes()), Base64.DEFAULT);
			str = new String(buf);
		} catch (Exception e) {
			str = UUtil.getDevicesUUID(mContext);
		}
		return str;
	}
	
	/**
	 * 톱 엑티비티를 구한다.  
	 */
	public static ComponentName getTopActivity(Context mContext) {
		// Stays null if the task list is empty or the system call throws. The exception is
		// swallowed, so null is the only sign of failure.
		ComponentName componentInfo = null;
		try {
			ActivityManager activityMana = (ActivityManager) mContext
					.getSystemService(Activity.ACTIVITY_SERVICE);
			componentInfo = activityMana
					.getRunningTasks(1).get(0).topActivity;
		} catch (Exception e) {

		}
		return componentInfo;
	}
	
	/**
	 * Returns one entry per JSON element, in order. An element that fails to parse is added as
	 * null, so the list length always equals jarr.length() and callers must skip null entries.
	 * Each parsed entry is marked using the last stored server index for its book id.
	 */
	public static List<SmsListData> setSmsListData(Activity ac,JSONArray jarr) {
		
		List<SmsListData> list_data = new ArrayList<SmsListData>();
		SmsListData listdata = null;
		DatabaseManager mDatabaseManager = new DatabaseManager(ac);
		for (int i = 0; i < jarr.length(); i++) {
			try {
				listdata = new SmsListData();
				listdata.setData(ac,jarr.getJSONObject(i));
				listdata.setNew(mDatabaseManager.getLastIndex(listdata.strBookID));
			} catch (JSONException e) {
				listdata = null;
				System.err.println("e :  " + e);
			}
			list_data.add(listdata);
		}
		return list_data;
	}
	
	/**
	 * Keeps only chapters whose nUse is 1, unless the application's cheat mode is on, which keeps
	 * every chapter. A missing "chapter" array yields an empty list, and a failure partway through
	 * returns the chapters collected so far.
	 */
	public static ArrayList<ChapterData> getChapterList(JSONObject job){
		ArrayList<ChapterData> mArrList = new ArrayList<ChapterData>();
		
		try {
			JSONArray jarr = job.getJSONArray("chapter");
			for (int i = 0; i < jarr.length(); i++) {
				ChapterData mData = new ChapterData();
				mData.setData(jarr.getJSONObject(i));
				if (mData.nUse == 1 || MyApplication.getInstance().isCheatMode) {
					mArrList.add(mData);
				}
			}
		} catch (Exception e) {
		}
		
		return mArrList;
	}
	
	/**
	 * Maps the codes us, jp, cn and kr to their Locale. Null, empty or any other code leaves the
	 * configuration unchanged.
	 */
	public static void setLocale(Context c, String strLocale) {
		if (!TextUtils.isEmpty(strLocale)) {
			if (strLocale.equals("us")) {
				setLocale(c, Locale.US);
			} else if (strLocale.equals("jp")) {
				setLocale(c, Locale.JAPAN);
			} else if (strLocale.equals("cn")) {
				setLocale(c, Locale.CHINA);
			} else if (strLocale.equals("kr")) {
				setLocale(c, Locale.KOREA);
			}
		}
	}

	/**
	 * 동적 bitmap option
	 * 
	 * @param options
	 * @return
	 */
	public static BitmapFactory.Options getBitmapSize(BitmapFactory.Options options) {
		// Expects outWidth and outHeight to be filled already by a bounds-only decode. Landscape
		// images target 520x400 and all others 400x520.
		int targetWidth;
		int targetHeight;

		if (options.outWidth > options.outHeight) {
			targetWidth = 520;
			targetHeight = 400;
		}
		else {
			targetWidth = 400;
			targetHeight = 520;
		}

		// Scales along whichever side is farther from its target. Example: for 2080x1600,
		// |1600-400|=1200 is less than |2080-520|=1560, so the width is used.
		Boolean scaleByHeight = Math.abs(options.outHeight - targetHeight) >= Math.abs(options.outWidth - targetWidth);

		// Sampling applies only when width*height*2 reaches 16384, that is, at least 8192 pixels.
		// Smaller images keep the caller's inSampleSize.
		if (options.outHeight * options.outWidth * 2 >= 1024 * 16) {
			double sampleSize = scaleByHeight.booleanValue() ? options.outHeight / targetHeight : options.outWidth / targetWidth;
			// Rounds the integer ratio down to a power of two: 2080/520=4 gives 4, and a ratio of
			// 3 gives 2. An image smaller than its target has ratio 0, which gives 0 here, and the
			// decoder treats that like 1.
			options.inSampleSize = (int) Math.pow(2d, Math.floor(Math.log(sampleSize) / Math.log(2d)));
		}
		// Switches the options from a bounds-only decode to a full decode and gives the decoder a
		// 16 KB scratch buffer.
		options.inJustDecodeBounds = false;
		options.inTempStorage = new byte[1024 * 16];

		return options;
	}
	
	/**
	 * Loads the named asset into memory and decodes it. Returns null if the asset cannot be opened
	 * or read, or if its bytes are not a decodable image.
	 */
	public static Bitmap getImage(Resources res, String imgName) {
		AssetManager assetmanager = res.getAssets();
		Bitmap bit = null;
		try {
			InputStream is = assetmanager.open(imgName,AssetManager.ACCESS_BUFFER);
			byte[] orgBytes = new byte[is.available()];
			is.read(orgBytes);
			is.close();
			bit = BitmapFactory.decodeByteArray(orgBytes, 0, orgBytes.length);
		} catch (Exception e) {
			System.err.println("e : " + e);
		}
		return bit;
	}

	/**
	 * Decrypts with AES-CBC and PKCS5 padding, using a key and IV parsed from hex by toBytes. It
	 * uses a different key and IV from getByteDecrypt, so the two methods do not accept each
	 * other's data. Any failure returns null without a message.
	 */
	public static byte[] getDecryption(byte[] message) {
		byte[] decoded = null;
		final String iv = "f782dabeb1ef2c85ea4025268559c166";
		final String strkey = "YOUR_AES_KEY_HEX";
		final String encryptAlgorithm = "AES";
		final String cipherTransformation = "AES/CBC/PKCS5Padding";

		try {
			Cipher cipher = Cipher.getInstance(cipherTransformation);
			SecretKeySpec secretKey = new SecretKeySpec(toBytes(strkey, 16), encryptAlgorithm);
			AlgorithmParameterSpec algorithmParameterSpec = new IvParameterSpec(toBytes(iv, 16));
			cipher.init(Cipher.DECRYPT_MODE, secretKey, algorithmParameterSpec);
			decoded = cipher.doFinal(message);
		} catch (Exception e) {
		}
		return decoded;
	}

	/***
	 * 문자열을 바이트 배열로 변환 (16진수는 2자리, 10진수/8진수는 3자리씩)
	 * 
	 * @param s
	 * @param radix
	 * @return
	 */
	public static byte[] toBytes(String s, int radix) throws IllegalArgumentException, NumberFormatException {

		// Null input yields null rather than an exception.
		if (s == null)
			return null;

		// Only radix 16, 10 and 8 are accepted. Hex uses two characters per byte and the other two
		// radixes use three.
		if (radix != 16 && radix != 10 && radix != 8)
			throw new IllegalArgumentException("For input radix: " + radix);

		int nGroups = radix != 16 ? 3 : 2;

		// For hex, an odd-length string is rejected here.
		if (s.length() % nGroups == 1)
			throw new IllegalArgumentException("For input string: " + s);

		byte bytes[] = new byte[s.length() / nGroups];
		for (int i = 0; i < bytes.length; i++) {
			int j = i * nGroups;

			// Parses each group as a short and keeps its low 8 bits, so "0aff" gives {10, -1}, and
			// decimal "255" also gives -1. Non-digit characters throw NumberFormatException.
			bytes[i] = (byte) Short.parseShort(s.substring(j, j + nGroups), radix);
		}
		return bytes;
	}
	
	/**
	 * Builds a Configuration that sets only the locale and applies it to this context's resources,
	 * so later string lookups through them use that language.
	 */
	public static void setLocale(Context c, Locale mlocale) {
		Configuration config = new Configuration();
		config.locale = mlocale;
		c.getResources().updateConfiguration(config,
				c.getResources().getDisplayMetrics());
	}
	
	/**
	 * Reads ht_downloadingUrl.size() URLs from downloadingUrl, so the enumeration must yield at
	 * least that many. If it runs out, the exception ends the loop and the list built so far is
	 * returned.
	 */
	public static ArrayList<DownLoadData> getDownList(Hashtable<String, String> ht_downloadingUrl, Enumeration<String> downloadingUrl,String strPath){
		ArrayList<DownLoadData> mlist = new ArrayList<DownLoadData>();
		
		try {
			for (int i = 0; i < ht_downloadingUrl.size(); i++) {

				DownLoadData mData = new DownLoadData();
				String str = downloadingUrl.nextElement();
				// The file name is the text after the last slash. A URL with no slash uses the
				// whole string.
				mData.strSaveFileName = str.substring(
						str.lastIndexOf("/") + 1, str.length());
				mData.strSavePath = strPath;
				mData.strUrl = str;

				File resFile = new File(mData.strSavePath, mData.strSaveFileName);
				// Only files not already present under strPath are queued, so finished downloads
				// are skipped.
				if (!resFile.exists()) {
					mlist.add(mData);
				}
			}
		}
		catch (Exception e) {
		}
		
		return mlist;
	}
}
