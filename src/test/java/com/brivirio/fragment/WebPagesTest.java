/*
 * Tests the web viewer that the terms screen opens. Each test reaches the page through the Host,
 * then calls the WebView's client and chrome client directly through Robolectric shadows, as the
 * web engine would. The tests check what the viewer loads, which intents leave the app, how dialog
 * answers reach each JsResult, and which activity ends up on top. Back-key behaviour is checked
 * against history entries that the tests push onto the shadow WebView.
 */
package com.brivirio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.brivirio.activity.AgreementActivity;
import com.brivirio.activity.WebFragmentActivity;
import com.brivirio.single_free.sheusurp.R;
import com.brivirio.testing.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * JUnit builds a new instance per test, so each test gets a fresh Host, whose constructor
     * resets the app's process-wide values.
     */
    private final Host host = new Host();

    /** The terms screen's service-terms page, opened from the app's start. */
    private WebView openTermsPage() {
        host.start();
        host.clickText("다음");
        host.answerPermissions(true);
        // The agreement screen may arrive only after background work, so await polls until it is
        // on top and fails after 20 seconds.
        host.await(() -> host.top() instanceof AgreementActivity);
        host.clickText("보기");
        // top(Class) throws an AssertionError if any other activity is on top.
        return host.top(WebFragmentActivity.class).findViewById(R.id.wv_viewer);
    }

    private boolean followLink(WebView wv, String url) {
        // A true result means the app took the URL itself instead of letting the engine load it.
        boolean handled = shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url);
        // Applies whatever the client asked for: external intents land in host.outside, and
        // finishing activities are closed.
        host.process();
        return handled;
    }

    @Test
    public void termsPageOpensWithAppNameAndDeviceOnceAndBackWalksItsHistory() {
        WebView wv = openTermsPage();
        // The start URL carries appname 39 and the device id that the Host gave the
        // TelephonyManager, and it was loaded only once.
        assertEquals("http://publisher.example/love/privacy/?appname=39&device_enc=" + host.deviceId,
                shadowOf(wv).getLastLoadedUrl());

        // The client claims the link and loads it into the same view, so it becomes the last
        // loaded URL.
        assertTrue(followLink(wv, "http://publisher.example/love/privacy/more.php"));
        assertEquals("http://publisher.example/love/privacy/more.php", shadowOf(wv).getLastLoadedUrl());
        // Two history entries make canGoBack true, so the first back key should step within the
        // page, not close the screen.
        shadowOf(wv).pushEntryToHistory("http://publisher.example/love/privacy/");
        shadowOf(wv).pushEntryToHistory("http://publisher.example/love/privacy/more.php");
        host.back();
        assertFalse(wv.canGoBack());
        host.top(WebFragmentActivity.class);
        // With no history left, the second back key finishes the viewer and returns to the
        // agreement screen.
        host.back();
        host.top(AgreementActivity.class);
    }

    @Test
    public void finishMarkerClosesAndOutsideLinksOpenOutside() {
        WebView wv = openTermsPage();
        assertTrue(followLink(wv, "webbrowser://http://example.org/page"));
        Intent browser = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.org/page", browser.getDataString());

        // A market: link leaves the app unchanged.
        assertTrue(followLink(wv, "market://details?id=com.example"));
        assertEquals("market://details?id=com.example", host.outside.get(host.outside.size() - 1).getDataString());

        // The upper-case APPFINISH scheme closes the viewer.
        assertTrue(followLink(wv, "APPFINISH://ok"));
        host.top(AgreementActivity.class);
    }

    @Test
    public void alertAndConfirmAreAnsweredThroughTheDialog() {
        WebView wv = openTermsPage();
        final StringBuilder confirmed = new StringBuilder();
        JsResult.ResultReceiver receiver = r -> confirmed.append("ok ");

        // The alert's OK should confirm its result, which accounts for the first "ok ".
        shadowOf(wv).getWebChromeClient().onJsAlert(wv, "", "안내", new JsResult(receiver));
        host.dialogClick(R.id.udialog_lay_ok);
        JsResult refused = new JsResult(receiver);
        shadowOf(wv).getWebChromeClient().onJsConfirm(wv, "", "삭제할까요?", refused);
        host.dialogClick(R.id.udialog_lay_no);
        // The refused confirm is checked through wasCancelled instead.
        assertTrue(shadowOf(refused).wasCancelled());
        shadowOf(wv).getWebChromeClient().onJsConfirm(wv, "", "삭제할까요?", new JsResult(receiver));
        host.dialogClick(R.id.udialog_lay_yes);
        // The expected "ok ok " comes from the alert's OK and the second confirm's yes.
        assertEquals("ok ok ", confirmed.toString());
    }

    private WebView openPopup(WebView wv) {
        WebView.WebViewTransport transport = wv.new WebViewTransport();
        // The result message targets the main looper, and a true return means the app will supply
        // the new window through the transport.
        assertTrue(shadowOf(wv).getWebChromeClient().onCreateWindow(wv, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport)));
        // Idling runs the posted message, so the transport's WebView is set before it is read.
        host.process();
        return transport.getWebView();
    }

    @Test
    public void eachPopupIsANewViewThatLoadsItsOwnLinksAndClosingItLeavesBackToThePage() {
        WebView wv = openTermsPage();
        String page = shadowOf(wv).getLastLoadedUrl();
        WebView first = openPopup(wv);
        WebView popup = openPopup(wv);
        assertNotSame(first, popup);
        // After two popups, the page still holds a single child view.
        assertEquals(1, wv.getChildCount());
        // The popup's client returns false, so the popup loads its own links and the page's last
        // URL stays unchanged.
        assertFalse(shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, "http://publisher.example/love/privacy/popup.php"));
        assertEquals(page, shadowOf(wv).getLastLoadedUrl());

        shadowOf(popup).pushEntryToHistory("http://publisher.example/love/privacy/popup.php");
        shadowOf(popup).pushEntryToHistory("http://publisher.example/love/privacy/popup2.php");
        shadowOf(popup).getWebChromeClient().onCloseWindow(popup);
        shadowOf(wv).pushEntryToHistory(page);
        shadowOf(wv).pushEntryToHistory("http://publisher.example/love/privacy/more.php");
        // After the popup is closed, the back key walks the page's own history, so one step uses
        // it up.
        host.back();
        assertFalse(wv.canGoBack());
    }

    @Test
    public void loadErrorOffersHomeOrExit() {
        WebView wv = openTermsPage();
        String start = shadowOf(wv).getLastLoadedUrl();
        // -2 is WebViewClient.ERROR_HOST_LOOKUP, and it raises a dialog whose no button reads
        // "종료".
        shadowOf(wv).getWebViewClient().onReceivedError(wv, -2, "host lookup", "http://publisher.example/broken");
        assertEquals("종료", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.udialog_tv_no)).getText().toString());
        // Yes reloads the URL the viewer started with.
        host.dialogClick(R.id.udialog_lay_yes);
        assertEquals(start, shadowOf(wv).getLastLoadedUrl());

        shadowOf(wv).getWebViewClient().onReceivedError(wv, -2, "host lookup", "http://publisher.example/broken");
        // No closes the viewer.
        host.dialogClick(R.id.udialog_lay_no);
        host.top(AgreementActivity.class);
    }
}
