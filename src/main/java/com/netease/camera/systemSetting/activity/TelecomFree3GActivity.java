/*
 * Shows the free-data HTML passed in the intent inside a WebView, with JavaScript enabled and the
 * server URL as the base URL. The links "web:freeFlowOn" and "web:freeFlowOff" are intercepted and
 * set the session's free switch to 1 or 0 without navigating. Both back handlers step back through
 * web history and set shouldReloadHome. When that step finishes on the server root URL, the
 * history is cleared and the passed HTML is loaded again.
 */
package com.netease.camera.systemSetting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.camera.R;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.constant.UrlConstant;
import com.netease.camera.global.manager.GlobalSessionManager;

/**
 * 电信免流量网页
 */
public class TelecomFree3GActivity extends BaseActivity{

    private String htmlContent, encoding;
    private WebView webView;
    /**
     * The back handlers set this, and onPageFinished consumes it once.
     */
    private boolean shouldReloadHome = false;//是否需要重新加载网页原生页面，为了解决再次返回时候空的情况

    /**
     * The extra keys must match the ones onCreate reads.
     */
    public static void start(Context context, String htmlContent, String encoding){
        Intent intent = new Intent(context, TelecomFree3GActivity.class);
        intent.putExtra("htmlContent", htmlContent);
        intent.putExtra("encoding", encoding);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_telecom_free_3g);
        setButtonNextToBackArrow();
        setTitleInTheMiddle(R.string.personalcenter_telecom_free_3g_webview_title);
        htmlContent = getIntent().getStringExtra("htmlContent");
        encoding = getIntent().getStringExtra("encoding");
        initWebView();
    }

    private void initWebView(){
        webView = (WebView) findViewById(R.id.telecom_free_3g_webview);
        webView.getSettings().setJavaScriptEnabled(true);//js让网页丰富化
        webView.setWebChromeClient(new WebChromeClient());//js for webView
        webView.setWebViewClient(new WebViewClient(){//js for webView

            @Override
            public void onPageFinished(WebView view, String url) {
                //重写的主要部分，为了去掉再次点击返回的空白
                if(url != null && shouldReloadHome && (url.equals(UrlConstant.getServerUrl()) || url.equals(UrlConstant.getServerUrl() + "/"))){
                    // With the history cleared, the reloaded page has no back entries, so the next
                    // back press leaves the activity.
                    webView.clearHistory();
                    // The flag is reset before loading so the reload's own page-finished callback
                    // does not trigger another reload.
                    shouldReloadHome = false;
                    webView.loadDataWithBaseURL(UrlConstant.getServerUrl(),htmlContent, "text/html", encoding, null);
                }else{
                    super.onPageFinished(view, url);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean overRide;
                if (TextUtils.isEmpty(url)) {
                    overRide = super.shouldOverrideUrlLoading(view, url);
                } else if (url.equals("web:freeFlowOn")) {//打开免流量
                    // Returning true keeps the WebView from trying to load the pseudo-URL.
                    GlobalSessionManager.getInstance().setFreeSwitch(1);
                    Log.d("free3G", url);
                    overRide = true;
                } else if (url.equals("web:freeFlowOff")) {//关闭免流量
                    GlobalSessionManager.getInstance().setFreeSwitch(0);
                    Log.d("free3G", url);
                    overRide = true;
                } else {
                    overRide = super.shouldOverrideUrlLoading(view, url);
                }
                return overRide;
            }
        });
        // With the server URL as base, relative links in the passed HTML resolve against the
        // server.
        webView.loadDataWithBaseURL(UrlConstant.getServerUrl(),htmlContent, "text/html", encoding, null);
    }

    // toolbar的返回键
    @Override
    protected void onBackPressed(MenuItem item) {
        if (webView.canGoBack()) {//需要去掉再次返回的空白页面
            String url = webView.getUrl();
            // When the current page is the server root or blank, back leaves the activity instead
            // of stepping into earlier history.
            if(url.equals(UrlConstant.getServerUrl()) || url.equals(UrlConstant.getServerUrl() + "/") || url.equals("about:blank")){
                super.onBackPressed(item);
                return;
            }
            shouldReloadHome = true;
            webView.goBack() ;
        } else {
            super.onBackPressed(item);
        }
    }

    // 实体按键的返回键
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {//需要去掉再次返回的空白页面
            String url = webView.getUrl();
            // This uses the same rule as the toolbar handler, for the hardware back key.
            if(url.equals(UrlConstant.getServerUrl()) || url.equals(UrlConstant.getServerUrl() + "/") || url.equals("about:blank")){
                super.onBackPressed();
                return;
            }
            shouldReloadHome = true;
            webView.goBack() ;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The WebView is stopped and destroyed before super.onDestroy, and the field is nulled
            // so it is not used afterwards.
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
