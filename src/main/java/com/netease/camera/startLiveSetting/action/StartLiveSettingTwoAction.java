/*
 * Sends the two requests behind step two of starting a live stream: renaming the camera, and
 * making its stream public with the chosen visibility. Both go through FastJsonRequest on the
 * shared Volley queue with the device ID and the session's user token. Each pending request is
 * kept in a field so that cancelUpdateDeviceName, cancelStartLive, cancelAll or clearResource can
 * stop it. The rename sends a parameter map, while startLive serializes a fastjson JSONObject and
 * sets it as the raw request body. Results go back through CommonResponseListener, and a
 * StartLiveResponseData can also be kept on the object through its setter for later reads.
 */
package com.netease.camera.startLiveSetting.action;

import com.alibaba.fastjson.JSONObject;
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
import com.netease.camera.startLiveSetting.datainfo.StartLiveResponseData;

import java.util.HashMap;
import java.util.Map;

/**
 * 开始直播 -> 第二步
 * 
 */
public class StartLiveSettingTwoAction {

    /**
     * Null when no start request is pending; both of its listeners reset it before calling back.
     */
    private FastJsonRequest<StartLiveResponseData> mStartLiveRequest = null;
    private FastJsonRequest<SimpleResponseData> mSettingDeviceNameRequest = null;

    /**
     * Only written through setmStartLiveResponseData; startLive hands its response to the callback
     * and does not store it here.
     */
    private StartLiveResponseData mStartLiveResponseData;

    public void setmStartLiveResponseData(StartLiveResponseData mStartLiveResponseData) {
        this.mStartLiveResponseData = mStartLiveResponseData;
    }

    public StartLiveResponseData getmStartLiveResponseData() {
        return mStartLiveResponseData;
    }

    /**
     * 清理资源
     */
    public void clearResource() {
        cancelAll();
    }

    /**
     * 修改设备名称
     * 
     * @param deviceId
     *            设备ID
     * @param name
     *            设备名称
     * @param callback
     *            请求返回回调对象
     */
    public void asynUpdateDeviceName(final String deviceId, final String name, final CommonResponseListener callback) {
        // 请求队列
        RequestQueue requestQueue = RequestQueueManager.getRequestQueue(CamApplication.Instance()
                .getApplicationContext());

        // 请求参数
        Map<String, String> mapParam = new HashMap<String, String>();
        mapParam.put("deviceId", deviceId);
        String userToken = GlobalSessionManager.getInstance().getUserToken();
        mapParam.put("userToken", userToken);
        mapParam.put("name", name);

        // 请求
        mSettingDeviceNameRequest = new FastJsonRequest<SimpleResponseData>(Request.Method.POST,
                "/yiXinApp/device/setCameraName", SimpleResponseData.class, mapParam,
                new Response.Listener<SimpleResponseData>() {
                    @Override
                    public void onResponse(SimpleResponseData response) {
                        // The field is cleared before the callback runs, so a callback that starts
                        // another rename keeps its new request stored instead of having it wiped
                        // afterward.
                        mSettingDeviceNameRequest = null;
                        if (callback != null) {
                            callback.onSuccessListener(response);
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mSettingDeviceNameRequest = null;
                        if (callback != null) {
                            callback.onFailedListener(error);
                        }
                    }
                });
        // 加入请求队列
        requestQueue.add(mSettingDeviceNameRequest);
    }

    /**
     * 开始直播
     * 
     * @param deviceId
     *            设备ID
     * @param abstractInfo
     *            简介
     * @param name
     *            直播名称
     * @param type
     *            直播类型
     * @param cb
     *            请求返回回调对象
     */
    public void startLive(final String deviceId, final String abstractInfo, final String name, final int type,
            final CommonResponseListener cb) {
        // 请求队列
        RequestQueue requestQueue = RequestQueueManager.getRequestQueue(CamApplication.Instance()
                .getApplicationContext());

        // 请求参数
        JSONObject mapParam = new JSONObject();
        try {
            mapParam.put("deviceId", deviceId);
            String userToken = GlobalSessionManager.getInstance().getUserToken();
            mapParam.put("userToken", userToken);
            mapParam.put("abstractInfo", abstractInfo);
            mapParam.put("name", name);


            // type picks the visibility flags. 0 gives canView 1 and needVerify 0, 1 gives canView
            // 0 and needVerify 0, and 2 gives canView 0 and needVerify 1. Any other value sends
            // neither key.
            if (type == 0) {
                mapParam.put("canView", 1);
                mapParam.put("needVerify", 0);
            }
            if (type == 1) {
                mapParam.put("canView", 0);
                mapParam.put("needVerify", 0);

            }
            if (type == 2) {
                mapParam.put("canView", 0);
                mapParam.put("needVerify", 1);
            }
            // recoverFans and pageUrl are fixed values, identical on every call.
            mapParam.put("recoverFans", true);
            mapParam.put("pageUrl", "");
            // The parameter map argument below is null, so this JSON text, set through setBody, is
            // the only payload of the request.
            String json = mapParam.toString();

            // 请求
            mStartLiveRequest = new FastJsonRequest<StartLiveResponseData>(Request.Method.POST,
                    "/yiXinApp/camera/setAsPublic", StartLiveResponseData.class, null,
                    new Response.Listener<StartLiveResponseData>() {
                        @Override
                        public void onResponse(StartLiveResponseData response) {
                            mStartLiveRequest = null;

                            if (cb != null) {
                                cb.onSuccessListener(response);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            mStartLiveRequest = null;

                            if (cb != null) {
                                cb.onFailedListener(error);
                            }
                        }
                    });
            // getBytes encodes the JSON with the platform default charset. The body has to be set
            // before the request is added to the queue, because the queue's dispatcher threads may
            // pick the request up right away.
            mStartLiveRequest.setBody(json.getBytes());
            // 加入请求队列
            requestQueue.add(mStartLiveRequest);

        } catch (Exception e) {
        }

    }

    /**
     * 中断全部请求
     */
    public void cancelAll() {
        // Stops both pending requests; each helper does nothing when its field is null.
        cancelStartLive();
        cancelUpdateDeviceName();
    }

    public void cancelUpdateDeviceName() {
        if (mSettingDeviceNameRequest != null) {
            mSettingDeviceNameRequest.cancel();
            mSettingDeviceNameRequest = null;
        }
    }

    public void cancelStartLive() {
        if (mStartLiveRequest != null) {
            mStartLiveRequest.cancel();
            mStartLiveRequest = null;
        }
    }

}
