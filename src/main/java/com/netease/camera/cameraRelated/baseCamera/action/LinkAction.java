/*
 * Asks the server for the square link through Volley and passes the LinkData response, or the
 * Volley error, to a listener the caller supplies. The constructor gets the request queue from
 * RequestQueueManager. Each getLink call builds a new request, keeps it in mLinkRequest and queues
 * it, so results come back later through the listener's success or failure callback, not as a
 * return value.
 */
package com.netease.camera.cameraRelated.baseCamera.action;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.netease.camera.cameraRelated.baseCamera.datainfo.LinkData;
import com.netease.camera.global.http.volley.FastJsonRequest;
import com.netease.camera.global.http.volley.RequestQueueManager;
import com.netease.camera.global.interfaces.CommonResponseListener;

public class LinkAction {
    private RequestQueue queue;
    private FastJsonRequest<LinkData> mLinkRequest;
    private Context mContext;


    public LinkAction(Context context) {
        queue = RequestQueueManager.getRequestQueue(context);
        mContext = context;
    }

    public void getLink(final CommonResponseListener commonResponseListener){
        mLinkRequest = new FastJsonRequest<LinkData>("/yiXinApp/system/getSquareLink",LinkData.class, new Response.Listener<LinkData>() {
            @Override
            public void onResponse(LinkData response) {
                commonResponseListener.onSuccessListener(response);
                Log.i("JRequest","success");

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                commonResponseListener.onFailedListener(error);
                Log.i("JsonRequest","failed");

            }
        });
        // Adding the request to the queue is what sends it; the callbacks above run only after the
        // queue has dispatched it.
        queue.add(mLinkRequest);
    }



}
