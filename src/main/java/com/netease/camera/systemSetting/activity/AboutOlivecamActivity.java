/*
 * Builds the about page: a version label, a logo that opens the install-info screen after enough
 * taps, and an agreement row that shows an embedded WebView over the page. The WebView starts
 * invisible, and both back paths hide it before leaving, so the page acts as two levels. The tap
 * counter lives in clickCount and is cleared in onPause.
 */
package com.netease.camera.systemSetting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.camera.R;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.util.InstallUtil;

/**关于Olivecam页面
 */
public class AboutOlivecamActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout usageAgreementLayout;
    private RelativeLayout legalInformationLayout;

    private TextView versionTextView;

    private ImageView logoImageView;

    private WebView webView;

    /**
     * Counts logo taps since the page last resumed.
     */
    private int clickCount = 0;

    private String apkinfoUrl = "http://service.example/src/html/serviceagreement.html";

    public static void start(Context context) {
        Intent intent = new Intent(context, AboutOlivecamActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_aboutolivecam);
        setToolbarTitle(R.string.personalcenter_aboutolive);

        initViews();

    }

    private void initViews(){
        usageAgreementLayout = (RelativeLayout) findViewById(R.id.aboutolivecam_usage_agreement_layout);
        legalInformationLayout = (RelativeLayout) findViewById(R.id.aboutolivecam_legal_information_layout);
        versionTextView = (TextView) findViewById(R.id.aboutolivecam_verson_textview);
        logoImageView = (ImageView) findViewById(R.id.aboutolivecam_logo_imageview);
        webView = (WebView) findViewById(R.id.aboutolivecam_webview);

        // Stays hidden until the agreement row is tapped. Both back handlers test this visibility.
        webView.setVisibility(View.INVISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        // Loading the URL in the same view and returning true keeps followed links inside this
        // WebView instead of handing them to another app.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // The label is the localized version word, then " V", then the installed version name. For
        // a version name of 1.2.0 it ends in " V1.2.0".
        versionTextView.setText(getResources().getString(R.string.personalcenter_version) + " V" + InstallUtil.getVersionName(this));

        legalInformationLayout.setOnClickListener(this);
        usageAgreementLayout.setOnClickListener(this);
        logoImageView.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        if(webView.getVisibility()==View.VISIBLE){
            webView.setVisibility(View.INVISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onBackPressed(MenuItem item) {
        if(webView.getVisibility()==View.VISIBLE){
            webView.setVisibility(View.INVISIBLE);
        } else {
            super.onBackPressed(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Because the count is cleared here, the taps must all happen within one visit.
        clickCount = 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.aboutolivecam_logo_imageview:
                clickCount++;
                // The fifth tap opens the install-info screen. Starting that screen pauses this
                // page, so onPause sets the count back to 0.
                if(clickCount>=5){
                    AboutAPKInfoActivity.start(AboutOlivecamActivity.this);
                }
                break;
            case R.id.aboutolivecam_usage_agreement_layout:
                // The WebView is made visible before loading so the agreement renders in place.
                // Back hides it again.
                webView.setVisibility(View.VISIBLE);
                webView.loadUrl(apkinfoUrl);
                break;
        }
    }
}
