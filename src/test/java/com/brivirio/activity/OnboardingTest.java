/*
 * Drives the app's first start under Robolectric, from the permission explanation through the
 * system permission request and the logo screen to the terms screen, and asserts where each answer
 * leads. Each test works through a Host, which starts MainActivity, keeps the activities started
 * in order, and answers permission requests and clicks. toTerms chains the steps the terms tests
 * share and returns the terms screen. The first-start flag is read with the same preference key
 * the app uses, so a test can tell whether the explanation will come back on the next start.
 */
package com.brivirio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brivirio.single_free.sheusurp.MainActivity;
import com.brivirio.single_free.sheusurp.R;
import com.brivirio.testing.Host;
import com.brivirio.testing.StubServer;
import com.fentevia.util.UPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own Host and its own list of
     * started activities.
     */
    private final Host host = new Host();
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The default is true, so an unset preference counts as a first start. The tests expect the
     * flag to be cleared only once the permissions are granted.
     */
    private boolean firstStartFlag() {
        return UPreferences.getBoolean(app, app.getString(R.string.pref_authority_first), true);
    }

    @Test
    public void firstStartExplainsThenAsksThenOpensLogo() {
        MainActivity main = host.start();
        // The explanation screen must be on top before its button is pressed.
        host.top(AuthorityActivity.class);
        host.clickText("다음");
        // Both permissions go out in one request. This count fails if one is added to that request
        // or dropped from it.
        assertEquals(2, shadowOf(main).getLastRequestedPermission().requestedPermissions.length);

        host.answerPermissions(true);
        // Index 2 in the start order is the logo screen: MainActivity is 0 and the explanation
        // screen is 1.
        assertTrue(host.started().get(2) instanceof LogoActivity);
        assertTrue(main.isFinishing());
        // The flag is cleared on grant, so the next start skips the explanation.
        assertFalse(firstStartFlag());
        // the logo screen's request has been answered before the app is started again
        host.await(() -> host.top() instanceof AgreementActivity);

        // the next start has the permissions and goes straight on
        MainActivity next = host.start();
        List<Activity> started = host.started();
        // The activity started right after the new MainActivity is the logo screen, which proves
        // the explanation screen was not shown again.
        assertTrue(started.get(started.indexOf(next) + 1) instanceof LogoActivity);
    }

    @Test
    public void refusedPermissionOrClosedExplanationEndsTheApp() {
        MainActivity main = host.start();
        host.clickText("다음");
        host.answerPermissions(false);
        assertTrue(main.isFinishing());
        // A refusal ends the app with a message and leaves the first-start flag set, so the
        // explanation comes back on the next start.
        assertEquals("권한허용하지 않으면 서비스이용 불가합니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(firstStartFlag());

        MainActivity again = host.start();
        // Closing the explanation, without a permission request, also finishes MainActivity.
        host.clickText("닫기");
        assertTrue(again.isFinishing());
    }

    /** From the start to the terms screen of a device the server has not seen. */
    private AgreementActivity toTerms() {
        host.start();
        host.clickText("다음");
        host.answerPermissions(true);
        Activity logo = host.started().get(2);
        // The exact match depends on the trailing space in the version label.
        assertEquals("버전 1.0 ", ((TextView) logo.findViewById(R.id.tv_ver)).getText().toString());
        // The terms screen comes only after the logo screen has asked the server about this
        // device, hence the wait.
        host.await(() -> host.top() instanceof AgreementActivity);
        return (AgreementActivity) host.top();
    }

    @Test
    public void agreeingStoresTheAgreementAndInitLetsTheDeviceThrough() {
        toTerms();
        host.clickText("전체 동의");
        host.clickText("확인");
        host.await(() -> host.top() instanceof LogoActivity);
        // The toast begins with a year-month-day date and the rest of the agreement time. The
        // pattern checks only its shape, so any time of day passes.
        assertTrue(ShadowToast.getTextOfLatestToast().matches("\\d{4}-\\d\\d-\\d\\d .*에 서비스이용 및 개인정보 수집·이용에 동의하셨습니다\\."));
        // 600 ms of run time lets the logo screen go on to the book detail screen.
        host.run(600);
        host.top(BookDetailActivity.class);

        // a later start asks url_init again, and the server now lets this device through
        host.start();
        host.await(() -> host.top() instanceof BookDetailActivity);
    }

    @Test
    public void refusedTermsEndWithTheirMessage() {
        toTerms();
        host.clickText("닫기");
        assertEquals("동의하지 않을경우 서비스이용에 제한이 됩니다.", ShadowToast.getTextOfLatestToast());
        // The second-to-last started activity is the logo screen, which was started just before
        // the terms screen. It is expected to finish along with the refused terms.
        assertTrue(host.started().get(host.started().size() - 2).isFinishing());
    }

    @Test
    public void termsNeedBothBoxesAndAChildNeedsVerification() throws Exception {
        AgreementActivity terms = toTerms();
        CheckBox all = terms.findViewById(R.id.cb_all);
        // Confirming with no box checked gives the need-agreement toast and goes nowhere.
        host.clickText("확인");
        assertEquals("동의가 필요합니다.", ShadowToast.getTextOfLatestToast());

        // Checking the all box also checks both the personal-data box and the service box.
        all.setChecked(true);
        assertTrue(((CheckBox) terms.findViewById(R.id.cb_presonal)).isChecked());
        assertTrue(((CheckBox) terms.findViewById(R.id.cb_service)).isChecked());
        host.clickText("만 14세 미만입니다");
        assertEquals(View.VISIBLE, terms.findViewById(R.id.lay_child).getVisibility());
        host.clickText("확인");
        // With the under-14 box checked, confirming is refused until the guardian check is done.
        assertEquals("만 14미만은 보호자 동의 및 본인인증을 통해 인증받으셔야합니다.", ShadowToast.getTextOfLatestToast());

        // the guardian's identity check happens outside the app, at the server
        StubServer.request("/love/agreement/init.php?device_enc=" + host.deviceId, null);
        host.clickText("보호자 동의 및 본인인증");
        // The guardian check opens a web screen, and its start URL must use https.
        assertTrue(host.top(WebFragmentActivity.class).getIntent().getStringExtra(app.getString(R.string.extra_start_url)).startsWith("https://"));
        host.back();
        // After coming back from the web screen, the app is expected to store the child agreement.
        // The test waits for that preference to turn true before it confirms again.
        host.await(() -> UPreferences.getBoolean(app, app.getString(R.string.pref_agreement_child), false));
        host.clickText("확인");
        // Either the logo screen or the book detail screen is accepted as the next step.
        host.await(() -> host.top() instanceof LogoActivity || host.top() instanceof BookDetailActivity);
    }

    @Test
    public void anAgreementCheckThatFailsGoesOnFromTheLogo() {
        // With no active network the agreement check cannot run. The logo screen is then expected
        // to go straight on to the book detail screen and skip the terms.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        host.start();
        host.clickText("다음");
        host.answerPermissions(true);
        host.await(() -> host.top() instanceof BookDetailActivity);
    }

    @Test
    public void offlineAgreementSaysSo() {
        AgreementActivity terms = toTerms();
        // The network is removed only after the terms screen is open, so it is the confirm request
        // that fails. The screen stays open and shows the network message.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((CheckBox) terms.findViewById(R.id.cb_all)).setChecked(true);
        host.clickText("확인");
        host.await(() -> "네트워크 연결을 확인해 주세요.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(terms.isFinishing());
    }
}
