/*
 * Lets the user reset their game data or leave membership, and opens policy pages in the in-app
 * web screen. The reset and leave buttons each show a confirmation UDialog. Confirming sends one
 * member-leave request, with type 0 for reset and 1 for leave. onHttpResult decodes the reply and,
 * on success, wipes the external files folder and preferences before showing a completion dialog.
 * Confirming that dialog finishes the screen with RESULT_OK and a RESTART extra that is true only
 * after a reset, while nDialogType ties the shown dialog to the button handler.
 */
package com.brivirio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.brivirio.http.HttpProtocol;
import com.brivirio.http.HttpResultData;
import com.brivirio.single_free.sheusurp.R;
import com.brivirio.util.Util;
import com.brivirio.view.UDialog;
import com.fentevia.task.HttpMultiTask;
import com.fentevia.util.UFile;
import com.fentevia.util.UJson;
import com.fentevia.util.UPreferences;
import com.fentevia.util.UUtil;

import java.io.File;

import org.json.JSONObject;

public class MyInfoActivity extends Activity implements UDialog.UDialogClickListener, HttpMultiTask.OnHttpTaskResultListener {

	private UDialog mUDialog;
	/**
	 * Type of the dialog now on screen; onClick reads it to decide what a button press means, so
	 * showUDialog sets it before showing.
	 */
	private int nDialogType;	
	private final int DIALOG_INIT = 1;
	private final int DIALOG_LEAVE = 2;
	private final int DIALOG_INIT_COMPLETED = 3;
	private final int DIALOG_LEAVE_COMPLETED = 4;
	
	/**
	 * isFinish is set only when a completion dialog is confirmed, and isRestart only for the reset
	 * one; finish turns them into the activity result.
	 */
	private boolean isFinish,isRestart;
	private Toast mToast;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// keep the screen on and turn it on when shown
		this.getWindow().addFlags(
				(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
						WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON));
		mUDialog = new UDialog(this, true);
		mUDialog.setUDialogClickListener(this);
		setContentView(R.layout.activity_myinfo);
	}
	
	@Override
	public void finish() {
		// Any other exit, such as back or the finish button, returns RESULT_CANCELED with no
		// extras.
		if(isFinish){
			Intent i = new Intent();
	        i.putExtra("RESTART",isRestart);
	        setResult(RESULT_OK,i);
		}else{
			setResult(RESULT_CANCELED);
		}
		
		// Cancels a toast still on screen so it does not outlive this activity.
		if(mToast != null)
			mToast.cancel();
		
		super.finish();
	}
	
	private void showUDialog(int type) {
		nDialogType = type;
		boolean isCancel = true;
		switch(nDialogType){
		case DIALOG_INIT:
			mUDialog.setText("게임정보가 초기화됩니다.");
			mUDialog.setButton("취소","초기화");
			mUDialog.setTitle("계정초기화");			
			break;
		case DIALOG_LEAVE:
			mUDialog.setText("회원탈퇴시 모든정보가 초기화됩니다.\n다시 실행시 자동 재가입 처리됩니다.");
			mUDialog.setButton("취소","탈퇴");
			mUDialog.setTitle("탈퇴");			
			break;
		case DIALOG_INIT_COMPLETED:
			mUDialog.setText("초기화 되었습니다. 동기화를 위해 재실행합니다.");
			mUDialog.setButton("확인");
			mUDialog.setTitle("초기화 완료");
			// Completion dialogs pass false to setCancel and the request dialogs pass true.
			isCancel = false;
			break;
		case DIALOG_LEAVE_COMPLETED:
			mUDialog.setText("탈퇴처리되었습니다. 그동안 이용해 주셔서 감사합니다.");
			mUDialog.setButton("확인");
			mUDialog.setTitle("탈퇴완료");
			isCancel = false;
			break;
		}		
		mUDialog.setCancel(isCancel);
		mUDialog.showDialog();		
	}
	
	private void goWeb(String strUrl){
		// goWeb always adds a '?', so WebFragmentActivity later appends its device_enc parameter
		// with '&' instead.
		strUrl = strUrl +"?appname="+getString(R.string.app_name);
		goWebView(strUrl);
		
	}
	
	private void goWebView(String strUrl) {
		Intent i = new Intent(this, WebFragmentActivity.class);
		i.putExtra(getString(R.string.extra_start_url), strUrl);
		startActivity(i);
		overridePendingTransition(R.anim.ani_popup_in, 0);
	}	
	
	private void sendLeave(int type) {
		// The action id API_MEMBER_LEAVE must match the check in onHttpResult. Responses with any
		// other id are ignored there.
		HttpMultiTask mHttpMultiTask = new HttpMultiTask(this, HttpProtocol.API_MEMBER_LEAVE);
		mHttpMultiTask.setOnHttpTaskResultListener(this);
		mHttpMultiTask.execute(
				UUtil.getString(this,R.string.url_member_leave),
				new HttpProtocol().getLeave(this,type));
	}
	
	private void showToast(String strToast){
		// Cancelling the previous toast first keeps repeated messages from queuing; mToast holds
		// only the latest one.
		if(mToast != null)
			mToast.cancel();
		
		mToast = Toast.makeText(this, strToast, Toast.LENGTH_SHORT);
		mToast.show();
	}
	
	// ////////////////////////////////////////////////////////
	// / EVENT
	// ////////////////////////////////////////////////////////
	public void onInitClicked(View v) {
		showUDialog(DIALOG_INIT);
	}
	
	public void onLeaveClicked(View v) {
		showUDialog(DIALOG_LEAVE);		
	}
	
	public void onServiceClicked(View v) {
		goWeb("http://webtoon-app.example/love/privacy/");
	}
	
	public void onAgeementClicked(View v) {
		goWeb("http://webtoon-app.example/love/privacy/personal_policy.php");
	}
	
	public void onFinishClicked(View v){
		finish();
	}

	@Override
	public void onClick(UDialog mUDialog, int which) {
		// BUTTON_NO, the second button of a request dialog, sends that request. BUTTON_OK on a
		// completion dialog finishes the screen.
		if(which == UDialog.BUTTON_NO){
			switch(nDialogType){
			case DIALOG_INIT:
				sendLeave(0);
				break;
			case DIALOG_LEAVE:
				sendLeave(1);
				break;
			}
		}else if(which == UDialog.BUTTON_OK){
			switch(nDialogType){
			case DIALOG_INIT_COMPLETED:
				isFinish = true;
				isRestart = true;
				finish();
				break;
			case DIALOG_LEAVE_COMPLETED:
				isFinish = true;
				finish();
				break;
			}			
		}
	}
	
	@Override
	public void onHttpResult(int actionId, String url, byte[] content) {
		if (actionId == HttpProtocol.API_MEMBER_LEAVE) {
			HttpResultData mHttpResultData = new HttpResultData();
			JSONObject job = null;
			// The raw reply text is the fallback: if Base64 decoding or decryption throws,
			// strResult keeps this value.
			String strResult = new String(content);
			
			try {
				byte[] decodeData = Base64.decode(content, Base64.DEFAULT);			
				if (decodeData != null) {
					strResult = new String(Util.getByteDecrypt(decodeData));
				}
			} catch (Exception e) {
			}
			
			try {
				mHttpResultData.setData(strResult);
			} catch (Exception e) {
			}
			
			// Only a code of "0" goes on to the JSON check; any other code ends here without a
			// toast.
			boolean isResult = mHttpResultData.getCode().equals("0");
			
			try {
				if (isResult) {
					job = new JSONObject(strResult);
					if (actionId == HttpProtocol.API_MEMBER_LEAVE) {
						try {							
							// Missing fields fall back to state "error" and type 0, so a reply
							// without a type is handled as a reset.
							String strState = UJson.getString(job, "state", "error");
							int nType = UJson.getInt(job, "type", 0);
							if (strState.equals("success")) {							
								// On success the external files folder is deleted when storage is
								// mounted, and preferences are cleared either way, before the
								// completion dialog appears.
								if(UFile.isMounted()){
									UFile.deleteFile(new File(this.getExternalFilesDir(null).getPath()));								
								}
								UPreferences.clear(this);
								// The reply's type, not nDialogType, picks the completion dialog:
								// 1 gives DIALOG_LEAVE_COMPLETED, and any other value gives
								// DIALOG_INIT_COMPLETED.
								if(nType == 1){
									showUDialog(DIALOG_LEAVE_COMPLETED);	
								}else{
									showUDialog(DIALOG_INIT_COMPLETED);
								}
							}else{
								if(nType == 1){
									showToast("탈퇴처리 되지 않았습니다.");
								}else{
									showToast("초기화에 실패했습니다.");
								}
							}
						} catch (Exception e) {
							showToast("실패했습니다.");
						}
					}
				}
			} catch (Exception e) {
				showToast("실패했습니다.");
			}
		}
	}
}
