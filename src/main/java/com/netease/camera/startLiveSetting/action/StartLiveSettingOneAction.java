/*
 * Sends the two server checks for step one of starting a live stream: whether a device name is
 * acceptable and whether a room introduction is acceptable. Each check builds a POST through
 * FastJsonRequest and adds it to the shared Volley queue. The POST carries a parameter map with
 * the device ID, the session's user token from GlobalSessionManager and the text to check. Each
 * in-flight request is kept in its own field so it can be cancelled, and its result reaches the
 * caller through CommonResponseListener. Starting a check again before the previous one ends
 * overwrites the stored request, so only the newest one stays cancellable through the cancel
 * methods.
 */
package com.netease.camera.startLiveSetting.action;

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
import com.netease.camera.startLiveSetting.datainfo.CheckRubbishData;

import java.util.HashMap;
import java.util.Map;

/**
 * 开始直播 -> 第一步
 * 
 */

public class StartLiveSettingOneAction {

    /**
     * Holds the name check while it is in flight and is null once it ends or is cancelled;
     * cancelCheckName relies on that null to know there is nothing to stop.
     */
    private FastJsonRequest<CheckRubbishData> mStartLiveCheckNameRequest = null;
    /**
     * Same role for the introduction check, whose response is parsed as SimpleResponseData rather
     * than CheckRubbishData.
     */
    private FastJsonRequest<SimpleResponseData> mStartLiveCheckAbstractRequest = null;

    /**
     * 清理资源
     */
    public void clearResource() {
        // After this call no pending callback of either check is delivered, because Volley does
        // not deliver responses for cancelled requests.
        cancelAll();
    }

    /**
     * 检查设备名称
     * 
     * @param deviceId
     *            设备ID
     * @param name
     *            需要检查的设备名称
     * @param cb
     *            请求返回回调对象
     */
    public void checkDeviceName(final String deviceId, final String name, final CommonResponseListener cb) {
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
        final Object[] self = new Object[1];
        // The listeners cannot name the request while it is being constructed, so self[0] is
        // filled with it just before queuing. On success the field is cleared only if it still
        // holds this request, so a newer check started in the meantime stays cancellable.
        mStartLiveCheckNameRequest = new FastJsonRequest<CheckRubbishData>(Request.Method.POST,
                "/yiXinApp/device/checkDeviceName", CheckRubbishData.class, mapParam,
                new Response.Listener<CheckRubbishData>() {
                    @Override
                    public void onResponse(CheckRubbishData response) {

                        if (cb != null) {
                            cb.onSuccessListener(response);
                        }
                        if (mStartLiveCheckNameRequest == self[0]) {
                            mStartLiveCheckNameRequest = null;
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mStartLiveCheckNameRequest = null;
                        if (cb != null) {
                            cb.onFailedListener(error);
                        }
                    }
                });
        // 加入请求队列
        self[0] = mStartLiveCheckNameRequest;
        requestQueue.add(mStartLiveCheckNameRequest);

    }

    /**
     * 检查房间简介
     * 
     * @param deviceId
     *            设备ID
     * @param abstractInfo
     *            需要检查的房间简介
     * @param cb
     *            请求返回回调对象
     */
    public void checkAbstract(final String deviceId, final String abstractInfo, final CommonResponseListener cb) {
        // 请求队列
        RequestQueue requestQueue = RequestQueueManager.getRequestQueue(CamApplication.Instance()
                .getApplicationContext());

        // 请求参数
        Map<String, String> mapParam = new HashMap<String, String>();
        mapParam.put("deviceId", deviceId);
        String userToken = GlobalSessionManager.getInstance().getUserToken();
        mapParam.put("userToken", userToken);
        mapParam.put("abstractInfo", abstractInfo);

        // 请求
        final Object[] self = new Object[1];
        // Mirrors checkDeviceName, sending the introduction under the key abstractInfo, with the
        // same self[0] comparison on success.
        mStartLiveCheckAbstractRequest = new FastJsonRequest<SimpleResponseData>(Request.Method.POST,
                "/yiXinApp/camera/checkAbstract", SimpleResponseData.class, mapParam,
                new Response.Listener<SimpleResponseData>() {
                    @Override
                    public void onResponse(SimpleResponseData response) {
                        if (cb != null) {
                            cb.onSuccessListener(response);
                        }

                        if (mStartLiveCheckAbstractRequest == self[0]) {
                            mStartLiveCheckAbstractRequest = null;
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mStartLiveCheckAbstractRequest = null;
                        if (cb != null) {
                            cb.onFailedListener(error);
                        }
                    }
                });
        // 加入请求队列
        self[0] = mStartLiveCheckAbstractRequest;
        requestQueue.add(mStartLiveCheckAbstractRequest);

    }

    /**
     * 中断简介检查请求
     */
    public void cancelCheckAbstract() {
        // Volley skips the listeners of a cancelled request, so the field has to be nulled here
        // rather than in a callback.
        if (mStartLiveCheckAbstractRequest != null) {
            mStartLiveCheckAbstractRequest.cancel();
            mStartLiveCheckAbstractRequest = null;
        }

    }

    /**
     * 中断名称检查请求
     */
    public void cancelCheckName() {
        if (mStartLiveCheckNameRequest != null) {
            mStartLiveCheckNameRequest.cancel();
            mStartLiveCheckNameRequest = null;
        }
    }

    /**
     * 中断全部
     */
    public void cancelAll() {
        // Each helper does nothing when its field is already null, so this may be called whether
        // or not any check is pending.
        cancelCheckAbstract();
        cancelCheckName();
    }
}
