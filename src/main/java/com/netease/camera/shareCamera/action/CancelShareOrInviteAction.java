/*
 * Cancels a pending share invitation or an existing share for one device through a single POST to
 * the inviteCancel endpoint. Each call builds a request from userName, an optional phoneArea,
 * deviceId and inviteUid, then tags it with the class's public tag and queues it. The result goes
 * to the listener's success or failure callback. cancelAllRequest drops queued requests that carry
 * that tag.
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
 * 这个类实现取消邀请或者取消共享
 */
public class CancelShareOrInviteAction {

    /**
     * The tag is public and static, so code outside this class can also cancel these requests by
     * the same string.
     */
    public static final String CANCEL_SHARE_OR_INVITE_ACTION_TAG = "cancelShareOrInviteActionTag";

    private Context mContext;

    public CancelShareOrInviteAction() {
        mContext = CamApplication.Instance();
    }

    public void cancelAllRequest() {
        RequestQueueManager.getRequestQueue(mContext).cancelAll(
                CANCEL_SHARE_OR_INVITE_ACTION_TAG);
    }

    public void requestCancelShareOrInvite(final String userName, final String phoneArea, final String deviceId,
                                           final String inviteUid, final CommonResponseListener<DefaultData> listener) {
        RequestQueue queue = RequestQueueManager.getRequestQueue(mContext);
        FastJsonRequest<DefaultData> request = new FastJsonRequest<>(Request.Method.POST
                , "/yiXinApp/share/inviteCancel", DefaultData.class
                , null, new Response.Listener<DefaultData>() {
            @Override
            public void onResponse(DefaultData data) {
                // Both callbacks check the listener first, so passing null sends the request
                // without reporting anything back.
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
        // Only phoneArea is optional. userName, deviceId and inviteUid are put into the map even
        // when they are null.
        if (phoneArea != null) {
            params.put("phoneArea", phoneArea);
        }
        params.put("deviceId", deviceId);
        params.put("inviteUid", inviteUid);
        request.setBody(params);
        // Tagging happens before queue.add so that cancelAllRequest can find this request while it
        // is pending.
        request.setTag(CANCEL_SHARE_OR_INVITE_ACTION_TAG);
        queue.add(request);
    }
}
