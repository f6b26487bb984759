/*
 * Robolectric tests of the My info screen, opened from the book screen through the shared Host.
 * They cover account reset, withdrawal, requests the stub server refuses, the two policy pages and
 * the application's trackers. The UI is driven by visible labels and dialog button ids, and
 * host.await waits for later results such as dialog text or toasts.
 */
package com.brivirio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;

import com.brivirio.single_free.sheusurp.MainActivity;
import com.brivirio.single_free.sheusurp.MyApplication;
import com.brivirio.single_free.sheusurp.R;
import com.brivirio.testing.Host;
import com.brivirio.testing.Reader;
import com.brivirio.testing.StubServer;
import com.brivirio.util.UDefine;
import com.fentevia.util.UPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private final Host host = new Host();
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * My info is only reached from the book screen, so that screen is opened first.
     */
    private MyInfoActivity openMyInfo() {
        host.openBook();
        host.clickText("내 정보");
        return host.top(MyInfoActivity.class);
    }

    @Test
    public void resetWipesTheDeviceAndTheRestartedAppAsksForTheTermsAgain() throws IOException {
        BookDetailActivity book = host.openBook();
        // Seeds a saved chapter and a downloaded file for book 39, so the test can see the reset
        // clear both.
        UPreferences.setString(app, app.getString(R.string.pref_book_chapter) + "39", "102");
        File res = new File(UDefine.RES_PATH(app, "39"));
        res.mkdirs();
        new File(res, "bg01.jpg").createNewFile();
        host.clickText("내 정보");
        MyInfoActivity info = host.top(MyInfoActivity.class);
        host.clickText("계정 초기화");
        assertEquals("게임정보가 초기화됩니다.", Reader.dialogText());
        // In this confirm dialog lay_no carries out the reset, while the withdrawal test shows
        // lay_yes backing out.
        host.dialogClick(R.id.udialog_lay_no);
        host.await(() -> "초기화 되었습니다. 동기화를 위해 재실행합니다.".equals(Reader.dialogText()));
        assertFalse(res.exists());
        assertEquals("", UPreferences.getString(app, app.getString(R.string.pref_book_chapter) + "39"));

        // Confirming the done dialog finishes both screens and starts MainActivity, which hands
        // over to the permission screen, so MainActivity sits second from the top.
        host.dialogClick(R.id.udialog_lay_ok);
        assertTrue(info.isFinishing());
        assertTrue(book.isFinishing());
        host.top(AuthorityActivity.class);
        assertTrue(host.started().get(host.started().size() - 2) instanceof MainActivity);
        host.clickText("다음");
        host.answerPermissions(true);
        // With permissions granted, the wiped device lands on the terms screen again.
        host.await(() -> host.top() instanceof AgreementActivity);
    }

    @Test
    public void withdrawalAsksFirstAndClosesWithoutARestart() {
        MyInfoActivity info = openMyInfo();
        // The book screen is the one started just before My info.
        BookDetailActivity book = (BookDetailActivity) host.started().get(host.started().size() - 2);
        host.clickText("회원 탈퇴");
        // lay_yes backs out here, so My info stays open.
        host.dialogClick(R.id.udialog_lay_yes);
        assertFalse(info.isFinishing());

        host.clickText("회원 탈퇴");
        host.dialogClick(R.id.udialog_lay_no);
        host.await(() -> "탈퇴처리되었습니다. 그동안 이용해 주셔서 감사합니다.".equals(Reader.dialogText()));
        host.dialogClick(R.id.udialog_lay_ok);
        assertTrue(book.isFinishing());
        // Unlike reset, withdrawal does not start MainActivity again.
        assertFalse(host.started().get(host.started().size() - 1) instanceof MainActivity);
    }

    @Test
    public void aRefusedRequestShowsTheMessageForItsType() throws IOException {
        MyInfoActivity info = openMyInfo();
        // the member is gone at the server already (another client withdrew it)
        StubServer.request("/love/api/member_leave.php", "data=" + host.deviceId + ":1:bp_secret_love:39");
        // Withdrawal and reset then each show their own failure toast, and My info stays open.
        host.clickText("회원 탈퇴");
        host.dialogClick(R.id.udialog_lay_no);
        host.await(() -> "탈퇴처리 되지 않았습니다.".equals(ShadowToast.getTextOfLatestToast()));
        host.clickText("계정 초기화");
        host.dialogClick(R.id.udialog_lay_no);
        host.await(() -> "초기화에 실패했습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(info.isFinishing());
    }

    @Test
    public void serviceAndPrivacyButtonsOpenTheirPages() {
        openMyInfo();
        host.clickText("개인정보 처리방침");
        WebView wv = host.top(WebFragmentActivity.class).findViewById(R.id.wv_viewer);
        // Each page's URL carries app name 39 and this device's id as query parameters.
        assertEquals("http://webtoon-app.example/love/privacy/personal_policy.php?appname=39&device_enc=" + host.deviceId,
                shadowOf(wv).getLastLoadedUrl());
        // Back returns to My info so the second button can be pressed.
        host.back();
        host.clickText("서비스 이용약관");
        wv = host.top(WebFragmentActivity.class).findViewById(R.id.wv_viewer);
        assertEquals("http://webtoon-app.example/love/privacy/?appname=39&device_enc=" + host.deviceId,
                shadowOf(wv).getLastLoadedUrl());
    }

    @Test
    public void eachTrackerNameHasItsOneTracker() {
        MyApplication application = (MyApplication) RuntimeEnvironment.getApplication();
        // getTracker must return one object per tracker name, and different objects for different
        // names.
        assertSame(application, MyApplication.getInstance());
        assertSame(application.getTracker(MyApplication.TrackerName.APP_TRACKER),
                application.getTracker(MyApplication.TrackerName.APP_TRACKER));
        assertNotSame(application.getTracker(MyApplication.TrackerName.APP_TRACKER),
                application.getTracker(MyApplication.TrackerName.GLOBAL_TRACKER));
        assertSame(application.getTracker(MyApplication.TrackerName.ECOMMERCE_TRACKER),
                application.getTracker(MyApplication.TrackerName.ECOMMERCE_TRACKER));
    }
}
