/*
 * Requests one page of the user's collected cameras through the shared Volley queue and reports
 * the parsed result, or the Volley error, to an optional listener. Each request carries a static
 * tag, so cancelAllRequest on any instance cancels every pending collection request made by this
 * class.
 */
package com.netease.camera.liveSquare.action;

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
import com.netease.camera.liveSquare.datainfo.LiveSquareMyCollectionData;

public class LiveSquareMyCollectionAction {

    private Context mContext;

    /**
     * The tag is static and shared by all instances. Requests that LiveSquareIndexPageAction makes
     * to the same endpoint use a different tag and are not cancelled by this class.
     */
    public static final String LIVE_SQUARE_MY_COLLECTION_ACTION_TAG = "LIVE_SQUARE_MY_COLLECTION_ACTION_TAG";
    public LiveSquareMyCollectionAction() {
        mContext = CamApplication.Instance();
    }


    public void cancelAllRequest() {
        RequestQueue requestQueue = RequestQueueManager.getRequestQueue(mContext);
        requestQueue.cancelAll(LIVE_SQUARE_MY_COLLECTION_ACTION_TAG);
    }

    //我的收藏
    public void getMyCollection(int limit, int offset, final CommonResponseListener<LiveSquareMyCollectionData> listener) {
        // Posts to the followers list path. A null listener means the response is parsed and then
        // dropped.
        RequestQueue requestQueue = RequestQueueManager.getRequestQueue(mContext);

        FastJsonRequest<LiveSquareMyCollectionData> request = new FastJsonRequest<LiveSquareMyCollectionData>(
                Request.Method.POST,
                "/yiXinApp/user/followersList",
                LiveSquareMyCollectionData.class,
                null,
                new Response.Listener<LiveSquareMyCollectionData>() {
                    @Override
                    public void onResponse(LiveSquareMyCollectionData response) {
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

        // Only the paging window is sent. For example, limit 20 and offset 40 give the body
        // {"limit":20,"offset":40}.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("limit", limit);
        jsonObject.put("offset", offset);

        request.setBody(jsonObject.toJSONString().getBytes());
        // The tag must be set before add() for cancelAllRequest to reach this request.
        request.setTag(LIVE_SQUARE_MY_COLLECTION_ACTION_TAG);
        requestQueue.add(request);
    }
}
