/*
 * Sends one batch share invitation for a device to several users in a single POST.
 * requestShareInvite turns the given ShareCamUserInfoData list into a list of their uids, puts
 * that list with deviceId into a fastjson JSONObject, and sets the serialized bytes as the body.
 * The other actions pass a parameter map instead. The outcome goes to the listener, and
 * cancelAllRequest drops queued invites by tag.
 */
package com.netease.camera.shareCamera.action;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.datainfo.DefaultData;
import com.netease.camera.global.http.volley.FastJsonRequest;
import com.netease.camera.global.http.volley.RequestQueueManager;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.shareCamera.datainfo.ShareCamUserInfoData;

import java.util.ArrayList;
import java.util.List;

public class ShareCameraInviteAction {

    /**
     * The tag is static and public, so a cancel made from any instance or class by this string
     * reaches every queued invite.
     */
    public static final String SHARE_CAMERA_INVITE_ACTION_TAG = "shareCameraInviteActionTag";

    private Context mContext;

    public ShareCameraInviteAction() {
        mContext = CamApplication.Instance();
    }

    public void cancelAllRequest() {
        RequestQueueManager.getRequestQueue(mContext).cancelAll(SHARE_CAMERA_INVITE_ACTION_TAG);
    }


    public void requestShareInvite(final String deviceId, final List<ShareCamUserInfoData> data, final CommonResponseListener<DefaultData> listener) {
        RequestQueue queue = RequestQueueManager.getRequestQueue(mContext);
        FastJsonRequest<DefaultData> request = new FastJsonRequest<>(Request.Method.POST
                , "/yiXinApp/share/yiXinShareInvite", DefaultData.class
                , null, new Response.Listener<DefaultData>() {
            @Override
            public void onResponse(DefaultData data) {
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
        // The body carries only deviceId and shareList; there is no userName or phoneArea, unlike
        // the map-based requests.
        JSONObject json = new JSONObject();
        json.put("deviceId",deviceId);
        List<String> shareUidList = new ArrayList<>();
        // Only each user's uid is sent, and every other field is dropped. List order and
        // duplicates are kept as given, so two entries with the same uid send that uid twice. An
        // empty list still sends a request with an empty shareList.
        for (ShareCamUserInfoData temp : data){
            shareUidList.add(temp.getUid());
        }
        json.put("shareList",shareUidList);
        // getBytes() without an argument uses the platform's default charset, which is UTF-8 on
        // Android.
        request.setBody(json.toJSONString().getBytes());
        request.setTag(SHARE_CAMERA_INVITE_ACTION_TAG);

        queue.add(request);
    }
}
