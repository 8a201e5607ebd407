/*
 * Shows HTML text passed in from ReportActivity in a WebView, using the encoding passed along with
 * it. launchActivity puts both into the intent, onCreate reads them, and initView loads the HTML.
 */
package com.netease.camera.deviceSetting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.camera.R;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.constant.UrlConstant;

public class ReportShowActivity extends BaseActivity {
    private static final String K_HTML_CONTENT = "htmlContent";
    private static final String K_HTML_ENCODING = "encoding";

    private String mHtmlContentStr;
    private String mEncodingStr;
    private WebView mWebView;

    public static void launchActivity(Context context, String htmlContent, String charset) {
        Intent intent = new Intent(context, ReportShowActivity.class);
        intent.putExtra(K_HTML_CONTENT, htmlContent);
        intent.putExtra(K_HTML_ENCODING, charset);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_telecom_free_3g);

        setToolbarTitle(R.string.report_title);

        mHtmlContentStr = getIntent().getStringExtra(K_HTML_CONTENT);
        mEncodingStr = getIntent().getStringExtra(K_HTML_ENCODING);

        initView();
    }


    private void initView(){
        mWebView = (WebView) findViewById(R.id.telecom_free_3g_webview);
        // Lets scripts in the report page run.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient(){});
        // With a WebViewClient set, links clicked in the page load inside this WebView. The
        // override keeps the default result.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        // The server URL serves as base URL, so relative links and resources in the HTML resolve
        // against it; no history URL is given.
        mWebView.loadDataWithBaseURL(UrlConstant.getServerUrl(), mHtmlContentStr, "text/html", mEncodingStr, null);
    }
}
