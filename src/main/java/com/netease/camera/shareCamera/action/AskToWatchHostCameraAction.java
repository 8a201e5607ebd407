/*
 * Sends one POST that asks to watch a host's camera, and passes the result to a listener the
 * caller supplies. The constructor gets a Context from CamApplication.Instance(). Each
 * requestShareInvite call builds a FastJsonRequest whose body holds userName, an optional
 * phoneArea and deviceId, then tags it and adds it to the queue from RequestQueueManager.
 * cancelAllRequest later drops any request still queued under that tag.
 */
package com.netease.camera.shareCamera.action;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.datainfo.DefaultData;
import com.netease.camera.global.http.volley.FastJsonRequest;
import com.netease.camera.global.http.volley.RequestQueueManager;
import com.netease.camera.global.interfaces.CommonResponseListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 这个类用来请求观看主人的摄像机
 */
public class AskToWatchHostCameraAction {

    /**
     * The tag is static, so it is shared by every instance: cancelling from one instance also
     * removes requests that another instance added with this tag.
     */
    private static final String ASK_TO_WATCH_HOST_CAMERA_ACTION_TAG = "AskToWatchHostCameraActionTag";

    private Context mContext;

    public AskToWatchHostCameraAction() {
        mContext = CamApplication.Instance();
    }

    public void cancelAllRequest() {
        RequestQueueManager.getRequestQueue(mContext).cancelAll(ASK_TO_WATCH_HOST_CAMERA_ACTION_TAG);
    }

    public void requestShareInvite(final String userName, final String phoneArea, final String deviceId, final CommonResponseListener<DefaultData> listener) {
        RequestQueue queue = RequestQueueManager.getRequestQueue(mContext);
        FastJsonRequest<DefaultData> request = new FastJsonRequest<>(Request.Method.POST
                , "/yiXinApp/share/askForWatchCamera", DefaultData.class
                , null, new Response.Listener<DefaultData>() {
            @Override
            public void onResponse(DefaultData data) {
                // A null listener is allowed: the request is still sent, and its result is thrown
                // away.
                if (listener != null) {
                    listener.onSuccessListener(data);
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
        final Map<String, String> params = new HashMap<>();
        params.put("userName", userName);
        // A null phoneArea is left out of the map rather than stored as a null entry.
        if (phoneArea != null)
            params.put("phoneArea", phoneArea);
        params.put("deviceId", deviceId);
        request.setBody(params);
        // The tag must be set before queue.add, or cancelAllRequest cannot reach this request.
        request.setTag(ASK_TO_WATCH_HOST_CAMERA_ACTION_TAG);

        queue.add(request);
    }

}
