/*
 * Sends camera-related POST requests to relative service paths through one shared Volley request
 * queue and hands each parsed reply to the caller's CommonResponseListener. Every request method
 * follows the same steps: build a FastJsonRequest typed to its reply class, route success to
 * onSuccessListener and errors to onFailedListener, attach a body, then enqueue. The body is
 * either a string map or the bytes of a fastjson JSONObject. Each request is also stored in its
 * own field so that cancelRequest or cancelPlayRequest can cancel it later.
 */
package com.netease.camera.cameraRelated.privateCamera.action;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.netease.camera.cameraRelated.privateCamera.datainfo.CamHeartData;
import com.netease.camera.cameraRelated.privateCamera.datainfo.GoData;
import com.netease.camera.cameraRelated.privateCamera.datainfo.PersonCamData;
import com.netease.camera.cameraRelated.privateCamera.datainfo.StopPersonCamData;
import com.netease.camera.cameraRelated.privateCamera.datainfo.SwitchData;
import com.netease.camera.cameraRelated.privateCamera.datainfo.UploadSwichData;
import com.netease.camera.global.http.volley.FastJsonRequest;
import com.netease.camera.global.http.volley.RequestQueueManager;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.manager.GlobalSessionManager;
import com.netease.camera.homePage.datainfo.CamRefreshData;

import java.util.HashMap;
import java.util.Map;

public class PrivateCamAction {
    /**
     * One field per endpoint, holding the most recently built request of that kind; each call to
     * the matching method replaces it, so only that latest request can be cancelled through this
     * object.
     */
    private FastJsonRequest<PersonCamData> mgetPersonCamRequest;
    private FastJsonRequest<CamRefreshData> mRefreshPersonCamRequest;
    private FastJsonRequest<StopPersonCamData> mStopPersonCamRequest;
    private FastJsonRequest<CamHeartData> mheartPersonCamRequest;
    private FastJsonRequest<UploadSwichData> mgetUploadSwichRequest;
    private FastJsonRequest<GoData> mGoRequest;
    private FastJsonRequest<UploadSwichData> msetSwitchRequest;
    private FastJsonRequest<SwitchData> mgetFlowSwichRequest;


    /**
     * Obtained once in the constructor and shared by every request method; requests added here run
     * asynchronously, so each method returns before its listener fires.
     */
    private RequestQueue queue;
    private Context mContext;

    public PrivateCamAction(Context context) {
        queue = RequestQueueManager.getRequestQueue(context);
        mContext = context;
    }

    /**
     * Posts only deviceId to the go endpoint, with no user token, unlike the play, stop and
     * heartbeat calls. The listener must be non-null, because both callbacks call it without a
     * check.
     */
    public void getGo(String deviceId, final CommonResponseListener commonResponseListener) {
        mGoRequest = new FastJsonRequest<GoData>(Request.Method.POST,
                "/yiXinApp/video/go", GoData.class, null,
                new Response.Listener<GoData>() {
                    @Override
                    public void onResponse(GoData response) {
                        commonResponseListener.onSuccessListener(response);
                        Log.i("JRequest", "success");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                commonResponseListener.onFailedListener(error);
                Log.i("JsonRequest", "failed");
            }
        });

        // A string-map body; setBody is also called with a byte array in refreshPersonCam and
        // setUploadSwich, so FastJsonRequest takes both forms.
        Map<String, String> map = new HashMap<String, String>();
        map.put("deviceId", deviceId);
        mGoRequest.setBody(map);
        // Enqueueing starts the request; the field already points at it, so cancelRequest can stop
        // it while it is in flight.
        queue.add(mGoRequest);
    }

    /**
     * Requests playback for a camera by sending the session's user token and deviceId; the reply
     * is parsed as PersonCamData. cancelPlayRequest cancels only this kind of request.
     */
    public void getPersonCam(String deviceId, final CommonResponseListener commonResponseListener) {
        mgetPersonCamRequest = new FastJsonRequest<PersonCamData>(Request.Method.POST,
                "/yiXinApp/private/play", PersonCamData.class, null,
                new Response.Listener<PersonCamData>() {
                    @Override
                    public void onResponse(PersonCamData response) {
                        commonResponseListener.onSuccessListener(response);
                        Log.i("JRequest", "success");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                commonResponseListener.onFailedListener(error);
                Log.i("JsonRequest", "failed");
            }
        });

        Map<String, String> map = new HashMap<String, String>();
        // The token is read from the global session at call time, so each request carries whatever
        // the session holds at that moment.
        map.put("userToken", GlobalSessionManager.getInstance().getUserToken());
        map.put("deviceId", deviceId);
        mgetPersonCamRequest.setBody(map);
        queue.add(mgetPersonCamRequest);
    }

    /**
     * Unlike the map-based calls, this one sends a JSON document, so forceRefresh travels as a
     * JSON boolean rather than a string; the listener is typed to CamRefreshData.
     */
    public void refreshPersonCam(String deviceId,boolean forceRefresh, final CommonResponseListener<CamRefreshData> commonResponseListener) {
        mRefreshPersonCamRequest = new FastJsonRequest<CamRefreshData>(Request.Method.POST,
                "/yiXinApp/device/refresh", CamRefreshData.class, null,
                new Response.Listener<CamRefreshData>() {
                    @Override
                    public void onResponse(CamRefreshData response) {
                        commonResponseListener.onSuccessListener(response);
                        Log.i("JRequest", "success");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                commonResponseListener.onFailedListener(error);
                Log.i("JRequest", "failed");
            }
        });

        // For deviceId "cam1" and forceRefresh true, the body is a JSON object holding deviceId
        // "cam1", the current userToken and an unquoted true; this code does not fix the key order
        // in the text.
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("deviceId", deviceId);
        jsonObject.put("userToken", GlobalSessionManager.getInstance().getUserToken());
        jsonObject.put("forceRefresh",forceRefresh);
        // getBytes() uses the platform default charset, which is UTF-8 on Android.
        mRefreshPersonCamRequest.setBody(jsonObject.toJSONString().getBytes());
        queue.add(mRefreshPersonCamRequest);
    }

    /**
     * Sends token, deviceId, os "android" and playType "1" to the stop endpoint. cancelRequest
     * does not cancel this request, so a stop that is already enqueued still runs and reaches its
     * listener.
     */
    public void stopPersonCam(String deviceId,final CommonResponseListener commonResponseListener){
        mStopPersonCamRequest=new FastJsonRequest<StopPersonCamData>(Request.Method.POST,
                "/yiXinApp/private/stop",StopPersonCamData.class,null,
                new Response.Listener<StopPersonCamData>() {
                    @Override
                    public void onResponse(StopPersonCamData response) {
                        commonResponseListener.onSuccessListener(response);
                        Log.i("JRequest", "success");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                commonResponseListener.onFailedListener(error);
                Log.i("JsonRequest", "failed");
            }
        });
        Map<String, String> map = new HashMap<String, String>();
        map.put("userToken", GlobalSessionManager.getInstance().getUserToken());
        map.put("deviceId", deviceId);
        map.put("os","android");
        // playType is "1" here and "0" in heartPersonCam; otherwise the two calls send the same
        // four keys.
        map.put("playType","1");
        mStopPersonCamRequest.setBody(map);
        queue.add(mStopPersonCamRequest);
    }

    /**
     * Sends a single request to the heart endpoint and schedules nothing itself, so any repetition
     * is up to the caller. Each call replaces mheartPersonCamRequest, so cancelRequest reaches
     * only the newest one.
     */
    public void heartPersonCam(String deviceId,final CommonResponseListener commonResponseListener){
        mheartPersonCamRequest=new FastJsonRequest<CamHeartData>(Request.Method.POST,
                "/yiXinApp/private/heart",CamHeartData.class,null,
                new Response.Listener<CamHeartData>() {
                    @Override
                    public void onResponse(CamHeartData response) {
                        commonResponseListener.onSuccessListener(response);
                        Log.i("JRequest", "success");
                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                commonResponseListener.onFailedListener(error);
                Log.i("JsonRequest", "failed");
            }
        });
        Map<String, String> map = new HashMap<String, String>();
        map.put("userToken", GlobalSessionManager.getInstance().getUserToken());
        map.put("deviceId", deviceId);
        map.put("os","android");
        map.put("playType","0");
        mheartPersonCamRequest.setBody(map);
        queue.add(mheartPersonCamRequest);
    }

    /**
     * Posts the token and deviceId to getDeviceUploadSwich; the reply type is the same
     * UploadSwichData that setUploadSwich receives.
     */
    public void getUploadSwich(String deviceId,final CommonResponseListener commonResponseListener){
        mgetUploadSwichRequest=new FastJsonRequest<UploadSwichData>(Request.Method.POST,
                "/yiXinApp/device/getDeviceUploadSwich",UploadSwichData.class,null,
                new Response.Listener<UploadSwichData>() {
                    @Override
                    public void onResponse(UploadSwichData response) {
                        commonResponseListener.onSuccessListener(response);
                        Log.i("JRequest", "success");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                commonResponseListener.onFailedListener(error);
                Log.i("JRequest", "failed");
            }
        });
        Map<String, String> map = new HashMap<String, String>();
        map.put("userToken", GlobalSessionManager.getInstance().getUserToken());
        map.put("deviceId", deviceId);
        mgetUploadSwichRequest.setBody(map);
        queue.add(mgetUploadSwichRequest);
    }

    /**
     * Although it takes only deviceId, this method always sends switchType 3 and switchValue 1 as
     * JSON numbers to setSwitch, with no user token. The request is kept in msetSwitchRequest, but
     * neither cancel method touches that field.
     */
    public void setUploadSwich(String deviceId,final CommonResponseListener commonResponseListener){
        msetSwitchRequest=new FastJsonRequest<UploadSwichData>(Request.Method.POST,
                "/yiXinApp/device/setSwitch",UploadSwichData.class,null,
                new Response.Listener<UploadSwichData>() {
                    @Override
                    public void onResponse(UploadSwichData response) {
                        commonResponseListener.onSuccessListener(response);
                        Log.i("JRequest", "success");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                commonResponseListener.onFailedListener(error);
                Log.i("JRequest", "failed");
            }
        });
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("deviceId", deviceId);
        jsonObject.put("switchType",3);
        jsonObject.put("switchValue",1);
        msetSwitchRequest.setBody(jsonObject.toJSONString().getBytes());
        queue.add(msetSwitchRequest);
    }

    /**
     * 获取摄像机开关信息
     */
    public void getSwitch(String deviceId,int switchType,final CommonResponseListener commonResponseListener){
        mgetFlowSwichRequest=new FastJsonRequest<SwitchData>(Request.Method.POST,
                "/yiXinApp/device/getSwitch",SwitchData.class,null,
                new Response.Listener<SwitchData>() {
                    @Override
                    public void onResponse(SwitchData response) {
                        commonResponseListener.onSuccessListener(response);
                        Log.i("JRequest","success");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                commonResponseListener.onFailedListener(error);
                Log.i("JRequest","failed");
            }
        });
        Map<String,String> params=new HashMap<String,String>();
        params.put("deviceId",deviceId);
        // switchType becomes a decimal string for the map body, so 3 is sent as "3"; unlike
        // setUploadSwich, the value travels as text and no token is sent.
        params.put("switchType",""+switchType);
        mgetFlowSwichRequest.setBody(params);
        queue.add(mgetFlowSwichRequest);

    }







    /**
     * Cancels and clears the play, refresh, heartbeat, upload-switch read and go requests, each
     * only if its field is non-null, so a call made twice or before any request does nothing. The
     * stop, set-switch and get-switch requests keep running. Volley does not deliver a cancelled
     * request's response to its listener.
     */
    public void cancelRequest() {
        if (mgetPersonCamRequest != null) {
            mgetPersonCamRequest.cancel();
            mgetPersonCamRequest = null;
        }
        if (mRefreshPersonCamRequest!=null){
            mRefreshPersonCamRequest.cancel();
            mRefreshPersonCamRequest=null;
        }
        if(mheartPersonCamRequest!=null){
            mheartPersonCamRequest.cancel();
            mheartPersonCamRequest=null;
        }
        if(mgetUploadSwichRequest!=null){
            mgetUploadSwichRequest.cancel();
            mgetUploadSwichRequest=null;
        }
        if(mGoRequest!=null){
            mGoRequest.cancel();
            mGoRequest=null;
        }
    }

    /**
     * 取消私密摄像机播放请求
     */
    public void cancelPlayRequest(){
        // Only the play request is cancelled, and any refresh or heartbeat stays in flight; the
        // null check makes repeated calls do nothing.
        if (mgetPersonCamRequest != null) {
            mgetPersonCamRequest.cancel();
            mgetPersonCamRequest = null;
        }
    }


}
