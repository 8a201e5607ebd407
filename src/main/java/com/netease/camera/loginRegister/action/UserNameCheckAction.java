/*
 * Asks the server whether a user name is valid or available, sending the name and an optional
 * phone area, and passes the parsed CheckUserNameData or the Volley error to the caller's
 * listener. The latest request is kept so cancel can stop it before a stale answer reaches the
 * caller.
 */
package com.netease.camera.loginRegister.action;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.http.volley.FastJsonRequest;
import com.netease.camera.global.http.volley.RequestQueueManager;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.loginRegister.datainfo.CheckUserNameData;

import java.util.HashMap;
import java.util.Map;

public class UserNameCheckAction {

    /**
     * Latest request; a new check replaces it without cancelling the previous one, so call cancel
     * first to keep an older answer from arriving.
     */
    private FastJsonRequest<CheckUserNameData> mRequest;

    /**
     * Clearing the field makes a second cancel a no-op.
     */
    public void cancel() {
        if (mRequest != null) {
            mRequest.cancel();
            mRequest = null;
        }
    }


    public void requestUserNameCheck(String userName, String userNamePrefix, final CommonResponseListener<CheckUserNameData> usernameCheckListener) {
        RequestQueue requestQueue = RequestQueueManager.getRequestQueue(CamApplication.Instance());
        FastJsonRequest<CheckUserNameData> request = new FastJsonRequest<>(
                Request.Method.POST, "/yiXinApp/user/yiXinValid",
                CheckUserNameData.class, null, new Response.Listener<CheckUserNameData>() {
            @Override
            public void onResponse(CheckUserNameData loginData) {
                if (usernameCheckListener != null) {
                    usernameCheckListener.onSuccessListener(loginData);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (usernameCheckListener != null) {
                    usernameCheckListener.onFailedListener(volleyError);
                }
            }
        });
        Map<String, String> headers = new HashMap<>();
        headers.put("userName", userName);
        // phoneArea is sent only when a prefix is given; without one the server gets the bare user
        // name.
        if (userNamePrefix != null) {
            headers.put("phoneArea", userNamePrefix);
        }
        // The map is the request body, not HTTP headers, even though it is named headers.
        request.setBody(headers);
        mRequest = request;
        requestQueue.add(request);
    }
}
