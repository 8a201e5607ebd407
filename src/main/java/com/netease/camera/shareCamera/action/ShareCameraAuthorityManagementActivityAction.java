/*
 * Reads and writes a shared user's permission settings on one device through two POST calls that
 * share one tag. requestShareCamAuthoritySettingsDownload fetches the current settings for an
 * invited uid as ShareCamAuthoritySettingsDownloadData. requestShareCamAuthoritySettingsUpload
 * sends one permission change, made of powerType and setOpen for a target user, and is answered
 * with DefaultData. Because both calls use the same tag, cancelAllRequest drops pending uploads
 * and downloads together.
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
import com.netease.camera.shareCamera.datainfo.ShareCamAuthoritySettingsDownloadData;

import java.util.HashMap;
import java.util.Map;

/**
 * 这个类主要是与权限管理界面的接口对接
 */
public class ShareCameraAuthorityManagementActivityAction {

    /**
     * One tag covers both endpoints, so cancelling cannot target only the upload or only the
     * download.
     */
    public static final String SHARE_CAMERA_AUTHORITY_MANAGEMENT_ACTIVITY_ACTION_TAG = "shareCameraAuthorityManagementActivityActionTag";

    private Context mContext;

    public ShareCameraAuthorityManagementActivityAction() {
        mContext = CamApplication.Instance();
    }

    public void cancelAllRequest() {
        RequestQueueManager.getRequestQueue(mContext).cancelAll(SHARE_CAMERA_AUTHORITY_MANAGEMENT_ACTIVITY_ACTION_TAG);
    }

    /**
     * 上传新的权限设置信息
     */
    public void requestShareCamAuthoritySettingsUpload (final String userName, final String phoneArea, final String deviceId,
                                                        final int powerType, final int setOpen, final String targetUser, final CommonResponseListener<DefaultData> listener) {
        // Each call carries exactly one powerType/setOpen pair, so changing several permissions
        // means several separate requests, each with its own callback.
        RequestQueue queue = RequestQueueManager.getRequestQueue(mContext);
        FastJsonRequest<DefaultData> request = new FastJsonRequest<>(Request.Method.POST
                , "/yiXinApp/share/powerSet", DefaultData.class
                , null, new Response.Listener<DefaultData>() {
            @Override
            public void onResponse(DefaultData data) {
                // A null listener still sends the change but discards the server's answer.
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
        // phoneArea is put into the map only when it is non-null.
        if (phoneArea != null) {
            params.put("phoneArea", phoneArea);
        }
        params.put("deviceId", deviceId);
        // Both ints are sent as decimal strings: powerType 2 and setOpen 1 become "2" and "1", and
        // a negative value keeps its minus sign.
        params.put("powerType", powerType+"");
        params.put("setOpen", setOpen+"");
        // The Java parameter targetUser goes out under the key targetUserId.
        params.put("targetUserId",targetUser);
        request.setBody(params);
        request.setTag(SHARE_CAMERA_AUTHORITY_MANAGEMENT_ACTIVITY_ACTION_TAG);
        queue.add(request);
    }


    //获取权限设置信息
    public void requestShareCamAuthoritySettingsDownload(final String userName, final String phoneArea, final String deviceId,
                                                         final String inviteUid, final CommonResponseListener<ShareCamAuthoritySettingsDownloadData> listener){
        // Unlike the upload, this call names the other user with inviteUid instead of
        // targetUserId.
        RequestQueue queue = RequestQueueManager.getRequestQueue(mContext);
        FastJsonRequest<ShareCamAuthoritySettingsDownloadData> request = new FastJsonRequest<>(Request.Method.POST
                , "/yiXinApp/share/getSharePower", ShareCamAuthoritySettingsDownloadData.class
                , null, new Response.Listener<ShareCamAuthoritySettingsDownloadData>() {
            @Override
            public void onResponse(ShareCamAuthoritySettingsDownloadData data) {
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
        if (phoneArea != null)
            params.put("phoneArea", phoneArea);
        params.put("deviceId", deviceId);
        // inviteUid is put into the map even when it is null; only phoneArea is optional.
        params.put("inviteUid",inviteUid);
        request.setBody(params);
        // This is the same tag as the upload's, so one cancelAllRequest call stops both.
        request.setTag(SHARE_CAMERA_AUTHORITY_MANAGEMENT_ACTIVITY_ACTION_TAG);
        queue.add(request);
    }
}
