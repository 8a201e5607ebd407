/*
 * Asks the server whether the current user can watch live video without using mobile data.
 * checkUserCanFree sends a GET request with fastjson class conversion turned off and an Accept
 * header of text/html, so the reply is not treated as JSON. The listener is typed for
 * NetworkResponse. The request carries a tag, so cancelAllRequest can cancel it.
 */
package com.netease.camera.systemSetting.action;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.http.volley.FastJsonRequest;
import com.netease.camera.global.http.volley.RequestQueueManager;
import com.netease.camera.global.interfaces.CommonResponseListener;

public class TelecomFree3GAction {
    private Context mContext;

    /**
     * Shared by checkUserCanFree and cancelAllRequest, so both must use this same constant.
     */
    private static final String TELECOM_FREE_3G_ACTION_TAG = "TelecomFree3GActionTag";

    public TelecomFree3GAction() {
        mContext = CamApplication.Instance();
    }

    /**
     * 取消所有请求
     */
    public void cancelAllRequest() {
        RequestQueue mRequest = RequestQueueManager.getRequestQueue(mContext);
        mRequest.cancelAll(TELECOM_FREE_3G_ACTION_TAG);
    }

    /**
     * 检查用户是否可以免流量看直播的接口
     */
    public void checkUserCanFree(final CommonResponseListener<NetworkResponse> listener) {
        RequestQueue mRequestQueue = RequestQueueManager.getRequestQueue(mContext);
        // The target class is NetworkResponse, not a data bean, to match the conversion flag being
        // turned off below.
        FastJsonRequest<NetworkResponse> req = new FastJsonRequest<>(Request.Method.GET, "/yiXinApp/user/checkUserCanFree", NetworkResponse.class, null,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        if (listener != null) {
                            listener.onSuccessListener(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onFailedListener(error);
                }
            }
        });
        // This must be set before the request is queued, or it would be treated as one that needs
        // fastjson conversion into the target class.
        req.setNeedClassConvertByFastjson(false);
        try {
            // 以非 json 形式接收响应
            req.getHeaders().put("Accept", "text/html");
        } catch (AuthFailureError authFailureError) {
            // getHeaders declares the checked AuthFailureError. If it is thrown, the trace is
            // printed and the request is still tagged and queued without the header.
            authFailureError.printStackTrace();
        }
        // Without this tag, cancelAllRequest would not reach this request.
        req.setTag(TELECOM_FREE_3G_ACTION_TAG);
        mRequestQueue.add(req);
    }
}
