/*
 * Registers a user by POSTing the user name, encrypted password, optional SMS verify code and
 * phone area, client nonce, login token and UI language. The listener is held in a field, not
 * passed per call, so addResponseListener should be called before the response can arrive.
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

public class RegisterAction {
    private FastJsonRequest<DefaultData> mRequest;
    /**
     * Read only when the response arrives, so a listener set after sending still gets the result,
     * and replacing it redirects pending results.
     */
    private CommonResponseListener<DefaultData> mRegisterListener;

    public RegisterAction() {

    }

    public void addResponseListener(CommonResponseListener<DefaultData> registerListener) {
        this.mRegisterListener = registerListener;
    }

    public void cancel() {
        if (mRequest != null) {
            mRequest.cancel();
            mRequest = null;
        }
    }


    /**
     * checkCode and countryPhoneCode may be null and are then left out; the other values are put
     * even when null.
     */
    public void requestRegisterData(String userName, String countryPhoneCode, String userPwd, String checkCode, String nsLoginCNonce, String nsLoginToken) {
        RequestQueue requestQueue = RequestQueueManager.getRequestQueue(CamApplication.Instance());
        FastJsonRequest<DefaultData> request = new FastJsonRequest<>(
                Request.Method.POST, "/yiXinApp/user/register",
                DefaultData.class, null, new Response.Listener<DefaultData>() {
            @Override
            public void onResponse(DefaultData loginData) {
                if (mRegisterListener != null) {
                    mRegisterListener.onSuccessListener(loginData);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (mRegisterListener != null) {
                    mRegisterListener.onFailedListener(volleyError);
                }
            }
        });


        // Despite the name, this map is handed to setBody, so its entries go out as the request
        // body rather than as HTTP headers.
        Map<String, String> headers = new HashMap<>();
        headers.put("userName", userName);
        headers.put("userPass", userPwd);
        if (checkCode != null) {
            headers.put("verifyCode", checkCode);
        }
        if (countryPhoneCode != null) {
            headers.put("phoneArea", countryPhoneCode);
        }
        headers.put("clientNonce", nsLoginCNonce);
        headers.put("language", LanguageUtil.getLanguage());
        headers.put("loginToken", nsLoginToken);

        request.setBody(headers);
        request.setNeedOpenId(false);
        // Only the latest request is kept for cancel; an earlier one still pending is not
        // cancelled here.
        mRequest = request;
        requestQueue.add(request);
    }
}
