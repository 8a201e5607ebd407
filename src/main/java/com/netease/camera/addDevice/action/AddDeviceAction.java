/*
 * Wraps four add-device server calls as POST requests on one Volley queue: the owner check, the
 * device-name check, sending device info and the camera status check. Each method builds a
 * FastJsonRequest, fills a form body with the session's user token and device fields, stores the
 * request in its own field and adds it to the queue. The cancelStep methods use those fields to
 * cancel whatever is still pending. Results go back through the caller's CommonResponseListener:
 * success with the parsed CheckCameraData or CheckStatusData, failure with the VolleyError.
 */
package com.netease.camera.addDevice.action;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.netease.camera.addDevice.datainfo.CheckCameraData;
import com.netease.camera.addDevice.datainfo.CheckStatusData;
import com.netease.camera.addDevice.util.DeviceIdHelper;
import com.netease.camera.global.http.volley.FastJsonRequest;
import com.netease.camera.global.http.volley.RequestQueueManager;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.manager.GlobalSessionManager;
import com.netease.camera.global.util.DateUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 四个添加设备网络请求的类
 */
public class AddDeviceAction {
    /**
     * Held weakly so this helper does not keep the Context alive; it is dereferenced only in the
     * constructor to fetch the queue.
     */
    private WeakReference<Context> mContext;
    /**
     * There is one field per kind of request. Each call overwrites its field, so only the most
     * recent request of that kind can be cancelled.
     */
    private FastJsonRequest<CheckCameraData> mSendInfoRequest;
    private FastJsonRequest<CheckCameraData> mCheckCamNameRequest;
    private FastJsonRequest<CheckStatusData> mCheckCamRequest;
    private FastJsonRequest<CheckCameraData> mCheckIsOwnerRequest;
    private RequestQueue queue;
    public static int TYPE_ADD = 0;
    public static int TYPE_UPDATE = 1;
    public static int TYPE_NONE = 2;

    public AddDeviceAction(Context context){
        mContext = new WeakReference<Context>(context);
        // The queue is fetched once here, and every later request is added to this same queue.
        queue = RequestQueueManager.getRequestQueue(mContext.get());
    }

    /**
     * 校验设备是否已被当前用户绑定
     * @param devId
     */
    public void checkIsOwner(String devId, final CommonResponseListener commonResponseListener){
        // Asks the server whether the current user already has this device bound. A server reply
        // arrives as CheckCameraData through onSuccessListener, and a Volley error goes to
        // onFailedListener.
        mCheckIsOwnerRequest = new FastJsonRequest<>(Request.Method.POST,
                "/yiXinApp/device/checkIsBindByUser",
                CheckCameraData.class,
                null,
                new Response.Listener<CheckCameraData>() {
                    @Override
                    public void onResponse(CheckCameraData response) {
                        commonResponseListener.onSuccessListener(response);
                        Log.i("JRequest", "success");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError error ) {
                commonResponseListener.onFailedListener(error);
                Log.i("JsonRequest", "failed");
            }
        });

        Map<String, String> requestMap = new HashMap<>();
        // The token is read from the global session at call time, not when this helper is
        // constructed.
        requestMap.put("userToken", GlobalSessionManager.getInstance().getUserToken());
        requestMap.put("deviceId", devId);
        mCheckIsOwnerRequest.setBody(requestMap);

        queue.add(mCheckIsOwnerRequest);
    }

    /**
     * 校验设备备注名
     * @param devId
     * @param camName
     */
    public void checkCamName(String devId, String camName, final CommonResponseListener commonResponseListener){
        // The proposed name is sent together with the device ID and token, and the server's
        // verdict comes back in CheckCameraData.
        mCheckCamNameRequest = new FastJsonRequest<>(Request.Method.POST,
                "/yiXinApp/device/checkDeviceName",
                CheckCameraData.class,
                null,
                new Response.Listener<CheckCameraData>() {
                    @Override
                    public void onResponse(CheckCameraData response) {
                        commonResponseListener.onSuccessListener(response);
                        Log.i("JRequest", "success");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError error ) {
                commonResponseListener.onFailedListener(error);
                Log.i("JsonRequest", "failed");
            }
        });

        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("name", camName);
        requestMap.put("userToken", GlobalSessionManager.getInstance().getUserToken());
        requestMap.put("deviceId", devId);
        mCheckCamNameRequest.setBody(requestMap);

        queue.add(mCheckCamNameRequest);
    }

    /**
     * 发送设备信息（deviceId, 设备名，key， timeZone, 经纬度）
     * @param devId
     * @param deviceKey
     * @param name
     * @param latlon
     */
    public void sendDeviceInfo(String devId, String deviceKey, String name, double[] latlon,
                               final CommonResponseListener  commonResponseListener){
        mSendInfoRequest = new FastJsonRequest<>(Request.Method.POST,
                "/yiXinApp/init/preSendInfo",
                CheckCameraData.class,
                null,
                new Response.Listener<CheckCameraData>() {
                    @Override
                    public void onResponse(CheckCameraData response) {
                        Log.i("JRequest", "success");
                        commonResponseListener.onSuccessListener(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError error ) {
                commonResponseListener.onFailedListener(error);
                Log.i("JsonRequest", "failed");
            }
        });

        Map<String, String> requestMap = new HashMap<String, String>();
        // key is the six-character short code built from the current time in seconds plus devId,
        // so two calls made in different seconds can send different keys.
        requestMap.put("key", DeviceIdHelper.buildShortCode(devId));
        requestMap.put("userToken", GlobalSessionManager.getInstance().getUserToken());
        // The deviceId form field carries deviceKey, not devId; devId only feeds the short code
        // above.
        requestMap.put("deviceId", deviceKey);
        requestMap.put("name", name);
        requestMap.put("timeZone", DateUtil.getTimeZone());
        // latlon needs at least two entries, joined as "lat,lon", e.g. {30.25, 120.16} becomes
        // "30.25,120.16". A shorter array throws ArrayIndexOutOfBoundsException before anything is
        // queued.
        requestMap.put("location", latlon[0] + "," + latlon[1]);
        mSendInfoRequest.setBody(requestMap);

        queue.add(mSendInfoRequest);
    }


    /**
     *  校验摄像头状态
     *
     * @param devId
     */
    public void checkCamera(String devId, final CommonResponseListener commonResponseListener){
        // Unlike the other three calls, this response is parsed into CheckStatusData.
        mCheckCamRequest = new FastJsonRequest<>(Request.Method.POST,
                "/yiXinApp/init/check",
                CheckStatusData.class,
                null,
                new Response.Listener<CheckStatusData>() {
                    @Override
                    public void onResponse(CheckStatusData response) {
                        commonResponseListener.onSuccessListener(response);
                        Log.i("JRequest", "success");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError error ) {
                commonResponseListener.onFailedListener(error);
                Log.i("JsonRequest", "failed");
            }
        });

        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("userToken", GlobalSessionManager.getInstance().getUserToken());
        requestMap.put("deviceId", devId);
        mCheckCamRequest.setBody(requestMap);

        queue.add(mCheckCamRequest);
    }

    /**
     * 取消步骤三的请求
     */
    public void cancelStepThree(){
        // Step three covers both sendDeviceInfo and checkCamera, so both are cancelled here.
        // Nulling the fields makes a repeated cancel a no-op.
        if (mSendInfoRequest != null){
            mSendInfoRequest.cancel();
            mSendInfoRequest = null;
        }
        if (mCheckCamRequest != null){
            mCheckCamRequest.cancel();
            mCheckCamRequest = null;
        }
    }

    public void cancelStepOne(){
        // Step one is the owner check; only the latest checkIsOwner request is reachable through
        // this field.
        if (mCheckIsOwnerRequest != null){
            mCheckIsOwnerRequest.cancel();
            mCheckIsOwnerRequest = null;
        }
    }

    public void cancelStepTwo(){
        // Step two is the name check; as above, the field is cleared so a second call does
        // nothing.
        if (mCheckCamNameRequest != null){
            mCheckCamNameRequest.cancel();
            mCheckCamNameRequest = null;
        }
    }

}
