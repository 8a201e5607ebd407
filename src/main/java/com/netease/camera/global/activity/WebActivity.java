/*
 * Shows a web page inside the app. launchWebActivity packs a page type, a title resource id and a
 * URL into the intent. onCreate reads them back, chooses the final URL from the type, and loads it
 * in a WebView that keeps link navigation inside itself. Both back handlers step back through the
 * WebView history before leaving the screen.
 */
package com.netease.camera.global.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.camera.R;
import com.netease.camera.global.constant.WebUrl;

/**
 * 用户购买下载摄像头的网页页面
 */
public class WebActivity extends BaseActivity {
    public static int TYPE_DEFUALT = 2;
    public static int TYPE_BUY = 0;
    public static int TYPE_SERVICEAGREEMEN = 1;
    private static String URLTYPE = "urltype";
    private static String WEBTITLE = "webtitle";
    private static String WEBURL = "weburl";
    private String mWebUrl;
    private int mType;
    public WebView mWebView;

    /**
     * The title is an int resource id, not text; onCreate reads it back with -1 as the default.
     */
    public static void launchWebActivity(Context context,int type,String webUrl,int title) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(URLTYPE,type);
        intent.putExtra(WEBTITLE,title);
        intent.putExtra(WEBURL, webUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_web);
        setButtonNextToBackArrow();
        setTitleInTheMiddle(getIntent().getIntExtra(WEBTITLE, -1));
        mType = getIntent().getIntExtra(URLTYPE, -1);
        mWebUrl = getIntent().getStringExtra(WEBURL);
        // TYPE_BUY keeps a URL that was passed in and uses BUY_URL only when none was given.
        // TYPE_SERVICEAGREEMEN always replaces the passed URL. Any other type, including
        // TYPE_DEFUALT (2) or -1 when the extra is absent, loads the passed URL unchanged.
        if(mType == TYPE_BUY) {
            if(mWebUrl == null){
                mWebUrl = WebUrl.BUY_URL;
            }
        }else if(mType == TYPE_SERVICEAGREEMEN) {
            mWebUrl = WebUrl.SERVICEAGREEMENT_URL;
        }
        // This early return happens before mWebView is assigned, so mWebView stays null; both back
        // handlers check for that.
        if(mWebUrl == null || mWebUrl.equals("")) {
            return;
        }
        mWebView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = mWebView.getSettings();
        // 设置WebView属性，能够执行Javascript脚本
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        mWebView.loadUrl(mWebUrl);
        mWebView.setWebViewClient(new WebViewClient(){
            // 在当前WebView中打开链接，而不是交给系统浏览器
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps each followed link in this view
                // and its history, which the back handlers then walk.
                view.loadUrl(url);
                return true;
            }
        });
    }

    /**
     * This handles the toolbar back item. It goes back in the page history unless there is none or
     * the page URL equals one fixed address; otherwise it falls through to the base behaviour.
     */
    @Override
    protected void onBackPressed(MenuItem item){
        // 返回键退回
        if (mWebView != null && mWebView.canGoBack() && !mWebUrl.equals("http://messenger.example/")) {
            mWebView.goBack();
        } else {
            super.onBackPressed(item);
        }
    }

    @Override
    public void onBackPressed() {
        // 返回键退回
        if (mWebView != null && mWebView.canGoBack() && !mWebUrl.equals("http://messenger.example/")) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

}
