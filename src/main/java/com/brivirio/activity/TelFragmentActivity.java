/*
 * Hosts one FragmentTel for a call screen of a book page and picks the layout variant by device
 * brand. onCreate copies the type, book, chapter, page, sound URL and character name from the
 * extras and hands them to the fragment. Back press goes to the fragment, and finish returns
 * RESULT_OK only when the fragment's isCall flag is set.
 */
package com.brivirio.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.brivirio.fragment.FragmentTel;
import com.brivirio.single_free.sheusurp.R;
import com.brivirio.util.UDefine;
import com.fentevia.util.UDebug;

public class TelFragmentActivity extends FragmentActivity {

	private final String TAG = TelFragmentActivity.class.getSimpleName();
	private FragmentTel mFragment;

	private String strSound = "", strName = "", strBookID = "",
			strChapterID = "", strPageID = "";
	/**
	 * Stays 0 if the intent has no extras or no type extra.
	 */
	public int nTelType = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		UDebug.debug(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			nTelType = bundle.getInt(getString(R.string.extra_activity_type));
			strBookID = bundle.getString(getString(R.string.extra_bookid));
			strChapterID = bundle
					.getString(getString(R.string.extra_chapterid));
			strPageID = bundle.getString(getString(R.string.extra_cur_page));
			strSound = bundle.getString(getString(R.string.extra_sound_url));
			strName = bundle.getString(getString(R.string.extra_cter_name));
		}

		setContentView(R.layout.activity_full_fragment);

		selectFragment();
	}

	@Override
	public void finish() {
		// The result comes from the fragment, so this relies on selectFragment in onCreate having
		// set mFragment.
		if (mFragment.isCall)
			setResult(RESULT_OK);
		else
			setResult(RESULT_CANCELED);
		super.finish();
	}
	
	@Override
	public void onBackPressed() {
		// Back does not finish here; it calls the fragment's onClick with a null view and leaves
		// what follows to the fragment.
		if(mFragment != null)
			mFragment.onClick(null);
	}

	// ////////////////////////////////////////////////////////
	// / FRAGMENT
	// ////////////////////////////////////////////////////////

	public void selectFragment() {
		String strBrand = Build.BRAND;
		strBrand = strBrand.toUpperCase();
		FragmentManager mFragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		// Brand substring picks the layout: DEVICE_VEGA, DEVICE_LG, and DEVICE_SAMSUNG for
		// Samsung and any other brand.
		int position = UDefine.DEVICE_SAMSUNG;
		if (strBrand.indexOf("VEGA") > -1)
			position = UDefine.DEVICE_VEGA;
		else if (strBrand.indexOf("SAMSUNG") > -1)
			position = UDefine.DEVICE_SAMSUNG;
		else if (strBrand.indexOf("LG") > -1)
			position = UDefine.DEVICE_LG;

		// Nulling first means each call builds a fresh FragmentTel from the current fields and
		// replaces the fragment in lay_content.
		mFragment = null;
		if (mFragment == null)
			mFragment = new FragmentTel();
		mFragment.setInitData(position, nTelType, strBookID, strChapterID,
				strPageID, strName, strSound);
		ft.replace(R.id.lay_content, mFragment);

		ft.commitAllowingStateLoss();
	}
}
