/*
 * Hosts a web page inside a fragment and turns the page's requests into app actions. The start URL
 * must be given through startUrl before the view is created, because initDisplay loads it then or
 * closes the activity when it is blank. MyWebViewClient routes each link through appLink, which
 * checks in order for the finish marker, the browser marker, web URLs, market links and other
 * schemes. JavaScript alerts and confirms, and load or connection errors, all share one UDialog;
 * nDialogType records which one is showing so onClick can act on the button pressed.
 * MyWebChromeClient holds one popup window and one fullscreen custom view, and hands file-chooser
 * results back through onActivityResult.
 */
package com.brivirio.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Browser;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.brivirio.single_free.sheusurp.R;
import com.brivirio.view.MyWebView;
import com.brivirio.view.UDialog;
import com.fentevia.util.UDebug;
import com.fentevia.util.UPreferences;
import com.fentevia.util.UUtil;

import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.http.util.TextUtils;

/**
 * The fragment is the listener of its own UDialog, so every dialog button lands in onClick, which
 * reads nDialogType to decide what the press means.
 */
public class FragmentWebViewer extends Fragment implements UDialog.UDialogClickListener {
    private final String TAG = FragmentWebViewer.class.getSimpleName();

    /**
     * Dialog codes stored in nDialogType and matched in onClick; each must stay distinct, since
     * one dialog object serves all of them.
     */
    private final int DIALOG_WEBVIEW_SCRIPT_OK = 0;
    private final int DIALOG_WEBVIEW_SCRIPT_SELECT = 1;
    private final int DIALOG_WEBLOAD_ERROR = 2;
    private final int DIALOG_DISCONNECT = 3;
    private final int DIALOG_SSL_ERROR = 4;

    private MyWebView wv;
    private View rootView;
    /**
     * Pending result of the last JavaScript alert or confirm; the page script stays blocked until
     * onClick confirms or cancels it.
     */
    private JsResult jsResult;
    /**
     * Created with the fragment and used only to hide the block image 50 ms after a page finishes.
     */
    private final Handler handler = new Handler();

    private ProgressBar m_webLoadingBar = null;
    /**
     * Covers the page when a load fails; onPageFinished keeps it up for the failing URL and hides
     * it otherwise.
     */
    private ImageView iv_web_block;

    private Activity activity;

    private int nDialogType;
    private UDialog mUDialog;

    /**
     * Set to the failing URL in onReceivedError, compared once in onPageFinished, then reset to ""
     * there.
     */
    private String strErrorUrl = "";
    /**
     * Last finished URL that matched the write check; the write button opens it in an outside app.
     */
    private String strWriteUrl = "";

    private MyWebChromeClient myWebChrome;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        UDebug.debug(TAG, "onCreateView");
        activity = getActivity();

        // Hardware acceleration is requested on the window only from API 11, where the flag
        // exists.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        // The root view is inflated once and reused, so a recreated fragment view keeps the same
        // web view and its history.
        if(rootView == null) rootView = inflater.inflate(R.layout.fragment_webview, container, false);

        // A fresh dialog is made on each view creation, with this fragment as its click listener.
        mUDialog = new UDialog(getActivity(), true);
        mUDialog.setUDialogClickListener(this);

        initDisplay(rootView);

        return rootView;
    }

    private void initDisplay(View rootView) {

        iv_web_block = (ImageView)rootView.findViewById(R.id.iv_web_block);

        wv = (MyWebView)rootView.findViewById(R.id.wv_viewer);

        wv.setScrollbarFadingEnabled(true);
        wv.getSettings().setLoadsImagesAutomatically(true);
        // Multiple-window support makes window.open from the page reach
        // MyWebChromeClient.onCreateWindow instead of loading in place.
        wv.getSettings().setSupportMultipleWindows(true);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        WebViewClient client = new MyWebViewClient();
        wv.setWebViewClient(client);
        myWebChrome = new MyWebChromeClient(activity);
        wv.setWebChromeClient(myWebChrome);
        // Page scripts reach WebViewInterface under the name "android"; its finish call closes the
        // hosting activity.
        wv.addJavascriptInterface(new WebViewInterface(), "android");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }

        // With no start URL there is nothing to show, so the hosting activity is closed. A kept
        // view that already shows a page keeps it.
        if(TextUtils.isBlank(strLinkUrl)) activity.finish();
        else if(wv.getUrl() == null) urlLink(strLinkUrl);

        m_webLoadingBar = (ProgressBar)rootView.findViewById(R.id.pb_webpage_loading);

        // The write button is hidden or shown by onPageFinished and opens strWriteUrl through an
        // ACTION_VIEW intent.
        iv_write = (ImageView)rootView.findViewById(R.id.iv_write);
        iv_write.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(strWriteUrl));
                startActivity(i);
            }
        });

    }

    private String strLinkUrl = "";
    /**
     * Must be called before onCreateView, since initDisplay reads strLinkUrl only then; a later
     * call has no effect on what is shown.
     */
    public void startUrl(String strStartUrl) {
        strLinkUrl = strStartUrl;
    }

    /**
     * Back goes through popup history first, then the main view; false means neither can go back,
     * so the caller handles back itself.
     */
    public boolean isBackUrl() {
        boolean returnValue = true;

        if (myWebChrome != null && myWebChrome.newWebView != null && myWebChrome.newWebView.canGoBack()) {
            myWebChrome.newWebView.goBack();
        } else if (wv.canGoBack()) {
            wv.goBack();
        } else {
            returnValue = false;
        }

        return returnValue;
    }

    public ImageView iv_write;

    /**
     * The popup is destroyed first because it is a child of the main view; after this both views
     * are destroyed and must not be used again.
     */
    public void finish() {
        myWebChrome.finish();
        wv.stopLoading();
        wv.clearHistory();
        wv.clearCache(true);
        wv.removeAllViews();
        wv.destroy();
        System.gc();
    }

    /**
     * Always loads into the main view, even when the link came from the popup.
     */
    public void urlLink(String url) {
        wv.loadUrl(url);
    }

    /**
     * Only the load-error and disconnect codes set text and buttons here; any other code reuses
     * whatever the dialog last held.
     */
    public void showDialog(int nType) {

        nDialogType = nType;

        switch(nDialogType) {
            case DIALOG_WEBLOAD_ERROR:
                mUDialog.setText(UUtil.getString(activity, R.string.dialog_webload_error));
                // The second button depends on history, and onClick repeats the same canGoBack
                // test to choose between going back and closing.
                if(wv.canGoBack())
                    mUDialog.setButton(UUtil.getString(activity, R.string.dialog_btn_home_page), UUtil.getString(activity, R.string.dialog_btn_back_page));
                else
                    mUDialog.setButton(UUtil.getString(activity, R.string.dialog_btn_home_page), UUtil.getString(activity, R.string.dialog_btn_exit));
                break;
            case DIALOG_DISCONNECT:
                mUDialog.setText(UUtil.getString(activity, R.string.dialog_disconnect));
                mUDialog.setButton(UUtil.getString(activity, R.string.dialog_btn_ok));
                break;
            default:
                break;
        }

        mUDialog.setTitle(UUtil.getString(activity, R.string.dialog_noti));
        mUDialog.setCancel(true);
        mUDialog.showDialog();

    }

    /**
     * BUTTON_OK is handled for the one-button dialogs (alert, disconnect). BUTTON_YES and BUTTON_NO
     * are the first and second buttons of the two-button dialogs, matching the order passed to
     * setButton.
     */
    @Override
    public void onClick(UDialog mUDialog, int which) {

        // BUTTON_OK on the alert dialog releases the waiting script; on the disconnect dialog it
        // closes the activity.
        if(which == UDialog.BUTTON_OK) {
            switch(nDialogType) {
                case DIALOG_WEBVIEW_SCRIPT_OK:
                    if(jsResult != null) jsResult.confirm();
                    break;
                case DIALOG_DISCONNECT:
                    activity.finish();
                    break;
            }
        } else if(which == UDialog.BUTTON_YES) {
            switch(nDialogType) {
                case DIALOG_WEBLOAD_ERROR:
                    // The home-page button reloads the URL stored under the pref_start_web_url
                    // key, not strLinkUrl.
                    String strUrl = UPreferences.getString(activity, UUtil.getString(activity, R.string.pref_start_web_url));
                    urlLink(strUrl);
                    break;
                case DIALOG_WEBVIEW_SCRIPT_SELECT:
                    if(jsResult != null) jsResult.confirm();
                    break;
                case DIALOG_SSL_ERROR:
                    mSslErrorHandler.cancel();
                    activity.finish();
                    break;
            }
        } else if(which == UDialog.BUTTON_NO) {
            switch(nDialogType) {
                case DIALOG_WEBLOAD_ERROR:
                    if(wv.canGoBack()) {
                        // isBackUrl may step back in the popup instead when it has history.
                        isBackUrl();
                    } else {
                        activity.finish();
                    }
                    break;
                case DIALOG_WEBVIEW_SCRIPT_SELECT:
                    if(jsResult != null) jsResult.cancel();
                    break;
                case DIALOG_SSL_ERROR:
                    mSslErrorHandler.proceed();
                    break;
            }
        }

    }

    /**
     * Request code for the image chooser, matched in onActivityResult.
     */
    public static final int FILECHOOSER_RESULTCODE = 1;

    /**
     * Callback from the page's file input; it is answered at most once and then cleared.
     */
    public ValueCallback<Uri> mUploadMessage;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage) {
                return;
            }
            // A cancelled or empty result is passed on as null so the page's chooser still gets an
            // answer.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
                    : intent.getData();
            mUploadMessage.onReceiveValue(result);
            // Cleared so a later result with the same request code is ignored.
            mUploadMessage = null;
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }


    /**
     * Only one popup WebView is kept. It is released when the page closes the window or opens
     * another one, since a used view cannot be handed out again.
     */
    public final class MyWebChromeClient extends WebChromeClient {

        /**
         * The single popup view, added as a child of the main view; null when no popup is open.
         */
        public WebView newWebView;
        protected Activity mActivity = null;

        public MyWebChromeClient(Activity activity) {
            mActivity = activity;
        }

        /**
         * Setting the field to null after destroying lets onCreateWindow build a new popup next
         * time.
         */
        public void finish() {

            if(newWebView != null) {
                newWebView.stopLoading();
                newWebView.clearHistory();
                newWebView.clearCache(true);
                newWebView.removeAllViews();
                newWebView.destroy();
                newWebView = null;
            }
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {

            // A new window request first removes and destroys the old popup, so the null check
            // below is then always true.
            if(newWebView != null) {
                wv.removeView(newWebView);
                finish();
            }
            if(newWebView == null) {
                newWebView = new WebView(activity);
                WebSettings settings = newWebView.getSettings();
                settings.setJavaScriptEnabled(true);
                settings.setJavaScriptCanOpenWindowsAutomatically(true);
                settings.setSupportMultipleWindows(true);

                // The popup gets its own MyWebViewClient; shouldOverrideUrlLoading tells it apart
                // from the main view and lets it load plain web links itself.
                newWebView.setWebViewClient(new MyWebViewClient());
                newWebView.setWebChromeClient(new WebChromeClient() {

                    // Runs when the page script closes the popup; the view is hidden and removed
                    // before it is destroyed.
                    public void onCloseWindow(WebView window) {
                        window.setVisibility(View.GONE);
                        wv.removeView(window);
                        MyWebChromeClient.this.finish();
                    }
                });

            }

            wv.addView(newWebView);

            // The new view goes back to WebView through the message's transport, and sending the
            // message completes the window creation.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();

            // Returning true tells WebView a window was created.
            return true;
        }

        private View mCustomView;
        private FullscreenHolder mFullscreenContainer;
        private WebChromeClient.CustomViewCallback mCustomViewCallback;

        @SuppressLint("NewApi")
        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {

            // Only one custom view may show; a second request is refused at once through its
            // callback.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }

            // The current orientation is saved so onHideCustomView can restore it, and is then
            // left unspecified while the custom view shows.
            mOriginalOrientation = mActivity.getRequestedOrientation();
            FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
            mFullscreenContainer = new FullscreenHolder(mActivity);
            // The holder goes into the window's decor view, so it covers the whole window, not
            // just this fragment.
            mFullscreenContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT);
            decor.addView(mFullscreenContainer, ViewGroup.LayoutParams.MATCH_PARENT);
            mCustomView = view;
            mCustomViewCollback = callback;
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        @Override
        public void onHideCustomView() {

            // Nothing to hide when no custom view is up; this also keeps the null holder from
            // being used.
            if (mCustomView == null) {
                return;
            }

            FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
            decor.removeView(mFullscreenContainer);
            mFullscreenContainer = null;
            mCustomView = null;

            // The callback is told after the views are removed, then the saved orientation is
            // restored.
            mCustomViewCollback.onCustomViewHidden();
            mActivity.setRequestedOrientation(mOriginalOrientation);
        }

        private WebChromeClient.CustomViewCallback mCustomViewCollback;
        private int mOriginalOrientation;

        /**
         * Black backdrop for the custom view; onTouchEvent returns true so touches never reach the
         * views beneath it.
         */
        public class FullscreenHolder extends FrameLayout {

            public FullscreenHolder(Context ctx) {
                super(ctx);
                setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
            }

            @Override
            public boolean onTouchEvent(MotionEvent evt) {
                return true;
            }
        }

        /**
         * Not overrides of WebChromeClient; all three overloads end here, ignore accept type and
         * capture, and always ask for images.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            // The chosen file comes back to this fragment's onActivityResult under
            // FILECHOOSER_RESULTCODE.
            startActivityForResult(Intent.createChooser(i, "image add"),
                    FILECHOOSER_RESULTCODE);
        }

        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
            openFileChooser(uploadFile);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                    String capture) {
            openFileChooser(uploadMsg, "");
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            UDebug.debug(TAG, "onJsAlert : " + url + "  : " + message);

            jsResult = result;
            nDialogType = DIALOG_WEBVIEW_SCRIPT_OK;
            mUDialog.setText(message);
            mUDialog.setButton(UUtil.getString(activity, R.string.dialog_btn_ok));
            mUDialog.setTitle(UUtil.getString(activity, R.string.dialog_noti));
            mUDialog.setCancel(false);
            mUDialog.showDialog();

            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            UDebug.debug(TAG, "onJsConfirm : " + url + "  : " + message);

            jsResult = result;
            nDialogType = DIALOG_WEBVIEW_SCRIPT_SELECT;
            mUDialog.setText(message);
            mUDialog.setButton(UUtil.getString(activity, R.string.dialog_btn_ok), UUtil.getString(activity, R.string.dialog_btn_cencel));
            mUDialog.setTitle(UUtil.getString(activity, R.string.dialog_noti));
            mUDialog.setCancel(false);
            mUDialog.showDialog();

            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            UDebug.debug(TAG, "onProgressChanged : " + newProgress);

            // WebView reports progress from 0 to 100, which goes straight to the loading bar.
            m_webLoadingBar.setProgress(newProgress);
        }

    }


    private class WebViewInterface {

        @JavascriptInterface
        public void logout() {

        }

        @JavascriptInterface
        public void finish() {
            activity.finish();
        }
    }

    private SslErrorHandler mSslErrorHandler;

    private class MyWebViewClient extends WebViewClient {

        /**
         * Returns true when the URL was handled here, which tells shouldOverrideUrlLoading to stop
         * WebView from loading it.
         */
        public boolean appLink(String url) {
            boolean returnValue = false;

            if (isFinish(url)) {
                // The marker is removed case-insensitively; isOK is true only if exactly "ok" is
                // left, e.g. marker+"ok" gives "ok" and true, while marker+"OK" gives "OK" and
                // false.
                String str = url.replaceAll("(?i)" + Pattern.quote(getString(R.string.appfinish)), "");
                if (!TextUtils.isEmpty(str) && str.equals("ok")) {
                    isOK = true;
                } else {
                    isOK = false;
                }

                activity.finish();
                returnValue = true;
            } else if (isBrowser(url)) {
                // The browser marker is removed and the rest opens in an outside app; this start
                // is not wrapped in a try.
                String strLink = url.replaceAll("(?i)" + Pattern.quote(UUtil.getString(activity, R.string.web_browser)), "");
                Intent webI = new Intent(Intent.ACTION_VIEW, Uri.parse(strLink));
                startActivity(webI);
                returnValue = true;
            } else if (UUtil.isUrl(url)) {
                // Web URLs load into the main view, and returning true keeps WebView from loading
                // them a second time.
                urlLink(url);
                returnValue = true;
            } else if (UUtil.isGoogleMarket(url)) {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                marketIntent.setData(Uri.parse(url));
                // If no app can open the link the failure is dropped and false is returned, so
                // WebView then tries the URL itself.
                try {
                    startActivity(marketIntent);
                    returnValue = true;
                } catch (Exception e) {
                }
            }
            // 웹에서 웹이 아닌 다른 스키마로 연결될 경우 처리
            else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.putExtra(Browser.EXTRA_APPLICATION_ID, activity.getPackageName());   // 어떤 앱을 통해 열렸는 지 여부를 알 수 있다. 어떤 앱에서 호출했는지를 체크하고 싶을 때 사용
                try {
                    activity.startActivity(intent);
                    returnValue = true;
                } catch (Exception e){
                }
            }

            return returnValue;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            UDebug.debug(TAG, "shouldOverrideUrlLoading : " + url);

            // appLink loads web links in the main view, so a popup loads its own.
            if(view != wv && UUtil.isUrl(url) && !isFinish(url) && !isBrowser(url)) return false;
            boolean returnValue = appLink(url);

            return returnValue;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            UDebug.debug(TAG, "onReceivedError : " + errorCode + ": : " + description + " : : " + failingUrl);

            super.onReceivedError(view, errorCode, description, failingUrl);
            // The block image goes up at once; onPageFinished decides whether it stays.
            iv_web_block.setVisibility(View.VISIBLE);

            strErrorUrl = failingUrl;

            // A failing non-web link may still open through an intent. The dialog appears for a
            // web page, and for a link appLink could not handle.
            if(UUtil.isUrl(failingUrl) || !appLink(failingUrl)) {
                if(UUtil.isNetConnected(activity)) showDialog(DIALOG_WEBLOAD_ERROR);
                else showDialog(DIALOG_DISCONNECT);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            UDebug.debug(TAG, "onPageStarted : " + url);

            m_webLoadingBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            UDebug.debug(TAG, "onPageFinished : " + url);

            m_webLoadingBar.setVisibility(View.INVISIBLE);

            // Example: an error on X sets strErrorUrl to X; X finishing keeps the block and loads
            // about:blank; strErrorUrl is then "", so about:blank finishing hides the block after
            // 50 ms.
            if(strErrorUrl.length() > 0 && strErrorUrl.equals(url)) {
                iv_web_block.setVisibility(View.VISIBLE);
                wv.loadUrl("about:blank");
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(iv_web_block != null) iv_web_block.setVisibility(View.GONE);
                    }
                }, 50);
            }
            strErrorUrl = "";

            boolean isClearCache = false;
            try {
                String strUrl = UPreferences.getString(activity, UUtil.getString(activity, R.string.pref_start_web_url));
                // Landing on the start URL or about:blank clears history, so back cannot leave
                // that page; a null getUrl throws and is dropped by the catch.
                if (view.getUrl().toString().equals(strUrl) || view.getUrl().toString().equals("about:blank")) {
                    isClearCache = true;
                }
                UDebug.debug(TAG, "isClearCache : " + isClearCache);

                if (isClearCache) view.clearHistory();

            }catch (Exception e) {}

            // A page matching the write check shows the write button and a toast only on API 19
            // and 20; other pages hide the button.
            if(url.indexOf(UUtil.getString(activity, R.string.url_check_write)) > -1) {
                if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT || Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT_WATCH) {
                    iv_write.setVisibility(View.VISIBLE);
                    Toast.makeText(activity, getResources().getString(R.string.toast_write, Build.VERSION.RELEASE), Toast.LENGTH_LONG).show();
                    strWriteUrl = url;
                }
            } else {
                iv_write.setVisibility(View.GONE);
            }

        }


        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            UDebug.debug(TAG, "onReceivedSslError : " + error);

            super.onReceivedSslError(view, handler, error);
        }
    }

    /**
     * Set by appLink just before it closes the activity; public so the host can read the outcome.
     */
    public boolean isOK;

    private boolean isFinish(String str) {
        // The URL is lower-cased but the marker is not, so a marker containing capitals never
        // matches.
        String strUrl = str.toLowerCase(Locale.ENGLISH);
        return strUrl.indexOf(UUtil.getString(activity, R.string.appfinish)) > -1;
    }

    private boolean isBrowser(String str) {
        // Same case rule as isFinish: only a lower-case browser marker can be found.
        String strUrl = str.toLowerCase(Locale.ENGLISH);
        return strUrl.indexOf(UUtil.getString(activity, R.string.web_browser)) > -1;
    }

}
