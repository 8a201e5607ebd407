/*
 * Hosts a WebView that loads a change-password or reset-password page and watches its navigations
 * for a sentinel URL that marks success. start() packs a title resource id, the page URL and a
 * FUNC_TYPE into intent extras, and onCreate reads them back, building the WebView only when the
 * URL is non-empty. When the sentinel for the current FUNC_TYPE appears, logoutAndFinish ends the
 * session on the server and locally, posts a refresh event, and for a change also opens the login
 * screen. Back presses step through the web history until the page is the server root or a blank
 * page.
 */
package com.netease.camera.accountCenter.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.camera.R;
import com.netease.camera.accountCenter.action.PersonalCenterAction;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.constant.UrlConstant;
import com.netease.camera.global.manager.GlobalSessionManager;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.loginRegister.activity.login.LoginBaseActivity;
import com.netease.camera.loginRegister.event.RefreshActivityOrFragmentEvent;

import de.greenrobot.event.EventBus;

/**
 * activity for changing or resetting password
 *
 */
public class ChangeOrResetPasswordWebActivity extends BaseActivity {

    /**
     * Page URL taken from the intent; it is loaded once the WebView clients are set.
     */
    private String url;

    /**
     * These keys are shared by start() and onCreate, so the writer and the reader must use the
     * same strings.
     */
    private static String titleExtraKey = "webtitle";
    private static String urlExtraKey = "weburl";
    private static String funcTypeExtraKey = "fuction_type";

    /**
     * to change or reset password both are needed url
     *
     * @param type
     * @param url
     */
    public static void start(Context context, FUNC_TYPE type, String url, int webTitle) {
        // The title travels as an int resource id and the type as a Serializable extra, which an
        // enum is.
        Intent intent = new Intent(context, ChangeOrResetPasswordWebActivity.class);
        intent.putExtra(titleExtraKey, webTitle);
        intent.putExtra(urlExtraKey, url);
        intent.putExtra(funcTypeExtraKey, type);
        context.startActivity(intent);
    }

    /**
     * Decides which sentinel URL counts as success and what happens after logout.
     */
    private FUNC_TYPE funcType;
    /**
     * Stays null when no URL was given, which is why back handling and onDestroy check it.
     */
    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayout(R.layout.activity_web);

        setButtonNextToBackArrow();

        // A missing title extra arrives as -1.
        setTitleInTheMiddle(getIntent().getIntExtra(titleExtraKey, -1));

        url = getIntent().getStringExtra(urlExtraKey);
        funcType = (FUNC_TYPE) getIntent().getSerializableExtra(funcTypeExtraKey);

        // With a null or empty URL the activity stays open with no page loaded, and webView stays
        // null.
        if (url == null || url.equals(""))return;

        webView = (WebView) findViewById(R.id.webView);
        initWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings webSet = webView.getSettings();
        webSet.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Empty URLs get the default handling without any sentinel check.
                if (TextUtils.isEmpty(url)) return super.shouldOverrideUrlLoading(view, url);

                // Each type reacts only to its own sentinel; for example, "web:resetPswOk" during
                // CHANGE_PASSWORD falls through to default loading.
                if (funcType.equals(FUNC_TYPE.CHANGE_PASSWORD)) {
                    if ("web:modifyPswOk".equals(url)) {
                        logoutAndFinish();
                        // Returning true keeps the WebView from trying to load the sentinel
                        // itself.
                        return true;
                    }
                } else if (funcType.equals(FUNC_TYPE.FORGET_PASSWORD)) {
                    if ("web:resetPswOk".equals(url)) {
                        logoutAndFinish();
                        return true;
                    }
                }
                // Any other URL is left to the WebView's default handling.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // Loading starts only after both clients are installed, so the page's first navigations
        // are already watched.
        webView.loadUrl(url);
    }

    private void logoutAndFinish() {

        // User name and area code are read from the session before the local loginOut call below;
        // the null listener means the reply is not handled.
        new PersonalCenterAction().requestLogout(
                GlobalSessionManager.getInstance().getUserName(),
                GlobalSessionManager.getInstance().getAreaCode(),
                null);

        GlobalSessionManager.getInstance().loginOut();

        // refresh UI
        RefreshActivityOrFragmentEvent event = new RefreshActivityOrFragmentEvent();

        // Subscribers to this event refresh their views for the logged-out state.
        EventBus.getDefault().post(event);

        // Only a password change opens the login screen; a reset just shows its toast and closes.
        if (funcType.equals(FUNC_TYPE.CHANGE_PASSWORD)) {
            LoginBaseActivity.startLoginActivity(this, false, false, this);
            ToastUtil.showShortToast(this, R.string.change_password_success_please_relogin);
        } else if (funcType.equals(FUNC_TYPE.FORGET_PASSWORD)) {
            ToastUtil.showShortToast(this, R.string.reset_password_success_please_relogin);
        }

        finish();
    }

    @Override
    protected void onBackPressed(MenuItem item) {
        // When the WebView has history, back steps through it; with no history or no WebView the
        // activity closes as usual.
        if (webView != null && webView.canGoBack()) {
            String backWebUrl = webView.getUrl();
            // At the server root, with or without a trailing slash, or at a blank page, the
            // activity's own back handling runs, and the WebView does not step back.
            if (backWebUrl.equals(UrlConstant.getServerUrl())
                    || backWebUrl.equals(UrlConstant.getServerUrl() + "/")
                    || backWebUrl.equals("about:blank")) {
                super.onBackPressed(item);
                return;
            }
            webView.goBack();
        } else super.onBackPressed(item);
    }

    @Override
    public void onBackPressed() {
        // Hardware back follows the same rule as the toolbar back above.
        if (webView != null && webView.canGoBack()) {
            String backWebUrl = webView.getUrl();
            if (backWebUrl.equals(UrlConstant.getServerUrl())
                    || backWebUrl.equals(UrlConstant.getServerUrl() + "/")
                    || backWebUrl.equals("about:blank")) {
                super.onBackPressed();
                return;
            }
            webView.goBack();
        } else super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The WebView is stopped, destroyed and dropped before the base teardown runs.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }

        super.onDestroy();
    }

    /**
     * Passed through the intent as a Serializable extra and compared with equals in the URL check
     * and in logoutAndFinish.
     */
    public enum FUNC_TYPE {
        FORGET_PASSWORD, CHANGE_PASSWORD,
    }
}
