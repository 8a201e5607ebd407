/*
 * Asks the server where a Base64 link points by sending it as the url query parameter of a GET,
 * then reports the outcome to the listener. The parameter is URL-encoded first, because Base64
 * text can contain '+', '/' and '=', which have special meaning in a query string. The request is
 * sent without an open id, matching its use before login.
 */
package com.netease.camera.global.actions;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.netease.camera.global.datainfo.DefaultData;
import com.netease.camera.global.http.volley.FastJsonRequest;
import com.netease.camera.global.http.volley.RequestQueueManager;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.util.AppContextUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 不需要登录的跳转地址查询：把 Base64 编码的链接交给服务器，服务器回 301，Location 是要打开的地址
 * （QliveHurlStack 不跟随重定向，301 作为 RedirectError 交给 onFailedListener，调用者从 networkResponse 读 Location）。
 */
public class NonLoginRedirectAction {
    private static final String URL_REDIRECT = "/yiXinApp/system/redirect";

    public NonLoginRedirectAction() {
    }

    public void getRedirectUrl(String base64Url, final CommonResponseListener<DefaultData> listener) {
        String encoded;
        try {
            // For example, "a+b/c=" becomes "a%2Bb%2Fc%3D", so the server receives the Base64 text
            // unchanged.
            encoded = URLEncoder.encode(base64Url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this fallback to the raw text is not expected
            // to run.
            encoded = base64Url;
        }
        RequestQueue queue = RequestQueueManager.getRequestQueue(AppContextUtil.getContext());
        FastJsonRequest<DefaultData> request = new FastJsonRequest<DefaultData>(Method.GET,
                URL_REDIRECT + "?url=" + encoded, DefaultData.class, null,
                new Response.Listener<DefaultData>() {
                    @Override
                    public void onResponse(DefaultData response) {
                        if (listener != null) {
                            listener.onSuccessListener(response);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listener != null) {
                            // The VolleyError passed here is where the caller finds the redirect
                            // response and its Location header.
                            listener.onFailedListener(error);
                        }
                    }
                });
        request.setNeedOpenId(false);
        queue.add(request);
    }
}
