/*
 * Loads a device's "about" details (English and Chinese model, device version, service package
 * names, picture URL) from the server and caches the last successful reply for the getters. The
 * device id is fixed at construction, and each load posts it with the current user token. The
 * reply is stored before the listener runs, so the listener can already read the getters. The
 * pending request is held in a field so cancelLoadDeviceSettingHandwareInfo or clearResource can
 * cancel it, and a load counter keeps stale replies from clearing that field.
 */
package com.netease.camera.deviceSetting.action;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.netease.camera.deviceSetting.datainfo.DeviceSettingHardwareInfoTransferData;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.http.volley.FastJsonRequest;
import com.netease.camera.global.http.volley.RequestQueueManager;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.manager.GlobalSessionManager;

import java.util.HashMap;
import java.util.Map;

public class DeviceSettingHardwareInfoAction {

    private FastJsonRequest<DeviceSettingHardwareInfoTransferData> request = null;
    /**
     * Stays null until the first successful reply. A failed load leaves the previous reply in
     * place, so the getters keep returning the older values.
     */
    private DeviceSettingHardwareInfoTransferData mDeviceSettingHardWareInfoTransferData = null;
    private String mDeviceIdStr = null;
    /**
     * Incremented per load; only the reply whose captured value still matches clears request.
     */
    private int mLoadSeq = 0;

    public DeviceSettingHardwareInfoAction(String deviceIdStr) {
        mDeviceIdStr = deviceIdStr;
    }


    public void clearResource() {
        cancelLoadDeviceSettingHandwareInfo();
    }

    /*获取英文型号*/
    public String getModelEn() {
        // Before any successful load, the text getters return an empty string while getPicUrl
        // returns null.
        return mDeviceSettingHardWareInfoTransferData == null ? "" : mDeviceSettingHardWareInfoTransferData.getModelEn();
    }

    /*获取中文型号*/
    public String getModel() {
        return mDeviceSettingHardWareInfoTransferData == null ? "" : mDeviceSettingHardWareInfoTransferData.getModel();
    }

    /*获取设备版本*/
    public String getDeviceVersion() {
        return mDeviceSettingHardWareInfoTransferData == null ? "" : mDeviceSettingHardWareInfoTransferData.getDeviceVersion();
    }

    /*获取中文服务包名称*/
    public String getServicePkg() {
        return mDeviceSettingHardWareInfoTransferData == null ? "" : mDeviceSettingHardWareInfoTransferData.getServicePkg();
    }

    /*获取英文服务包名称*/
    public String getServicePkgEn() {
        return mDeviceSettingHardWareInfoTransferData == null ? "" : mDeviceSettingHardWareInfoTransferData.getServicePkgEn();
    }

    public String getPicUrl() {
        return mDeviceSettingHardWareInfoTransferData == null ? null : mDeviceSettingHardWareInfoTransferData.getPicUrl();
    }


    public void cancelLoadDeviceSettingHandwareInfo() {
        // Volley skips delivery for cancelled requests, so neither the cache nor the listener is
        // touched afterwards.
        if (null != request) {
            request.cancel();
            request = null;
        }
    }

    public void asynloadDeviceSettingHandwareInfo(final CommonResponseListener cb) {
        RequestQueue requestQueue = RequestQueueManager.getRequestQueue(CamApplication.Instance()
                .getApplicationContext());
        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceId", mDeviceIdStr);
        params.put("userToken", GlobalSessionManager.getInstance().getUserToken());
        // Starting a new load while one is pending does not cancel the old one. Both replies still
        // update the cache and call their listeners, so the reply that arrives last decides what
        // the getters return.
        final int seq = ++mLoadSeq;

        request = new FastJsonRequest<DeviceSettingHardwareInfoTransferData>(Request.Method.POST,
                "/yiXinApp/device/getAbout", DeviceSettingHardwareInfoTransferData.class, params, new Response.Listener<DeviceSettingHardwareInfoTransferData>() {
            @Override
            public void onResponse(DeviceSettingHardwareInfoTransferData response) {
                // Cached before the callback so getModel and the other getters already reflect
                // this reply inside onSuccessListener.
                mDeviceSettingHardWareInfoTransferData = response;
                if (cb != null) {
                    cb.onSuccessListener(response);
                }
                // Cleared after the callback only if no newer load has been started since.
                if (seq == mLoadSeq) {
                    request = null;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (cb != null) {
                    cb.onFailedListener(error);
                }
                if (seq == mLoadSeq) {
                    request = null;
                }
            }
        });

        requestQueue.add(request);
    }


}
