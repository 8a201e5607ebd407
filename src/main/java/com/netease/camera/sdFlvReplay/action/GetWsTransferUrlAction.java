/*
 * Requests a websocket transfer URL from the server and passes the result to a caller's listener.
 * Each call builds a GET request to the relative path "live/getTransferUrl", typed as
 * GetWsServerUrlResultData, and adds it to the app's shared Volley request queue. Every request
 * carries one fixed tag, so cancelAllRequest can drop all pending ones later.
 */
package com.netease.camera.sdFlvReplay.action;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.http.volley.FastJsonRequest;
import com.netease.camera.global.http.volley.RequestQueueManager;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.sdFlvReplay.model.GetWsServerUrlResultData;

public class GetWsTransferUrlAction {
    private Context mContext;
    /**
     * Static and constant, so cancelAllRequest also cancels requests started by any other instance
     * of this class, not only this one.
     */
    private static final String GetWsTransferUrlActionTAG = "GetWsTransferUrlActionTag";

    public GetWsTransferUrlAction() {
        // The context is used only to look up the shared request queue.
        mContext= CamApplication.Instance();
    }

    public void cancelAllRequest(){
        RequestQueue requestQueue= RequestQueueManager.getRequestQueue(mContext);
        requestQueue.cancelAll(GetWsTransferUrlActionTAG);
    }

    public void requestWsUrl(final CommonResponseListener<GetWsServerUrlResultData> listener){
        RequestQueue requestQueue= RequestQueueManager.getRequestQueue(mContext);
        FastJsonRequest<GetWsServerUrlResultData> request=new FastJsonRequest<GetWsServerUrlResultData>(Request.Method.GET, "live/getTransferUrl",
                GetWsServerUrlResultData.class, null, new Response.Listener<GetWsServerUrlResultData>() {
            @Override
            public void onResponse(GetWsServerUrlResultData response) {
                // The listener may be null; the response is then dropped.
                if(listener != null){
                    listener.onSuccessListener(response);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(listener != null){
                    listener.onFailedListener(error);
                }
            }
        });
        // Without this tag, cancelAllRequest would not reach this request.
        request.setTag(GetWsTransferUrlActionTAG);
        requestQueue.add(request);
    }
}
