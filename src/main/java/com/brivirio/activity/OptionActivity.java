/*
 * Shows and edits two on/off settings, vibration and auto, as radio groups backed by preferences.
 * onCreate reads the stored values, with vibration on, auto off and nickname on as defaults.
 * initDisplay then checks the matching buttons, onCheckedChanged updates the fields, and finish
 * writes all three back.
 */
package com.brivirio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brivirio.single_free.sheusurp.R;
import com.fentevia.util.UDebug;
import com.fentevia.util.UPreferences;

public class OptionActivity extends Activity implements RadioGroup.OnCheckedChangeListener {

	private final String TAG = OptionActivity.class.getSimpleName();

	private RadioGroup rg_vib, rg_auto;
	private TextView tv_title;

	/**
	 * In-memory copies of the preferences; edits stay here until finish saves them. isNickName has
	 * no control on this screen, so it is written back exactly as read.
	 */
	private boolean isVib, isAuto, isNickName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		UDebug.debug(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_option);
		isVib = UPreferences.getBoolean(this,
				getString(R.string.pref_option_vib), true);
		isAuto = UPreferences.getBoolean(this,
				getString(R.string.pref_option_auto), false);
		isNickName = UPreferences.getBoolean(this,
				getString(R.string.pref_option_nickname), true);
		initDisplay();
	}

	@Override
	public void finish() {
		super.finish();
		// The back and finish buttons both go through finish, so both exits save. super.finish
		// runs first, but the writes still happen within this call.
		UPreferences
				.setBoolean(this, getString(R.string.pref_option_vib), isVib);
		UPreferences.setBoolean(this, getString(R.string.pref_option_auto),
				isAuto);
		UPreferences.setBoolean(this, getString(R.string.pref_option_nickname),
				isNickName);
		overridePendingTransition(0, R.anim.ani_popup_out);
	}

	// ////////////////////////////////////////////////////////
	// / PREPAIR
	// ////////////////////////////////////////////////////////

	private void initDisplay() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.popup_title,
				getString(R.string.option_title)));

		rg_vib = (RadioGroup) findViewById(R.id.rg_vib);
		rg_auto = (RadioGroup) findViewById(R.id.rg_auto);

		// Listeners are attached before check(), so the initial checks also call onCheckedChanged,
		// which only rewrites the values just read.
		rg_vib.setOnCheckedChangeListener(this);
		rg_auto.setOnCheckedChangeListener(this);

		if (isVib) {
			rg_vib.check(R.id.rb_vib_on);
		} else {
			rg_vib.check(R.id.rb_vib_off);
		}
		
		if (isAuto) {
			rg_auto.check(R.id.rb_auto_on);
		} else {
			rg_auto.check(R.id.rb_auto_off);
		}
		UDebug.debug(TAG, "initDisplay()");
	}

	// /////////////////////////////////////////////////////////////////
	// EVENT
	// /////////////////////////////////////////////////////////////////
	public void onBackClicked(View v) {
		finish();
	}

	public void onFinishClicked(View v) {
		finish();
	}

	public void onEmptyClicked(View v) {
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Ids are matched without looking at group, since each button id belongs to one group; an
		// unknown id changes nothing.
		if (R.id.rb_vib_on == checkedId) {
			isVib = true;
		} else if (R.id.rb_vib_off == checkedId) {
			isVib = false;
		} else if (R.id.rb_auto_on == checkedId) {
			isAuto = true;
		} else if (R.id.rb_auto_off == checkedId) {
			isAuto = false;
		}
	}
}
