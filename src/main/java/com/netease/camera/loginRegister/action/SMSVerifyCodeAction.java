/*
 * Asks the server to send an SMS verification code to the given user name and phone area, passing
 * the UI language along. The result or Volley error goes to the caller's listener; the request is
 * not kept, so it cannot be cancelled.
 */
package com.netease.camera.loginRegister.action;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.datainfo.DefaultData;
import com.netease.camera.global.http.volley.FastJsonRequest;
import com.netease.camera.global.http.volley.RequestQueueManager;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.util.LanguageUtil;

import java.util.HashMap;
import java.util.Map;

public class SMSVerifyCodeAction {
    /**
     * Each call queues a new request; earlier ones are not cancelled, so repeated taps each reach
     * the server.
     */
    public void requestSMSVerifyCode(String userName, String countryPhoneCode, final CommonResponseListener<DefaultData> verifyCodeListener) {
        RequestQueue requestQueue = RequestQueueManager.getRequestQueue(CamApplication.Instance());
        FastJsonRequest<DefaultData> request = new FastJsonRequest<>(
                Request.Method.POST, "/yiXinApp/user/sendVerifyCode",
                DefaultData.class, null, new Response.Listener<DefaultData>() {
            @Override
            public void onResponse(DefaultData loginData) {
                if (verifyCodeListener != null) {
                    verifyCodeListener.onSuccessListener(loginData);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (verifyCodeListener != null) {
                    verifyCodeListener.onFailedListener(volleyError);
                }
            }
        });
        Map<String, String> headers = new HashMap<>();
        headers.put("userName", userName);
        headers.put("language", LanguageUtil.getLanguage());
        // phoneArea is put even when countryPhoneCode is null, unlike the optional handling in the
        // user name check.
        headers.put("phoneArea", countryPhoneCode);
        request.setBody(headers);

        // This request has no setNeedOpenId call, unlike the login, register and reset ones, so
        // FastJsonRequest's default for that flag applies.
        requestQueue.add(request);
    }
}
