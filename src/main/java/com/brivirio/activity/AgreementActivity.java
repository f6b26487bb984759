/*
 * Runs the terms-agreement screen. It has two required checkboxes, an "all" box that copies its
 * state into both, and an under-14 box that reveals the guardian section. Unless a stored flag
 * already shows guardian verification, each resume asks the server for that status. The confirm
 * button sends the agreement request. Both replies come back through onHttpResult, which tries
 * Base64 decoding and decryption before parsing. A successful "Y" agreement sets isAgreement and
 * finishes, which hands the caller RESULT_OK; a successful child check is saved to preferences.
 */
package com.brivirio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brivirio.http.HttpProtocol;
import com.brivirio.http.HttpResultData;
import com.brivirio.single_free.sheusurp.R;
import com.brivirio.util.Util;
import com.fentevia.task.HttpMultiTask;
import com.fentevia.util.UDebug;
import com.fentevia.util.UJson;
import com.fentevia.util.UPreferences;

import org.json.JSONObject;

public class AgreementActivity extends Activity implements HttpMultiTask.OnHttpTaskResultListener {
	private final String TAG = AgreementActivity.class.getSimpleName();

	private Toast mToast;

	private CheckBox cb_personal;
	private CheckBox cb_service;
	private CheckBox cb_all;
	private CheckBox cb_child;
	private RelativeLayout lay_child;

	/**
	 * Set only from an agreement reply and read in finish to pick the result code, so leaving by
	 * any other path reports cancellation.
	 */
	private boolean isAgreement = false;
	/**
	 * Loaded from preferences in onCreate and set by the child-check reply; when true, onResume
	 * skips the server query and onNextClicked lets an under-14 user through.
	 */
	private boolean isChildAgreenMent = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		UDebug.debug(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);

		// 저장된 아동 인증 여부
		isChildAgreenMent = UPreferences.getBoolean(this, getString(R.string.pref_agreement_child), false);

		lay_child = (RelativeLayout) findViewById(R.id.lay_child);
		// The guardian section starts hidden; only cb_child's listener shows it.
		lay_child.setVisibility(View.GONE);

		// 개인정보 약관 체크
		cb_personal = (CheckBox) findViewById(R.id.cb_presonal);

		// 서비스 이용약관 체크
		cb_service = (CheckBox) findViewById(R.id.cb_service);

		// 전체 약관 체크
		cb_all = (CheckBox) findViewById(R.id.cb_all);
		// State flows one way: cb_all drives both required boxes, but checking them one by one
		// does not update cb_all, since they have no listener here.
		cb_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				cb_personal.setChecked(isChecked);
				cb_service.setChecked(isChecked);
			}

		});

		// 만 14세 미만 체크 시 보호자 동의 및 본인인증 영역 표시
		cb_child = (CheckBox) findViewById(R.id.cb_child);
		cb_child.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking hides the section again but leaves isChildAgreenMent as it was.
				lay_child.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}

		});
	}

	@Override
	protected void onResume() {
		// onResume also runs on return from the guardian page opened by onChildClicked, so the
		// status is queried again each time the screen comes back until a success is stored.
		if (!isChildAgreenMent) {
			sendAgreementChild();
		}

		super.onResume();
	}

	/**
	 * 토스트 메세지 출력
	 * 
	 * @param strToast
	 */
	private void showToast(String strToast) {
		// Cancelling the previous toast stops rapid messages from queueing behind each other.
		if (mToast != null) {
			mToast.cancel();
		}
		mToast = Toast.makeText(getApplicationContext(), strToast, Toast.LENGTH_SHORT);
		mToast.show();
	}

	/**
	 * 웹 페이지 동의 내용 전달
	 * 
	 * @param strUrl
	 */
	private void goWeb(String strUrl) {
		// The app name is added as an appname query parameter, so the address passed in must not
		// already carry a query string.
		goWebView(strUrl + "?appname=" + getString(R.string.app_name));
	}

	/**
	 * 웹 페이지 출력
	 * 
	 * @param strUrl
	 */
	private void goWebView(String strUrl) {
		Intent i = new Intent(this, WebFragmentActivity.class);
		i.putExtra(getString(R.string.extra_start_url), strUrl);
		startActivity(i);
		overridePendingTransition(R.anim.ani_popup_in, 0);
	}

	/**
	 * 아동인증 확인
	 */
	private void sendAgreementChild() {
		// The type constant given to the task comes back as onHttpResult's type, which is how the
		// shared callback tells the two replies apart.
		HttpMultiTask mHttpMultiTask = new HttpMultiTask(this, HttpProtocol.API_AGREEMENT_CHILD);
		mHttpMultiTask.setOnHttpTaskResultListener(this);
		mHttpMultiTask.execute(getString(R.string.url_agreement_child),
				new HttpProtocol().setAgreementChild(this));
	}

	/**
	 * 라이선스 동의안내
	 */
	private void sendAgreement() {
		// Called only from onNextClicked once the checkbox rules pass; its reply is handled under
		// API_AGREEMENT.
		HttpMultiTask mHttpMultiTask = new HttpMultiTask(this, HttpProtocol.API_AGREEMENT);
		mHttpMultiTask.setOnHttpTaskResultListener(this);
		mHttpMultiTask.execute(getString(R.string.url_agreement),
				new HttpProtocol().setAgreementChild(this));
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
	 * 확인 버튼
	 * 
	 * @param v
	 */
	public void onNextClicked(View v) {
		// Both required boxes must be checked; cb_all counts only through its effect on them.
		if (cb_personal.isChecked() && cb_service.isChecked()) {

			// 14세 미만 보호자의 동의 및 인증이 있어야 한다.
			if (cb_child.isChecked() && !isChildAgreenMent) {
				// Users who leave cb_child unchecked skip this test and go straight to
				// sendAgreement.
				showToast("만 14미만은 보호자 동의 및 본인인증을 통해 인증받으셔야합니다.");
			} else {
				sendAgreement();
			}

		} else {
			showToast("동의가 필요합니다.");
		}
	}

	/**
	 * 보호자 동의 및 본인인증 버튼
	 * 
	 * @param v
	 */
	public void onChildClicked(View v) {
		if (isChildAgreenMent) {
			// Once verified, the button only confirms; otherwise it opens the guardian
			// verification page, and onResume checks again on return.
			showToast("보호자 동의 및 본인인증 완료.");
		} else {
			goWebView("https://publisher.example/love/agreement/init.php?app_code=bp_secret_love&bid=39");
		}
	}

	/**
	 * 개인정보 수집 및 이용에대한 동의 더보기 버튼
	 * 
	 * @param v
	 */
	public void onPersonalClicked(View v) {
		goWeb("http://publisher.example/love/privacy/personal_required.php");
	}

	/**
	 * 서비스 이용약관 더보기 버튼
	 * 
	 * @param v
	 */
	public void onServiceClicked(View v) {
		goWeb("http://publisher.example/love/privacy/");
	}

	/**
	 * 개인정보 처리방침 더보기 버튼
	 * 
	 * @param v
	 */
	public void onPolicyClicked(View v) {
		goWeb("http://publisher.example/love/privacy/personal_policy.php");
	}

	@Override
	public void finish() {
		// The result must be set before super.finish so the caller receives it; LogoActivity
		// treats anything but RESULT_OK as a refusal.
		if (isAgreement) {
			setResult(RESULT_OK);
		} else {
			setResult(RESULT_CANCELED);
		}
		super.finish();
	}

	@Override
	public void onHttpResult(int type, String url, byte[] data) {
		HttpResultData mHttpResultData = new HttpResultData();
		// strResult keeps the raw body and is replaced only when both decoding and decryption
		// succeed.
		String strResult = new String(data);

		// Base64로 디코딩된 암호화 문자열 복호화
		if (type == HttpProtocol.API_AGREEMENT || type == HttpProtocol.API_AGREEMENT_CHILD) {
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
			// Reached for either request type; nothing else is changed.
			showToast(getString(R.string.dialog_disconnect));
			return;
		}

		// Code "0" is the success path; the fields are then read by parsing strResult again as
		// JSON.
		if (mHttpResultData.getCode().equals("0")) {
			// 라이선스 동의
			if (type == HttpProtocol.API_AGREEMENT) {
				try {
					JSONObject job = new JSONObject(strResult);
					String state = UJson.getString(job, "state", "error");
					// Only an exact "Y" counts; a missing field defaults to "N".
					isAgreement = UJson.getString(job, "agreement", "N").equals("Y");
					String agreement_date = UJson.getString(job, "agreement_date", "");
					// 성공
					if (state.equals("success")) {
						if (isAgreement) {
							showToast(agreement_date + "에 서비스이용 및 개인정보 수집·이용에 동의하셨습니다.");

							// finish now reports RESULT_OK because isAgreement was just set true.
							finish();
						} else {
							showToast(getString(R.string.dialog_data_load_error));
						}
					}
					// 에러발생
					else {
						showToast(getString(R.string.dialog_data_load_error));
					}
				} catch (Exception e) {

				}
			}
			// 아동 인증
			else if (type == HttpProtocol.API_AGREEMENT_CHILD) {
				try {
					JSONObject job = new JSONObject(strResult);
					String state = UJson.getString(job, "state", "error");
					// 성공
					if (state.equals("success")) {
						// Saved so later launches skip the query in onResume.
						isChildAgreenMent = true;
						UPreferences.setBoolean(this, getString(R.string.pref_agreement_child),
								isChildAgreenMent);
					} else {
						// A failed check is not written, so the stored flag is never cleared here.
						isChildAgreenMent = false;
					}
				} catch (Exception e) {

				}
			}
		} else if (type == HttpProtocol.API_AGREEMENT) {
			// 네트워크 에러
			if (mHttpResultData.getCode().equals("-1100")) {
				// Error codes raise toasts only for the agreement request; a failed child check
				// stays silent.
				showToast(getString(R.string.dialog_disconnect));
			}
			// 네트워크 응답시간 초과
			else if (mHttpResultData.getCode().equals("-1200")) {
				showToast(getString(R.string.dialog_timeout));
			}
			// 데이터 에러
			else {
				showToast(getString(R.string.dialog_data_load_error));
			}
		}
	}

}
