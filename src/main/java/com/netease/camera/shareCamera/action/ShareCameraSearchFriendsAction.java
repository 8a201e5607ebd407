/*
 * Searches for users by a keyword so that a device can be shared with them.
 * requestSearchShareUserListData posts userName, an optional phoneArea, deviceId and the keyword
 * to searchYixinUser. It hands back SearchShareCamUserListData through the listener, and failures
 * arrive as a VolleyError. Every search is tagged, so cancelAllRequest drops any search still
 * queued.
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
import com.netease.camera.shareCamera.datainfo.SearchShareCamUserListData;

import java.util.HashMap;
import java.util.Map;

public class ShareCameraSearchFriendsAction {
    /**
     * The tag is static and public, so it is shared by every instance and can be used by other
     * code to cancel searches.
     */
    public static final String SHARE_CAMERA_SEARCH_FRIENDS_ACTION_TAG = "shareCameraSearchFriendsActionTag";

    private Context mContext;

    public ShareCameraSearchFriendsAction() {
        mContext = CamApplication.Instance();
    }

    public void cancelAllRequest() {
        RequestQueueManager.getRequestQueue(mContext).cancelAll(SHARE_CAMERA_SEARCH_FRIENDS_ACTION_TAG);
    }

    /**
     * 按关键字搜索用户
     */
    public void requestSearchShareUserListData(final String userName, final String phoneArea, final String deviceId, final String keywordPhoneNumber, final CommonResponseListener<SearchShareCamUserListData> listener) {
        // Each call queues a new request and does not cancel earlier ones. A previous search's
        // listener can still fire after a newer search has been sent, unless cancelAllRequest runs
        // first.
        RequestQueue queue = RequestQueueManager.getRequestQueue(mContext);
        FastJsonRequest<SearchShareCamUserListData> request = new FastJsonRequest<>(Request.Method.POST
                , "/yiXinApp/share/searchYixinUser", SearchShareCamUserListData.class
                , null, new Response.Listener<SearchShareCamUserListData>() {
            @Override
            public void onResponse(SearchShareCamUserListData data) {
                // With a null listener the search still runs, but its results are thrown away.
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
        // phoneArea is sent only when it is non-null.
        if (phoneArea != null) {
            params.put("phoneArea", phoneArea);
        }
        params.put("deviceId", deviceId);
        // The Java parameter keywordPhoneNumber goes out under the key keyword, as given, with no
        // trimming or format check here.
        params.put("keyword",keywordPhoneNumber);
        request.setBody(params);
        // The tag is set before the request is queued, so cancelAllRequest can remove a pending
        // search.
        request.setTag(SHARE_CAMERA_SEARCH_FRIENDS_ACTION_TAG);

        queue.add(request);
    }

}
