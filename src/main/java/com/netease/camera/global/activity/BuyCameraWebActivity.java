/*
 * Opens a web page whose address arrives in the launch intent, with a centered title and a close
 * button. The address is Base64-encoded and sent through NonLoginRedirectAction. When the reply
 * fails with a 301, the Location header gives the page to load in the WebView. Other failures, and
 * success replies, show a tappable retry text that repeats the request. Both back paths first step
 * back through the WebView history.
 */
package com.netease.camera.global.activity;

import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.netease.camera.R;
import com.netease.camera.global.actions.NonLoginRedirectAction;
import com.netease.camera.global.datainfo.DefaultData;
import com.netease.camera.global.interfaces.CommonResponseListener;

import java.util.Map;

public class BuyCameraWebActivity extends BaseActivity {

    private TextView mRedirectFailedTextView;

    /**
     * The WEBTITLE extra holds a string resource id, not text, and is passed to
     * setTitleInTheMiddle(int).
     */
    private static String WEBTITLE = "webtitle";
    private static String WEBURL = "weburl";

    private int mType;

    public WebView mWebView;

    private String mWebUrl;

    //启动web任务
    public static void launchWebActivity(Context context, String webUrl, int type) {
        Intent intent = new Intent(context, BuyCameraWebActivity.class);
        intent.putExtra(WEBTITLE, type);
        intent.putExtra(WEBURL, webUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayout(R.layout.activity_web);

        setButtonNextToBackArrow();
        // A missing extra gives -1, which is not a valid string resource, so callers must always
        // supply one.
        setTitleInTheMiddle(getIntent().getIntExtra(WEBTITLE, -1));

        mWebUrl = getIntent().getStringExtra(WEBURL);

        // With no URL the method returns early, leaving mWebView null; both back handlers check
        // for that.
        if (mWebUrl == null || mWebUrl.equals(""))
            return;

        mWebView = (WebView) findViewById(R.id.webView);

        mRedirectFailedTextView = (TextView) findViewById(R.id.buy_camera_redirect_failed_tv);

        mRedirectFailedTextView.setVisibility(View.GONE);

        mRedirectFailedTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getRedirectRealUrlAndLoad();

            }
        });


        // The retry text stays hidden and unclickable until the redirect request offers it.
        mRedirectFailedTextView.setClickable(false);

        WebSettings setting = mWebView.getSettings();
        // Wide viewport plus overview mode make the page render at its own width, scaled to fit
        // the screen.
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);

        setting.setJavaScriptEnabled(true);

        //第一步重定向，得到一个跳转过去的url
        //第二步，进去url
        //如果出错，就提供一个按钮，提供重试
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling rejects the load on any certificate error, so the page is not shown
                // over an invalid certificate.
                handler.cancel(); // 拒绝无效证书

            }
        });

        getRedirectRealUrlAndLoad();
    }

    private void getRedirectRealUrlAndLoad() {

        mRedirectFailedTextView.setVisibility(View.GONE);
        mRedirectFailedTextView.setClickable(false);

        // Base64.DEFAULT breaks lines every 76 characters and ends with a newline; removing them
        // yields one line. For example, a 100-byte URL encodes to 136 characters, which would come
        // out as lines of 76 and 60.
        String encodedWebUrl = Base64.encodeToString(mWebUrl.getBytes(), Base64.DEFAULT);
        encodedWebUrl = encodedWebUrl.replaceAll("\\n", "");

        NonLoginRedirectAction redirectAction = new NonLoginRedirectAction();
        redirectAction.getRedirectUrl(encodedWebUrl, new CommonResponseListener<DefaultData>() {
            @Override
            public void onSuccessListener(DefaultData dataNeedPass) {

                // The page is loaded only from a 301 in onFailedListener, so a success reply loads
                // nothing and offers the retry text instead.
                mRedirectFailedTextView.setVisibility(View.VISIBLE);
                mRedirectFailedTextView.setClickable(true);

            }

            @Override
            public void onFailedListener(VolleyError error) {

                NetworkResponse networkResponse = error.networkResponse;

                if (networkResponse != null && networkResponse.statusCode == 301) {
                    Map<String, String> headers = networkResponse.headers;
                    // The header map's keys are case-sensitive, so both capitalizations are tried.
                    String redirectUrl = headers.get("Location");
                    if (TextUtils.isEmpty(redirectUrl)) {
                        redirectUrl = headers.get("location");
                    }

                    if (!TextUtils.isEmpty(redirectUrl)) {
                        mWebView.loadUrl(redirectUrl);
                    }
                } else {
                    mRedirectFailedTextView.setVisibility(View.VISIBLE);
                    mRedirectFailedTextView.setClickable(true);
                    error.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onBackPressed(MenuItem item) {
        // Web history is walked back before leaving, except when the launch URL equals one fixed
        // address, in which case back leaves at once.
        if (mWebView != null && mWebView.canGoBack() && !mWebUrl.equals("http://messenger.example/"))
            mWebView.goBack();
        else
            super.onBackPressed(item);
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack() && !mWebUrl.equals("http://messenger.example/"))
            mWebView.goBack();
        else
            super.onBackPressed();
    }
}
