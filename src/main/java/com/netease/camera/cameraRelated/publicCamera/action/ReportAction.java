/*
 * Requests a report page for one device with a GET query over a Volley queue. It asks for HTML and
 * hands the caller the NetworkResponse rather than a fastjson-converted object. Every request
 * carries a private tag, so cancelAllRequest can drop the ones still pending.
 */
package com.netease.camera.cameraRelated.publicCamera.action;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.http.volley.FastJsonRequest;
import com.netease.camera.global.http.volley.RequestQueueManager;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class ReportAction {
    private static final String REPORT_TAG = "reportTag";

    private Context mContext;

    public ReportAction() {
        mContext = CamApplication.Instance();

    }

    public void cancelAllRequest() {
        RequestQueue queue = RequestQueueManager.getRequestQueue(mContext);
        queue.cancelAll(REPORT_TAG);
    }

    /**
     * The device id becomes the only query parameter, appended to the path by StringUtil. A null
     * listener is allowed and simply receives no callbacks.
     */
    public void report(String deviceId, final CommonResponseListener<NetworkResponse> listener){
        RequestQueue queue = RequestQueueManager.getRequestQueue(mContext);
        final Map<String,Object> paramMap = new HashMap();
        paramMap.put("deviceId", deviceId);
        String aString = StringUtil.getParamStringForGetMethod(paramMap);
        FastJsonRequest request = new FastJsonRequest(Request.Method.GET, "/yiXinApp/cameraReport/index" + aString, NetworkResponse.class, null, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                if (listener != null) {
                    listener.onSuccessListener(response);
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
        // Paired with NetworkResponse as the result class, and the listener is typed to receive
        // that response.
        request.setNeedClassConvertByFastjson(false);

        //请求头 Accept 设为 "text/html"
        try {
            request.getHeaders().put("Accept", "text/html");
        } catch (AuthFailureError authFailureError) {
            // A failure here is only printed; the request is still tagged and queued, just without
            // the extra header.
            authFailureError.printStackTrace();
        }
        request.setTag(REPORT_TAG);
        queue.add(request);
    }

}
