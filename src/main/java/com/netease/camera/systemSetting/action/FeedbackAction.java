/*
 * Sends user feedback text to the server with device details attached. sendFeedback gathers the
 * Android version, device name and app version, using localized placeholder strings when the first
 * two are null. It then queues a tagged POST request, and cancelAllRequest can drop it by that
 * tag. The pending request is kept in a field until one of its callbacks runs.
 */
package com.netease.camera.systemSetting.action;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.netease.camera.R;
import com.netease.camera.deviceSetting.datainfo.SimpleResponseData;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.http.volley.FastJsonRequest;
import com.netease.camera.global.http.volley.RequestQueueManager;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.util.AppContextUtil;
import com.netease.camera.global.util.DeviceUtil;
import com.netease.camera.global.util.InstallUtil;

import java.util.HashMap;
import java.util.Map;

public class FeedbackAction {
    /**
     * This shared tag is what lets cancelAllRequest find the feedback requests in the queue.
     */
    private static final String FEEDBACK_TAG = "feedBackTag";
    /**
     * Holds only the most recent request, so a second sendFeedback call overwrites the reference
     * to the first.
     */
    private FastJsonRequest<SimpleResponseData> mFeedbackSendRequest = null;

    private Context mContext;

    public FeedbackAction() {
        mContext = CamApplication.Instance();
    }

    /**
     * 取消所有请求
     */
    public void cancelAllRequest() {
        // Cancels every request carrying FEEDBACK_TAG in that queue, not only the one held in
        // mFeedbackSendRequest.
        RequestQueue mRequest = RequestQueueManager.getRequestQueue(mContext);
        mRequest.cancelAll(FEEDBACK_TAG);
    }


    public void sendFeedback(String content, final CommonResponseListener cb) {
        RequestQueue mRequestQueue = RequestQueueManager.getRequestQueue(CamApplication.Instance().getApplicationContext());

        Map<String, String> params = new HashMap<>();
        params.put("content", content);

        String osInfo = DeviceUtil.getAndroidVersion();
        String phoneType = DeviceUtil.getDeviceName();

        // When the version lookup returns null, a localized "failed" message is sent instead, so
        // the osInfo key is always present. phoneType below follows the same pattern.
        if (osInfo != null) {
            params.put("osInfo", osInfo);
        } else {
            params.put("osInfo", mContext.getString(R.string.get_os_failed));
        }

        if (phoneType != null) {
            params.put("phoneType", phoneType);
        } else {
            params.put("phoneType", mContext.getString(R.string.get_brand_failed));
        }

        params.put("appVersion", InstallUtil.getVersionName(AppContextUtil.getContext()));

        // Unlike the version check, the params map is passed straight to the constructor instead
        // of through setBody.
        mFeedbackSendRequest = new FastJsonRequest<>(Request.Method.POST, "/yiXinApp/user/feedback", SimpleResponseData.class, params,
                new Response.Listener<SimpleResponseData>() {
                    @Override
                    public void onResponse(SimpleResponseData response) {
                        if (cb != null) {
                            cb.onSuccessListener(response);
                        }
                        // On success the field is cleared after the callback, but on error it is
                        // cleared first, so a callback that calls sendFeedback again keeps its new
                        // request in the error case only.
                        mFeedbackSendRequest = null;
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mFeedbackSendRequest = null;
                if (cb != null) {
                    cb.onFailedListener(error);
                }
            }
        });
        // The tag must be set before the request is added, so that cancelAllRequest can match it.
        mFeedbackSendRequest.setTag(FEEDBACK_TAG);
        mRequestQueue.add(mFeedbackSendRequest);
    }

}
