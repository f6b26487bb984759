/*
 * Decides at launch whether to show the permission explanation screen, ask for runtime permissions
 * or go straight to the logo screen. onCreate reads a first-run preference that defaults to true.
 * On Android M and later, appAuthority checks each permission; the explanation screen answers
 * through onActivityResult, which starts the system request, and the user's choice arrives in
 * onRequestPermissionsResult. Every path ends either in NextActivity, which clears the first-run
 * flag and opens LogoActivity, or in reject_Premissions, which closes this screen. Below M,
 * permissions are granted at install time, so only the explanation screen stands between launch
 * and NextActivity.
 */
package com.brivirio.single_free.sheusurp;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.brivirio.activity.AuthorityActivity;
import com.brivirio.activity.LogoActivity;
import com.brivirio.util.Util;
import com.fentevia.util.UPreferences;
import com.fentevia.util.UUtil;

import static com.brivirio.util.UDefine.ACTIVITY_RESULT_APP_AUTH;

public class MainActivity extends AppCompatActivity {

    /**
     * This request code is matched only by the switch in onRequestPermissionsResult. That callback
     * is separate from activity results, so sharing 9999 with UDefine.ACTIVITY_RESULT_EMPTY causes
     * no clash.
     */
    private final int REG_PREMISSIONS = 9999;

    /**
     * Both permissions are asked for in one request, and the set counts as missing when any one of
     * them is denied.
     */
    private String[] 	strPremission = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        UUtil.getDisplayInfo(this);

        // 앱 권한설정
        boolean isFirstAuthority = UPreferences.getBoolean(this, this.getString(R.string.pref_authority_first), true);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            ImageView iv = (ImageView) findViewById(R.id.iv_background);

            Bitmap bitmap = Util.getImage(getResources(), "bg_intro_1.jpg");
            iv.setImageBitmap(bitmap);

            if(isFirstAuthority)
                startActivityForResult(new Intent(this, AuthorityActivity.class), ACTIVITY_RESULT_APP_AUTH);
            else
                appAuthority();

        } else {

            if(isFirstAuthority)
                startActivityForResult(new Intent(this, AuthorityActivity.class), ACTIVITY_RESULT_APP_AUTH);
            else
                NextActivity();

        }
    }

    /**
     * 앱 실행에 필요한 권한 설정.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void appAuthority() {

        boolean isAuthority = false, isFirstAuthority = UPreferences.getBoolean(this, this.getString(R.string.pref_authority_first), true);
        // isAuthority becomes true at the first denied permission, and the loop stops there.
        for(int i = 0;i < strPremission.length;i++) {

            // 현재권한을 체크한다.
            int nPermission = checkSelfPermission(strPremission[i]);
            if(nPermission == PackageManager.PERMISSION_DENIED) {
                isAuthority = true;
                break;
            }
        }

        if(isAuthority) {

            // The flag stays true until NextActivity has run once, so a user who never finished
            // setup sees the explanation screen again before the system dialog.
            if(isFirstAuthority)
                startActivityForResult(new Intent(this, AuthorityActivity.class), ACTIVITY_RESULT_APP_AUTH);
            else
                reg_Premissions();

        } else {

            NextActivity();
        }
    }

    private void reject_Premissions() {

        Toast.makeText(this, "권한허용하지 않으면 서비스이용 불가합니다.", Toast.LENGTH_SHORT).show();
        // Because finish() leaves no screen behind, a refusal at either step ends the launch.
        finish();
    }

    /**
     * 앱 권한설정 연결.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void reg_Premissions() {

        requestPermissions(strPremission, REG_PREMISSIONS);
    }

    /**
     * 다음 화면으로 연결.
     */
    private void NextActivity() {

        // Clearing the flag here makes later launches skip AuthorityActivity and go to
        // appAuthority, or straight on below M.
        UPreferences.setBoolean(this, this.getString(R.string.pref_authority_first), false);

        Intent intent = new Intent(this, LogoActivity.class);
        startActivity(intent);
        // Removing this screen means Back from the logo screen does not return here.
        finish();
    }

    /**
     * 콜백함수 : 앱 권한요청에 대한 결과.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean 	isReject = grantResults.length == 0;
        switch(requestCode) {
            case REG_PREMISSIONS:

                UPreferences.getBoolean(this, this.getString(R.string.pref_authority_first), false);
                // An empty grantResults, as when the request is interrupted, counts as a refusal.
                for(int i = 0;i < grantResults.length;i++) {

                    // One denial rejects the whole set. For example, storage granted and phone
                    // state denied gives {GRANTED, DENIED}, and the loop stops at index 1.
                    if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        isReject = true;
                        break;
                    }
                }

                if(isReject)
                    reject_Premissions();
                else
                    NextActivity();

                break;

            default:
        }
    }

    /**
     * 콜백함수 : 액티비티 실행 결과.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == ACTIVITY_RESULT_APP_AUTH) {

            // Any result other than RESULT_OK, including RESULT_CANCELED from Back, ends the
            // launch through reject_Premissions.
            if(resultCode == RESULT_OK) {

                // The request is sent without checking again. For permissions that are already
                // granted, the system answers GRANTED without showing a dialog.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    reg_Premissions();
                else
                    NextActivity();
            } else
                reject_Premissions();

            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
