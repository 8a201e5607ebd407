/*
 * Posts a paged name search and hands the reply or error to the caller's listener, which may be
 * null. Every request carries one fixed string tag, so cancelAllRequest drops all pending searches
 * sent from any instance of this class.
 */
package com.netease.camera.homePage.action;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.http.volley.FastJsonRequest;
import com.netease.camera.global.http.volley.RequestQueueManager;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.homePage.datainfo.PrivateCameraSearchData;

/**
 * Searches the user's own and shared cameras by name, one page at a time.
 */
public class PrivateCameraSearchAction {

    public static final String PRIVATE_CAMERA_SEARCH_ACTION_TAG = "PRIVATE_CAMERA_SEARCH_ACTION_TAG";

    private Context mContext;

    public PrivateCameraSearchAction() {
        mContext = CamApplication.Instance();
    }

    public void cancelAllRequest() {
        // The queue is looked up again on each call from the context stored in the constructor.
        RequestQueueManager.getRequestQueue(mContext).cancelAll(PRIVATE_CAMERA_SEARCH_ACTION_TAG);
    }

    public void searchOwnerCameras(String keyword, int limit, int offset, final CommonResponseListener<PrivateCameraSearchData> listener) {
        RequestQueue requestQueue = RequestQueueManager.getRequestQueue(mContext);
        // Always a POST; the body set below is the only place the keyword, page size and offset
        // travel.
        FastJsonRequest<PrivateCameraSearchData> request = new FastJsonRequest<PrivateCameraSearchData>(
                Request.Method.POST,
                "/yiXinApp/device/searchOwnerCameras",
                PrivateCameraSearchData.class,
                null,
                new Response.Listener<PrivateCameraSearchData>() {
                    @Override
                    public void onResponse(PrivateCameraSearchData response) {
                        if (listener != null) {
                            listener.onSuccessListener(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listener != null) {
                            listener.onFailedListener(error);
                        }
                    }
                });

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("keyword", keyword);
        jsonObject.put("limit", limit);
        jsonObject.put("offset", offset);
        // The body is JSON with the keys keyword, limit and offset, and getBytes uses the platform
        // default charset. By fastjson's default, a null keyword is left out of the JSON text.
        request.setBody(jsonObject.toJSONString().getBytes());
        // Tagged before add, so a later cancelAllRequest can reach it as soon as it is queued.
        request.setTag(PRIVATE_CAMERA_SEARCH_ACTION_TAG);
        requestQueue.add(request);
    }
}
