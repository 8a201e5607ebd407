/*
 * Sends the login request as a JSON body built from the user name, the encrypted password, the
 * client nonce, the login token and the auto-login flag. Success and failure go straight to the
 * caller's listener. The latest request is kept so it can be cancelled or its start time read.
 */
package com.netease.camera.loginRegister.action;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.http.volley.FastJsonRequest;
import com.netease.camera.global.http.volley.RequestQueueManager;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.loginRegister.datainfo.LoginData;

public class LoginAction {
    private Context mContext;
    /**
     * Latest request sent; earlier ones stay queued, and only this one is reachable through cancel
     * or getStartTime.
     */
    private FastJsonRequest<LoginData> mRequest;

    public LoginAction() {
        mContext = CamApplication.Instance();

    }

    /**
     * Returns 0 when nothing has been sent or after cancel cleared the request.
     */
    public long getStartTime() {
        return mRequest != null ? mRequest.getStartTime() : 0;
    }

    public void cancel() {
        if (mRequest != null) {
            mRequest.cancel();
            mRequest = null;
        }
    }

    /**
     * username_ is sent as phoneArea only when it is non-null, while every other value is put even
     * if null.
     */
    public void requestLoginData(String userName, String username_, String userPwd, String nsLoginCNonce, String nsLoginToken, boolean isImmediatelyLogin, final CommonResponseListener<LoginData> responseListener) {
        RequestQueue requestQueue = RequestQueueManager.getRequestQueue(mContext);
        FastJsonRequest<LoginData> request = new FastJsonRequest<>(
                Request.Method.POST, "/yiXinApp/user/login",
                LoginData.class, null, new Response.Listener<LoginData>() {
            @Override
            public void onResponse(LoginData loginData) {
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


        JSONObject jsonObject = new JSONObject();
        jsonObject.put("userName", userName);
        jsonObject.put("userPass", userPwd);
        if (username_ != null) {
            jsonObject.put("phoneArea", username_);
        }
        jsonObject.put("clientNonce", nsLoginCNonce);
        jsonObject.put("loginToken", nsLoginToken);
        jsonObject.put("isAuto", isImmediatelyLogin);


        // The JSON text becomes the raw body; getBytes() with no argument uses the platform's
        // default charset.
        String body = JSON.toJSONString(jsonObject);

        request.setBody(body.getBytes());
        request.setNeedOpenId(false);
        mRequest = request;
        requestQueue.add(request);
    }


}
