/*
 * Looks up the host user behind a device id read from a scanned QR code. requestShareInvite posts
 * userName, an optional phoneArea and deviceId to getUserByQrpic. The response is typed as
 * UserInfoByScanQRcodeData before it reaches onSuccessListener, and errors arrive as a VolleyError
 * on onFailedListener. cancelAllRequest removes queued lookups that carry the class tag.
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
import com.netease.camera.shareCamera.datainfo.UserInfoByScanQRcodeData;

import java.util.HashMap;
import java.util.Map;

/**
 * 这个类实现通过扫描二维码获得到的deviceid获得对应主人的信息
 */
public class GetUserInfoByQRcodeDeviceIdAction {

    /**
     * The tag is static, so cancelAllRequest on any instance reaches lookups queued by every
     * instance under this string.
     */
    public static final String GET_USER_INFO_BY_QR_CODE_DEVICE_ID_ACTION_TAG = "GetUserInfoByQRcodeDeviceIdActionTag";

    private Context mContext;

    public GetUserInfoByQRcodeDeviceIdAction() {
        mContext = CamApplication.Instance();
    }

    public void cancelAllRequest() {
        RequestQueueManager.getRequestQueue(mContext).cancelAll(GET_USER_INFO_BY_QR_CODE_DEVICE_ID_ACTION_TAG);
    }


    public void requestShareInvite(final String userName, final String phoneArea, final String deviceId, final CommonResponseListener<UserInfoByScanQRcodeData> listener) {
        RequestQueue queue = RequestQueueManager.getRequestQueue(mContext);
        // The response type here is UserInfoByScanQRcodeData rather than DefaultData, so the
        // listener passed in must be typed to match.
        FastJsonRequest<UserInfoByScanQRcodeData> request = new FastJsonRequest<>(Request.Method.POST
                , "/yiXinApp/share/getUserByQrpic", UserInfoByScanQRcodeData.class
                , null, new Response.Listener<UserInfoByScanQRcodeData>() {
            @Override
            public void onResponse(UserInfoByScanQRcodeData data) {
                // With a null listener the lookup still runs, but its result is thrown away.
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
        // phoneArea is sent only when it is non-null; deviceId and userName are always put into
        // the map.
        if (phoneArea != null)
            params.put("phoneArea", phoneArea);
        params.put("deviceId", deviceId);
        request.setBody(params);
        // The tag is set before the request is queued, so cancelAllRequest can remove it.
        request.setTag(GET_USER_INFO_BY_QR_CODE_DEVICE_ID_ACTION_TAG);

        queue.add(request);
    }
}
