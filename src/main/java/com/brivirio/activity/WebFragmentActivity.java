/*
 * Shows a start URL in a FragmentWebViewer inside a popup layout. onCreate takes the URL from the
 * extras and adds an encoded device_enc parameter unless one is present. It saves the result under
 * pref_start_web_url and loads it through selectFragment(0). Back press first lets the fragment
 * step back, and finish closes the fragment before the activity with a popup-out animation.
 */
package com.brivirio.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.brivirio.fragment.FragmentWebViewer;
import com.brivirio.single_free.sheusurp.R;
import com.brivirio.util.Util;
import com.fentevia.util.UDebug;
import com.fentevia.util.UPreferences;
import com.fentevia.util.UUtil;

import org.apache.http.util.TextUtils;

public class WebFragmentActivity extends FragmentActivity {

	private final String TAG = WebFragmentActivity.class.getSimpleName();

	private FragmentWebViewer mFragmentPlayer;
	private String strStart = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		UDebug.debug(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			strStart = bundle.getString(getString(R.string.extra_start_url));

			// A URL without '?' gets "?device_enc=...", while one that already has a query, such
			// as goWeb's appname, gets "&device_enc=...". A URL that already contains device_enc
			// is left as is.
			if (strStart.indexOf("device_enc") == -1) {
				if (strStart.indexOf("?") == -1){
					strStart = strStart + "?device_enc="+UUtil.urlEncode(Util.getEncDeviceId(this));
				}else{
					strStart = strStart + "&device_enc="+UUtil.urlEncode(Util.getEncDeviceId(this));
				}
				
			}
			// The saved value is the final URL, with the device parameter already added.
			UPreferences.setString(this,
					getString(R.string.pref_start_web_url), strStart);
		}

		setContentView(R.layout.activity_popup_guide);

		selectFragment(0);
	}

	@Override
	public void finish() {
		// selectFragment(0) in onCreate always sets mFragmentPlayer, so finish calls it without a
		// null check.
		mFragmentPlayer.finish();
		super.finish();
		overridePendingTransition(0, R.anim.ani_popup_out);
	}

	@Override
	public void onBackPressed() {
		boolean isFinish = false;
		// isBackUrl returning true means the fragment handled back itself, so the activity stays.
		// False falls through to the default back, which finishes.
		if (mFragmentPlayer != null)
			isFinish = mFragmentPlayer.isBackUrl();
		if (!isFinish)
			super.onBackPressed();
	}

	// ////////////////////////////////////////////////////////
	// / EVENT
	// ////////////////////////////////////////////////////////
	public void onFinishClicked(View v) {
		finish();
	}

	public void onEmptyClicked(View v) {

	}

	public void onBackClicked(View v) {
		onBackPressed();
	}

	// ////////////////////////////////////////////////////////
	// / FRAGMENT
	// ////////////////////////////////////////////////////////

	public void selectFragment(int position) {
		UDebug.debug(TAG, "selectFragment : " + position);
		FragmentManager mFragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = mFragmentManager.beginTransaction();

		mFragmentPlayer = null;
		UDebug.debug(TAG, "position  :  " + position);
		// Only position 0 builds a fragment; any other value commits an empty transaction and
		// leaves mFragmentPlayer null.
		switch (position) {
		case 0:
			UDebug.debug(TAG, "mFragmentPlayer  :  " + mFragmentPlayer);
			if (mFragmentPlayer == null) {
				UDebug.debug(TAG, "new FragmentPlayer()");
				mFragmentPlayer = new FragmentWebViewer();
				// With an empty start URL the viewer is created without calling startUrl.
				if (!TextUtils.isEmpty(strStart))
					mFragmentPlayer.startUrl(strStart);
			}
			ft.replace(R.id.lay_content, mFragmentPlayer);
			break;
		default:
			break;
		}
		ft.commitAllowingStateLoss();
	}
}
