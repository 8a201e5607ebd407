/*
 * Drives the two server calls of a password reset. requestGetAuth asks checkPassCanReset whether
 * the account may be reset, sending the user name, verify code, language and phone area plus any
 * stored image-verify-code cookie. requestResetPassword then sends the new password with the
 * client nonce and login token to resetUserPass. Each call has its own field and cancel method, so
 * cancelling one leaves the other running.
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
import com.netease.camera.global.preference.CommonPrefeHelper;
import com.netease.camera.global.util.LanguageUtil;

import java.util.HashMap;
import java.util.Map;

public class ResetPasswordAction {
    /**
     * Pending resetUserPass request; set by requestResetPassword and cleared by
     * cancelResetPasswordRequest.
     */
    private FastJsonRequest<DefaultData> mResetPasswordRequest;
    /**
     * Pending checkPassCanReset request; set by requestGetAuth and cleared by
     * cancelGetAuthRequest.
     */
    private FastJsonRequest<DefaultData> mGetAuthRequest;

    public void cancelGetAuthRequest() {
        if (mGetAuthRequest != null) {
            mGetAuthRequest.cancel();
            mGetAuthRequest = null;
        }
    }

    public void cancelResetPasswordRequest() {
        if (mResetPasswordRequest != null) {
            mResetPasswordRequest.cancel();
            mResetPasswordRequest = null;
        }
    }

    /**
     * checkCode is always put, even when null, while countryPhoneCode is sent only when non-null.
     */
    public void requestGetAuth(String userName, String checkCode, String countryPhoneCode, final CommonResponseListener<DefaultData> responseListener) {
        RequestQueue requestQueue = RequestQueueManager.getRequestQueue(CamApplication.Instance());
        FastJsonRequest<DefaultData> request = new FastJsonRequest<>(
                Request.Method.POST, "/yiXinApp/user/checkPassCanReset",
                DefaultData.class, null, new Response.Listener<DefaultData>() {
            @Override
            public void onResponse(DefaultData loginData) {
                if (responseListener != null) {
                    responseListener.onSuccessListener(loginData);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (responseListener != null) {
                    responseListener.onFailedListener(volleyError);
                }
            }
        });
        // These entries are the request body, passed through setBody; the real HTTP header is
        // added separately below.
        Map<String, String> headers = new HashMap<>();
        headers.put("userName", userName);
        headers.put("verifyCode", checkCode);
        headers.put("language", LanguageUtil.getLanguage());
        if (countryPhoneCode != null) {
            headers.put("phoneArea", countryPhoneCode);
        }
        request.setBody(headers);

        // The image verify code cookie is sent once and then cleared
        String cookie = CommonPrefeHelper.getImageVerifyCodeCookie(CamApplication.Instance());
        // With no stored cookie the request goes out without a Cookie header.
        if (cookie != null) {
            Map<String, String> headersExt = new HashMap<>();
            headersExt.put("Cookie", cookie);
            request.addHeaders(headersExt);
            // Clearing right after attaching means a second requestGetAuth without a newly stored
            // cookie sends none.
            CommonPrefeHelper.putImageVerifyCodeCookie(CamApplication.Instance(), null);
        }

        request.setNeedOpenId(false);
        // Replaces the stored reference without cancelling an earlier pending request.
        mGetAuthRequest = request;
        requestQueue.add(request);
    }

    /**
     * Every value, countryPhoneCode included, is put into the body even when null.
     */
    public void requestResetPassword(String userName, String countryPhoneCode, String newPassword, String cNonce, String loginToken, final CommonResponseListener<DefaultData> responseListener) {
        RequestQueue requestQueue = RequestQueueManager.getRequestQueue(CamApplication.Instance());
        FastJsonRequest<DefaultData> request = new FastJsonRequest<>(
                Request.Method.POST, "/yiXinApp/user/resetUserPass",
                DefaultData.class, null, new Response.Listener<DefaultData>() {
            @Override
            public void onResponse(DefaultData loginData) {
                if (responseListener != null) {
                    responseListener.onSuccessListener(loginData);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (responseListener != null) {
                    responseListener.onFailedListener(volleyError);
                }
            }
        });
        Map<String, String> headers = new HashMap<>();
        headers.put("loginToken", loginToken);
        headers.put("userName", userName);
        headers.put("phoneArea", countryPhoneCode);
        headers.put("userPass", newPassword);
        headers.put("clientNonce", cNonce);
        headers.put("language", LanguageUtil.getLanguage());

        request.setBody(headers);
        request.setNeedOpenId(false);
        mResetPasswordRequest = request;
        requestQueue.add(request);
    }

}
