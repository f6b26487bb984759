/*
 * Hosts one FragmentSms for a book and picks its layout variant by device brand. onCreate reads
 * the book, name, reply and SMS flag from the extras, publishes the book id in the static
 * UDefine.SMS_BOOK_ID, builds the fragment and cancels that book's SMS notification. finish
 * destroys the fragment and clears UDefine.SMS_BOOK_ID. Back press reports RESULT_OK only if the
 * fragment's isSmsSend flag is set.
 */
package com.brivirio.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.brivirio.fragment.FragmentSms;
import com.brivirio.single_free.sheusurp.R;
import com.brivirio.util.UDefine;
import com.fentevia.util.UDebug;
import com.fentevia.util.UUtil;

/**
 * <p>
 * SMS SENDER
 * </p>
 * 
 */

public class SmsFragmentActivity extends FragmentActivity {

	private final String TAG = SmsFragmentActivity.class.getSimpleName();

	private int position;
	private FragmentSms mFragment;

	public static String SMS_EPISODE = "1";
	public static String SMS_CHATTING = "2";

	/**
	 * strSms starts as "N", but becomes "Y" whenever extras exist without an SMS-use value,
	 * because getString then returns null. It stays "N" only when the intent has no extras.
	 */
	private String strName = "", strBookID = "", strChapterID = "",
			strCurPage = "", strReply = "", strSms = "N";
	public String strType = "";
	public int nSmsType;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		UDebug.debug(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();

		IntentFilter ifilter = new IntentFilter();
		ifilter.addAction(UUtil.getString(this, R.string.action_sms_add));
		ifilter
				.addAction(UUtil.getString(this, R.string.action_sms_receive));

		if (bundle != null) {
			// getInt returns 0 when the type extra is missing, so nSmsType is 0 in that case.
			nSmsType = bundle.getInt(getString(R.string.extra_activity_type));
			strBookID = bundle.getString(getString(R.string.extra_bookid));
			strChapterID = bundle.getString(getString(R.string.extra_chapterid));
			strCurPage = bundle.getString(getString(R.string.extra_cur_page));
			strName = bundle.getString(getString(R.string.extra_cter_name));
			strReply = bundle.getString(getString(R.string.extra_sms_reply));
			strSms = bundle.getString(getString(R.string.extra_sms_use));
			strType = bundle.getString(getString(R.string.extra_sms_type));
		}
		
		if(strSms == null)
			strSms = "Y";
		
		// UDefine.SMS_BOOK_ID is static state shared for this activity's lifetime; finish resets
		// it to empty.
		UDefine.SMS_BOOK_ID = strBookID;
		// ACTIVITY_RESULT_SMS_SEND starts with no reply text.
		if(nSmsType == UDefine.ACTIVITY_RESULT_SMS_SEND)
			strReply = "";
		
		setContentView(R.layout.activity_full_fragment);
		selectFragment();
		
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id is NOTI_SMS plus the numeric book id, so book "15" gives 7000015.
		// Only a notification posted under that same id is removed.
		notificationManager.cancel(UDefine.NOTI_SMS
				+ UUtil.getInteger(strBookID));
	}

	@Override
	public void finish() {
		// The fragment is torn down before super.finish; the null check covers finish running
		// before selectFragment has set mFragment.
		if (mFragment != null)
			mFragment.destory();
		
		UDefine.SMS_BOOK_ID = "";
		
		super.finish();
	}

	@Override
	public void onBackPressed() {
		// Unlike finish, this reads mFragment without a null check, relying on selectFragment in
		// onCreate having set it.
		if (mFragment.isSmsSend)
			setResult(RESULT_OK);
		else
			setResult(RESULT_CANCELED);
		finish();
	}

	// ////////////////////////////////////////////////////////
	// / FRAGMENT
	// ////////////////////////////////////////////////////////

	public void selectFragment() {
		String strBrand = Build.BRAND;
		strBrand = strBrand.toUpperCase();
		FragmentManager mFragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		// The upper-cased brand picks the layout index by substring: DEVICE_VEGA, DEVICE_LG, and
		// DEVICE_SAMSUNG for Samsung and all others. "lge", for example, gives DEVICE_LG.
		position = UDefine.DEVICE_SAMSUNG;
		if (strBrand.indexOf("VEGA") > -1)
			position = UDefine.DEVICE_VEGA;
		else if (strBrand.indexOf("SAMSUNG") > -1)
			position = UDefine.DEVICE_SAMSUNG;
		else if (strBrand.indexOf("LG") > -1)
			position = UDefine.DEVICE_LG;

		// Resetting to null makes the next check always true, so each call builds a new
		// FragmentSms and replaces whatever lay_content holds.
		mFragment = null;
		if (mFragment == null)
			mFragment = new FragmentSms();
		mFragment.setInitData(position, strBookID, strName, strReply, strSms);
		ft.replace(R.id.lay_content, mFragment);

		// commitAllowingStateLoss lets the replace go through even after the activity's state has
		// been saved.
		ft.commitAllowingStateLoss();
	}

	public void onEmptyClicked(View v) {

	}
}
