/*
 * Sends the three buy-record HTTP calls for a camera through a shared Volley queue and hands each
 * typed result or error to the caller's CommonResponseListener. Each method builds a POST
 * FastJsonRequest with a string map body, stores it in a field and then enqueues it. cancelRequest
 * later cancels whatever those fields still hold. The success and error callbacks only forward to
 * the listener and log, so all UI handling lives in the caller.
 */
package com.netease.camera.buyRecord.action;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.netease.camera.buyRecord.datainfo.ActiveCodeInfo;
import com.netease.camera.buyRecord.datainfo.ActiveDeviceInfo;
import com.netease.camera.global.http.volley.FastJsonRequest;
import com.netease.camera.global.http.volley.RequestQueueManager;
import com.netease.camera.global.interfaces.CommonResponseListener;

import java.util.HashMap;
import java.util.Map;

public class BuyRecordAction {

    /**
     * Obtained once per instance from RequestQueueManager with the constructor's context; all
     * three requests go onto this queue.
     */
    private RequestQueue queue;

    /**
     * Latest activation request, kept so cancelRequest can cancel it. Each activeDevice call
     * overwrites it, so cancelRequest reaches only the most recent one.
     */
    private FastJsonRequest<ActiveDeviceInfo> mActiveDeviceRequest;

    /**
     * Latest code-check request; overwritten by each checkActiveCode call, like the field above.
     */
    private FastJsonRequest<ActiveCodeInfo> mActiveCodeRequest;

    /**
     * Latest checkUploadSwith request; overwritten by each call, like the fields above.
     */
    private FastJsonRequest<ActiveDeviceInfo> mCheckUploadSwithRequest;

    private Context mContext;

    public BuyRecordAction(Context context) {
        queue = RequestQueueManager.getRequestQueue(context);
        mContext = context;
    }

    /**
     * Posts the code and device id to the activation endpoint. The reply arrives as
     * ActiveDeviceInfo through onSuccessListener, and any Volley failure arrives through
     * onFailedListener. The listener is final because the anonymous callbacks capture it.
     */
    public void activeDevice(String deviceId, String code, final CommonResponseListener commonResponseListener) {

        mActiveDeviceRequest = new FastJsonRequest<>(Request.Method.POST, "/yiXinApp/user/activeDeviceRecord", ActiveDeviceInfo.class, null,
                new Response.Listener<ActiveDeviceInfo>() {
                    @Override
                    public void onResponse(ActiveDeviceInfo activeDeviceInfo) {
                        commonResponseListener.onSuccessListener(activeDeviceInfo);
                        Log.i("JRequest", "success");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                commonResponseListener.onFailedListener(error);
                Log.i("JsonRequest", "failed");

            }
        });

        Map<String, String> map = new HashMap<>();
        map.put("activationCode", code);
        map.put("deviceId", deviceId);
        // The body is attached before add, so it is in place when the queue's workers pick the
        // request up.
        mActiveDeviceRequest.setBody(map);
        queue.add(mActiveDeviceRequest);
    }

    /**
     * Sends the same body as activeDevice to a different endpoint with a different result type.
     * The activity calls this first to preview the package before it activates.
     */
    public void checkActiveCode(String deviceId, String code, final CommonResponseListener commonResponseListener) {

        mActiveCodeRequest = new FastJsonRequest<>(Request.Method.POST, "/yiXinApp/user/checkDeviceAndActivation", ActiveCodeInfo.class, null,
                new Response.Listener<ActiveCodeInfo>() {
                    @Override
                    public void onResponse(ActiveCodeInfo activeCodeInfo) {
                        commonResponseListener.onSuccessListener(activeCodeInfo);
                        Log.i("JRequest", "success");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                commonResponseListener.onFailedListener(error);
                Log.i("JsonRequest", "failed");

            }
        });

        Map<String, String> map = new HashMap<>();
        map.put("activationCode", code);
        map.put("deviceId", deviceId);
        mActiveCodeRequest.setBody(map);
        queue.add(mActiveCodeRequest);
    }

    /**
     * Sends only the device id. The reply is parsed into the same ActiveDeviceInfo type that
     * activation uses.
     */
    public void checkUploadSwith(String deviceId, final CommonResponseListener commonResponseListener) {

        mCheckUploadSwithRequest = new FastJsonRequest<>(Request.Method.POST, "/yiXinApp/device/checkUploadSwith", ActiveDeviceInfo.class, null,
                new Response.Listener<ActiveDeviceInfo>() {
                    @Override
                    public void onResponse(ActiveDeviceInfo activeDeviceInfo) {
                        commonResponseListener.onSuccessListener(activeDeviceInfo);
                        Log.i("JRequest", "success");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                commonResponseListener.onFailedListener(error);
                Log.i("JsonRequest", "failed");

            }
        });

        Map<String, String> map = new HashMap<>();
        map.put("deviceId", deviceId);
        mCheckUploadSwithRequest.setBody(map);
        queue.add(mCheckUploadSwithRequest);
    }


    /**
     * Cancels and forgets each pending request. The null checks make repeat calls, or a call
     * before any request, do nothing. Callers run it from onDestroy, and a cancelled Volley
     * request delivers no response, so no callback reaches a destroyed activity.
     */
    public void cancelRequest(){
        if(mActiveDeviceRequest != null){
            mActiveDeviceRequest.cancel();
            mActiveDeviceRequest = null;
        }

        if(mActiveCodeRequest != null){
            mActiveCodeRequest.cancel();
            mActiveCodeRequest = null;
        }

        if(mCheckUploadSwithRequest != null){
            mCheckUploadSwithRequest.cancel();
            mCheckUploadSwithRequest = null;
        }
    }
}
