/*
 * Sends the live-camera list request for one category page through the shared Volley queue, and
 * lets the caller cancel all of that page's pending requests at once. The constructor stores a tag
 * chosen by the caller. getLiveCamerasInfoByTagId stamps each request with that tag, and
 * cancelAllRequest drops whatever is still queued under it. A success or failure is passed to the
 * listener only when the listener is non-null, so with a null listener the result is silently
 * discarded.
 */
package com.netease.camera.liveSquare.action;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.http.volley.FastJsonRequest;
import com.netease.camera.global.http.volley.RequestQueueManager;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.liveSquare.datainfo.LiveSquareIndexAndGeneralPageData;

public class LiveSquareGeneralPageAction {

    private Context mContext;

    /**
     * The default value is always overwritten by the constructor. The field is public and mutable,
     * so reassigning it after requests are queued means cancelAllRequest no longer matches those
     * earlier requests.
     */
    public String requestActionTag = "general_xxx";
    public LiveSquareGeneralPageAction(String requestActionTag) {
        // The context comes from the application object rather than the caller, and is only used
        // to look up the shared request queue.
        mContext = CamApplication.Instance();
        this.requestActionTag = requestActionTag;
    }


    public void cancelAllRequest() {
        RequestQueue requestQueue = RequestQueueManager.getRequestQueue(mContext);
        requestQueue.cancelAll(requestActionTag);
    }

    //按类别标签获取直播信息
    public void getLiveCamerasInfoByTagId(long id, int limit, int offset, String location, final CommonResponseListener<LiveSquareIndexAndGeneralPageData> listener) {
        RequestQueue requestQueue = RequestQueueManager.getRequestQueue(mContext);

        FastJsonRequest<LiveSquareIndexAndGeneralPageData> request = new FastJsonRequest<LiveSquareIndexAndGeneralPageData>(
                Request.Method.POST,
                "/yiXinApp/square/index",
                LiveSquareIndexAndGeneralPageData.class,
                null,
                new Response.Listener<LiveSquareIndexAndGeneralPageData>() {
                    @Override
                    public void onResponse(LiveSquareIndexAndGeneralPageData response) {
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
        jsonObject.put("id", id);
        jsonObject.put("limit", limit);
        jsonObject.put("offset", offset);
        // A null or empty location is replaced by "0,0". For example, id 5, limit 20, offset 0 and
        // location "" produce the body {"id":5,"limit":20,"offset":0,"location":"0,0"}.
        if (TextUtils.isEmpty(location)) {
            jsonObject.put("location", "0,0");  //给一个默认值
        }
        else {
            jsonObject.put("location", location);
        }

        // String.getBytes() with no argument encodes the JSON text in the platform default
        // charset. The body must be set before the request is added to the queue.
        request.setBody(jsonObject.toJSONString().getBytes());
        // The tag has to be set before add() so that a later cancelAllRequest with the same tag
        // can find this request.
        request.setTag(requestActionTag);
        requestQueue.add(request);
    }
}
