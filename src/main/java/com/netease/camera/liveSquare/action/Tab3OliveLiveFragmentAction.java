/*
 * Loads the list of live-square category tags with a single GET through the shared Volley queue.
 * It passes the parsed LiveSquareTagsData, or the Volley error, to an optional listener. Requests
 * are tagged with a static constant, so cancelAllRequest on any instance drops every pending tag
 * request from this class.
 */
package com.netease.camera.liveSquare.action;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.http.volley.FastJsonRequest;
import com.netease.camera.global.http.volley.RequestQueueManager;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.liveSquare.datainfo.LiveSquareTagsData;

public class Tab3OliveLiveFragmentAction {

    private Context mContext;

    /**
     * This tag is shared by all instances of the class.
     */
    public static final String TAB3_OLIVE_LIVE_FRAGMENT_ACTION_TAG = "TAB3_OLIVE_LIVE_FRAGMENT_ACTION_TAG";
    public Tab3OliveLiveFragmentAction() {
        mContext = CamApplication.Instance();
    }


    public void cancelAllRequest() {
        RequestQueue requestQueue = RequestQueueManager.getRequestQueue(mContext);
        requestQueue.cancelAll(TAB3_OLIVE_LIVE_FRAGMENT_ACTION_TAG);
    }

    //类别标签
    public void getLiveSquareTags(final CommonResponseListener<LiveSquareTagsData> listener) {
        // The GET has no query parameters and no body, so every call asks the server for the same
        // full tag list.
        RequestQueue requestQueue = RequestQueueManager.getRequestQueue(mContext);

        FastJsonRequest<LiveSquareTagsData> request = new FastJsonRequest<LiveSquareTagsData>(
                Request.Method.GET,
                "/yiXinApp/square/tagList",
                LiveSquareTagsData.class,
                null,
                new Response.Listener<LiveSquareTagsData>() {
                    @Override
                    public void onResponse(LiveSquareTagsData response) {
                        // With a null listener the parsed tags are discarded without notice.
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

        // Setting the tag before queueing is what lets cancelAllRequest find this request.
        request.setTag(TAB3_OLIVE_LIVE_FRAGMENT_ACTION_TAG);
        requestQueue.add(request);
    }
}
