/*
 * Shows a permission notice and tells its caller RESULT_OK only when Next is pressed; closing it
 * any other way, including back, finishes with RESULT_CANCELED.
 */
package com.brivirio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.brivirio.single_free.sheusurp.R;
import com.fentevia.util.UDebug;

public class AuthorityActivity extends Activity {
	private final String TAG = AuthorityActivity.class.getSimpleName();

	private boolean isAuthority = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		UDebug.debug(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authority);
	}

	/**
	 * 닫기 버튼
	 * 
	 * @param v
	 */
	public void onExitClicked(View v) {
		finish();
	}

	/**
	 * 다음 버튼
	 * 
	 * @param v
	 */
	public void onNextClicked(View v) {
		// The flag must be set before finish, which reads it to choose the result.
		isAuthority = true;
		finish();
	}

	@Override
	public void finish() {
		if (isAuthority) {
			setResult(RESULT_OK);
		} else {
			setResult(RESULT_CANCELED);
		}
		super.finish();
	}
}
