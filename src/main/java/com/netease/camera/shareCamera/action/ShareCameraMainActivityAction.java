/*
 * Backs the share screen for one device with two POST calls. getShareList returns the users the
 * device is already shared with, as AlreadySharedCamUserListData. createUserQrPic returns QR
 * picture data as GetShareCamQRcodePictureData. Both calls take userName, an optional phoneArea
 * and deviceId, report through a CommonResponseListener and carry the same class tag, so
 * cancelAllRequest stops either or both at once.
 */
package com.netease.camera.shareCamera.action;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.http.volley.FastJsonRequest;
import com.netease.camera.global.http.volley.RequestQueueManager;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.shareCamera.datainfo.AlreadySharedCamUserListData;
import com.netease.camera.shareCamera.datainfo.GetShareCamQRcodePictureData;

import java.util.HashMap;
import java.util.Map;

public class ShareCameraMainActivityAction {

    /**
     * One tag for both calls means cancelAllRequest cannot cancel the list without also cancelling
     * a pending QR request, or the other way round.
     */
    public static final String SHARE_CAMERA_MAIN_ACTIVITY_ACTION_TAG = "shareCameraMainActivityActionTag";

    private Context mContext;

    public ShareCameraMainActivityAction() {
        mContext = CamApplication.Instance();
    }

    public void cancelAllRequest() {
        RequestQueueManager.getRequestQueue(mContext).cancelAll(SHARE_CAMERA_MAIN_ACTIVITY_ACTION_TAG);
    }

    /**
     * Nothing in this class links this call to the QR call. A caller that needs both results must
     * wait on each listener separately.
     */
    public void requestShareListData(final String userName, final String phoneArea, final String deviceId, final CommonResponseListener<AlreadySharedCamUserListData> listener) {
        RequestQueue queue = RequestQueueManager.getRequestQueue(mContext);
        FastJsonRequest<AlreadySharedCamUserListData> request = new FastJsonRequest<>(Request.Method.POST
                , "/yiXinApp/share/getShareList", AlreadySharedCamUserListData.class
                , null, new Response.Listener<AlreadySharedCamUserListData>() {
            @Override
            public void onResponse(AlreadySharedCamUserListData data) {
                // A null listener is allowed; the request is still sent and the list is thrown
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
        // phoneArea is added only when it is non-null; userName and deviceId are put into the map
        // as given.
        if (phoneArea != null) {
            params.put("phoneArea", phoneArea);
        }
        params.put("deviceId", deviceId);
        request.setBody(params);
        // The tag must be set before queue.add for cancelAllRequest to reach this request.
        request.setTag(SHARE_CAMERA_MAIN_ACTIVITY_ACTION_TAG);

        queue.add(request);
    }

    /**
     * Takes the same three parameters as requestShareListData; only the endpoint and the response
     * type differ.
     */
    public void requestShareCamQRcodePictureData(final String userName, final String phoneArea, final String deviceId, final CommonResponseListener<GetShareCamQRcodePictureData> listener) {
        RequestQueue queue = RequestQueueManager.getRequestQueue(mContext);
        final FastJsonRequest<GetShareCamQRcodePictureData> request = new FastJsonRequest<>(Request.Method.POST
                , "/yiXinApp/share/createUserQrPic", GetShareCamQRcodePictureData.class
                , null, new Response.Listener<GetShareCamQRcodePictureData>() {
            @Override
            public void onResponse(GetShareCamQRcodePictureData data) {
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
        // As in the list call, a null phoneArea is left out of the map rather than sent.
        if (phoneArea != null) {
            params.put("phoneArea", phoneArea);
        }
        params.put("deviceId", deviceId);
        request.setBody(params);
        // This reuses the list call's tag, so cancelling one also cancels the other.
        request.setTag(SHARE_CAMERA_MAIN_ACTIVITY_ACTION_TAG);

        queue.add(request);
    }
}
