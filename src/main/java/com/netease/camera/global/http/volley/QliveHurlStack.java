/*
 * HurlStack that switches off redirect following on each connection it creates. A 3xx response
 * therefore reaches Volley as it is, instead of being followed.
 */
package com.netease.camera.global.http.volley;

import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 请求队列用的 HurlStack：不自动跟随重定向，301/302 交给 BasicNetwork 变成 RedirectError，
 * 调用者可以从 networkResponse 读到 Location。
 */
public class QliveHurlStack extends HurlStack {

    public QliveHurlStack() {
        super();
    }

    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection connection = super.createConnection(url);
        // This is a per-connection setting; the global HttpURLConnection default is left alone.
        connection.setInstanceFollowRedirects(false);
        return connection;
    }
}
