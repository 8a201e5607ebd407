/*
 * Shows a notification message in a WebView. When the intent carries a "pushContent" JSON string,
 * it is parsed and the wap URL inside it is loaded, and later intents do the same through
 * onNewIntent. Without that extra the right toolbar text becomes delete and no page is loaded.
 */
package com.netease.camera.accountCenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.netease.camera.R;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.pushNotification.datainfo.PushNotificationData;

public class OliveMessageDetailActivity extends BaseActivity {

    private WebView contentWebView;//公告详细内容

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_olive_message_detail);
        enableCustomToolbar();
        Intent intent = getIntent();
        String pushContent = intent.getStringExtra("pushContent");
        setCustomTitleText(R.string.message_olivecamTitle);
        setCustomLeftText(R.string.cancel);

        contentWebView = (WebView) findViewById(R.id.oliveMessage_content_webView);
        // With a WebViewClient set, links open inside this WebView instead of being handed to
        // another app.
        contentWebView.setWebViewClient(new WebViewClient());

        if (pushContent == null) {
            //表示不是通过忆橄榄推送点击进入详细页面；有可能是我的消息点击详情进入
            setCustomRightText(R.string.delete);
        } else {
            loadMessageContent(pushContent);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String pushContent = intent.getStringExtra("pushContent");
        // Intents without "pushContent" keep the page that is already loaded.
        if (pushContent != null) {
            loadMessageContent(pushContent);
        }
    }


    /**
     * 加载推送内容
     */
    public void loadMessageContent(String pushContent) {
        // 获取WAP地址
        PushNotificationData.ContentData contentData = JSON.parseObject(pushContent,
                PushNotificationData.ContentData.class);
        contentWebView.loadUrl(contentData.getWapUrl());

    }


    @Override
    protected void onCustomLeftClicked(View v) {
        finish();
    }

    @Override
    protected void onCustomRightClicked(View v) {
        // The delete action only closes the screen; nothing is removed here.
        finish();
    }


}
