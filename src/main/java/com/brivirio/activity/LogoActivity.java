/*
 * Splash screen that shows the version and background, then opens BookDetailActivity after a short
 * delay. If agreement is not stored, the server is asked first. An API_INIT reply either continues
 * or opens AgreementActivity for a result; RESULT_OK continues, and anything else shows a toast
 * and closes. Failed or unreadable replies also continue. The static UDefine.AGREEMENT_ACTIVITY
 * flag stops a second agreement screen from launching and is cleared on destroy.
 */
package com.brivirio.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivirio.http.HttpProtocol;
import com.brivirio.http.HttpResultData;
import com.brivirio.single_free.sheusurp.R;
import com.brivirio.util.UDefine;
import com.brivirio.util.Util;
import com.fentevia.task.DelayTask;
import com.fentevia.task.HttpMultiTask;
import com.fentevia.util.UJson;
import com.fentevia.util.UPreferences;
import com.fentevia.util.UUtil;

import org.json.JSONObject;

public class LogoActivity extends Activity implements HttpMultiTask.OnHttpTaskResultListener {
	private final String TAG = LogoActivity.class.getSimpleName();
	
	/**
	 * Set in finish so the delayed callback does not start a second screen once this one is
	 * closing, for example after onClicked.
	 */
	private boolean isFinish;
	/**
	 * Read from preferences and overwritten by the server reply, but not saved here.
	 */
	private boolean isAgreement;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		isAgreement = UPreferences.getBoolean(LogoActivity.this, getString(R.string.pref_agreement), false);
		
		setContentView(R.layout.activity_logo);
		
		TextView tv = (TextView) findViewById(R.id.tv_ver);
		// The version name plus a trailing space is passed as the format argument.
		tv.setText(UUtil.getString(this, R.string.version, UUtil.getVersionName(this) + " "));
		
		ImageView iv = (ImageView) findViewById(R.id.iv_bg);
		Bitmap bitmap = Util.getImage(getResources(), "bg_intro_1.jpg");
		iv.setImageBitmap(bitmap);
		
		// 이미 동의한 유저의 경우 바로 다음
		if(isAgreement){
			goNext();
		} else {
			sendInit();
		}
	}
	
	@Override
	protected void onDestroy() {
		UDefine.AGREEMENT_ACTIVITY = false;
		super.onDestroy();
	}

	/**
	 * A tap skips the delay; isFinish then stops the pending delayed start.
	 */
	public void onClicked(View v){
		startActivity(new Intent(this, BookDetailActivity.class));
		finish();
	}
	
	@Override
	public void finish() {
		isFinish = true;
		super.finish();
	}
	
	private void sendInit() {
		HttpMultiTask mHttpMultiTask = new HttpMultiTask(this, HttpProtocol.API_INIT);
		mHttpMultiTask.setOnHttpTaskResultListener(this);
		// The API_INIT type comes back as onHttpResult's type.
		mHttpMultiTask.execute(UUtil.getString(LogoActivity.this, R.string.url_init),
				new HttpProtocol().getGalleryList(this, "39"));
	}
	
	private void goAgreement(){
		// Shared static flag, reset in this activity's onDestroy.
		if(!UDefine.AGREEMENT_ACTIVITY){
			UDefine.AGREEMENT_ACTIVITY = true;
			Intent i = new Intent(this, AgreementActivity.class);
			startActivityForResult(i, UDefine.ACTIVITY_RESULT_AGREEMENT);
			overridePendingTransition(R.anim.ani_popup_in , 0);
		}
	}
	
	/**
	 * 메인 화면 호출
	 */
	private void goNext(){
		new DelayTask(new DelayTask.OnDelayTaskListener() {
			
			@Override
			public void onDelayComplte(int nType) {
				// The start happens in the DelayTask callback, and only if the activity has not
				// finished meanwhile.
				if(!isFinish){
					startActivity(new Intent(LogoActivity.this, BookDetailActivity.class));
					finish();
				}
			}
		}).execute(0, 500);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == UDefine.ACTIVITY_RESULT_AGREEMENT) {
			// AgreementActivity returns OK only after a successful "Y" agreement reply.
			if(resultCode == RESULT_OK){
				 goNext();
			} else {
				Toast.makeText(this, "동의하지 않을경우 서비스이용에 제한이 됩니다.", Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}

	@Override
	public void onHttpResult(int type, String url, byte[] data) {
		// 동의 여부 확인
		if (type == HttpProtocol.API_INIT) {
			HttpResultData mHttpResultData = new HttpResultData();
			// The raw body is kept as a fallback when decoding or decryption fails.
			String strResult = new String(data);

			// Base64로 디코딩된 암호화 문자열 복호화
			if (type == HttpProtocol.API_INIT) {
				try {
					byte[] decodeData = Base64.decode(data, Base64.DEFAULT);
					if (decodeData != null) {
						strResult = new String(Util.getByteDecrypt(decodeData));
					}
				} catch (Exception e) {
					// 예외처리를 하면 암호화가 작동되지 않아도 사용가능
				}
			}

			try {
				mHttpResultData.setData(strResult);
			} catch (Exception e) {
			}

			if (mHttpResultData.getCode().equals("0")) {

				try {

					JSONObject json = new JSONObject(strResult);
					if (type == HttpProtocol.API_INIT) {
						String state = UJson.getString(json, "state", "error");
						if (state.equals("success")) {
							// Only an exact "Y" skips the agreement screen.
							this.isAgreement = UJson.getString(json, "agreement", "N").equals("Y");

							// 동의 화면 추가
							if (isAgreement) {
								goNext();
							} else {
								goAgreement();
							}
						} else {
							// A non-success state continues without the agreement screen, as does
							// a JSON error in the catch below.
							goNext();
						}
					}

				} catch (Exception e) {
					if (type == HttpProtocol.API_INIT) {
						goNext();
					}
				}
			} else {
				// An error answer, such as no network, goes on as a failed check does.
				goNext();
			}
		}
	}
}
