/*
 * Sends a device rename to the server as a Volley POST carrying the device id, the session's user
 * token and the new name, then reports the parsed reply or the Volley error to an optional
 * listener. The last request issued is kept in a field so cancelUpdateDeviceName or clearResource
 * can cancel it. A per-instance counter lets each reply check whether it still belongs to that
 * latest request before it clears the field.
 */
package com.netease.camera.deviceSetting.action;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.netease.camera.deviceSetting.datainfo.SimpleResponseData;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.http.volley.FastJsonRequest;
import com.netease.camera.global.http.volley.RequestQueueManager;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.manager.GlobalSessionManager;

import java.util.HashMap;
import java.util.Map;

public class DeviceSettingDeviceNameAction {

    /*设置设备名字*/
    private FastJsonRequest<SimpleResponseData> mSettingDeviceNameRequest = null;
    /**
     * Bumped on every update call; each reply compares its captured value with this to learn
     * whether a newer update has since replaced its request in mSettingDeviceNameRequest.
     */
    private int mSettingDeviceNameSeq = 0;

    public void clearResource() {
        cancelUpdateDeviceName();
    }

    /*异步请求更新设备名字*/
    //        url: /yiXinApp/device/setCameraName
    public void asynUpdateDeviceName(String deviceId, String name, final CommonResponseListener callback) {
        RequestQueue requestQueue = RequestQueueManager.getRequestQueue(CamApplication.Instance()
                .getApplicationContext());
        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceId", deviceId);
        params.put("userToken", GlobalSessionManager.getInstance().getUserToken());
        params.put("name", name);
        // A second call does not cancel the first: the older request keeps running and still
        // reports to its own callback, but only the newest stays cancellable. For example, after
        // calls 1 and 2, a late reply to call 1 sees seq 1 against counter 2 and leaves request 2
        // tracked.
        final int seq = ++mSettingDeviceNameSeq;
        mSettingDeviceNameRequest = new FastJsonRequest<SimpleResponseData>(Request.Method.POST,
                "/yiXinApp/device/setCameraName", SimpleResponseData.class, params,
                new Response.Listener<SimpleResponseData>() {
                    @Override
                    public void onResponse(SimpleResponseData simpleResponseData) {
                        // Cleared before the callback if still the latest, so a cancel after completion does nothing
                        // and a new update started from the callback stays tracked.
                        if (seq == mSettingDeviceNameSeq) {
                            mSettingDeviceNameRequest = null;
                        }
                        if (callback != null) {
                            callback.onSuccessListener(simpleResponseData);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (seq == mSettingDeviceNameSeq) {
                    mSettingDeviceNameRequest = null;
                }
                if (callback != null) {
                    callback.onFailedListener(volleyError);
                }
            }
        });
        requestQueue.add(mSettingDeviceNameRequest);
    }

    /*取消请求设备名字更新*/
    public void cancelUpdateDeviceName() {
        // Volley does not deliver replies to cancelled requests, so neither callback runs after
        // this.
        if (mSettingDeviceNameRequest != null) {
            mSettingDeviceNameRequest.cancel();
            mSettingDeviceNameRequest = null;
        }
    }

}
