/*
 * Sends the public-camera requests over a Volley queue: eight POST endpoints, plus an image
 * download handed to ImageUtil. Each method builds a FastJsonRequest whose listeners forward the
 * parsed result or the VolleyError to the caller's CommonResponseListener. The method then fills
 * the body, stores the request in its own field and enqueues it. Those fields are the only state
 * and are read by cancelRequest and cancelPlayRequest, so only the most recent request of each
 * kind can be cancelled. Bodies are either a String map or the bytes of fastjson JSON text.
 */
package com.netease.camera.cameraRelated.publicCamera.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.netease.camera.cameraRelated.privateCamera.datainfo.GoData;
import com.netease.camera.cameraRelated.publicCamera.datainfo.CameraDetailData;
import com.netease.camera.cameraRelated.publicCamera.datainfo.LiveAdsData;
import com.netease.camera.cameraRelated.publicCamera.datainfo.PublicFocusData;
import com.netease.camera.cameraRelated.publicCamera.datainfo.PublicHeartData;
import com.netease.camera.cameraRelated.publicCamera.datainfo.PublicPlayData;
import com.netease.camera.cameraRelated.publicCamera.datainfo.PublicStopData;
import com.netease.camera.global.http.volley.FastJsonRequest;
import com.netease.camera.global.http.volley.RequestQueueManager;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.manager.GlobalSessionManager;
import com.netease.camera.global.util.ImageUtil;

import java.util.HashMap;
import java.util.Map;

public class PublicCamAction {

    private Context mContext;

    /**
     * Obtained once from RequestQueueManager in the constructor; every method enqueues onto it.
     */
    private RequestQueue queue;

    /**
     * Each field holds the latest request of its kind. A new call overwrites it, so an earlier
     * request stays queued but can no longer be reached by the cancel methods.
     */
    private FastJsonRequest<GoData> mGoRequest;
    private FastJsonRequest<CameraDetailData> mCameraDetailRequest;
    private FastJsonRequest<PublicPlayData> mPublicPlayRequest;
    private FastJsonRequest<PublicStopData> mPublicStopRequest;
    private FastJsonRequest<PublicHeartData> mPublicHeartRequest;
    private FastJsonRequest<PublicFocusData> mPublicFocusRequest;
    private FastJsonRequest<PublicFocusData> mSendVerifyMsgRequest;
    private FastJsonRequest<LiveAdsData> mGetLiveAdsRequest;

    public PublicCamAction(Context context) {
        queue = RequestQueueManager.getRequestQueue(context);
        mContext = context;
    }

    /**
     * Sends the device id as a one-entry String map with no user token, and reports GoData on
     * success or the VolleyError on failure.
     */
    public void getGo(String deviceId, final CommonResponseListener commonResponseListener) {

        mGoRequest = new FastJsonRequest(
                Request.Method.POST,
                "/yiXinApp/video/go",
                GoData.class,
                null,
                new Response.Listener<GoData>() {
                    @Override
                    public void onResponse(GoData response) {
                        // The caller's listener is invoked without a null check, so every method
                        // here needs a non-null listener.
                        commonResponseListener.onSuccessListener(response);
                        Log.i("JRequest", "success");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        commonResponseListener.onFailedListener(error);
                        Log.i("JsonRequest", "failed");
                    }
                });
        // Unlike the JSON bodies elsewhere, this passes a String map to setBody.
        Map<String, String> postBody = new HashMap<String, String>();
        postBody.put("deviceId", deviceId);
        mGoRequest.setBody(postBody);
        // Adding to the queue returns at once; the listeners fire later, when Volley delivers the
        // response or the error.
        queue.add(mGoRequest);

    }

    /**
     * Sends deviceId, location and a constant relateNum of 6 in a JSON body; no user token is
     * included.
     */
    public void getCameraDetail(String deviceId, String location,
                                final CommonResponseListener commonResponseListener) {

        mCameraDetailRequest = new FastJsonRequest(
                Request.Method.POST,
                "/yiXinApp/square/cameraDetail",
                CameraDetailData.class,
                null,
                new Response.Listener<CameraDetailData>() {
                    @Override
                    public void onResponse(CameraDetailData response) {
                        commonResponseListener.onSuccessListener(response);
                        Log.i("JRequest", "success");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        commonResponseListener.onFailedListener(error);
                        Log.i("JsonRequest", "failed");
                    }
                });
        // A fastjson JSONObject keeps value types, so relateNum is written as the JSON number 6,
        // whereas the map bodies hold only Strings.
        JSONObject postBody = new JSONObject();
        postBody.put("deviceId", deviceId);
        postBody.put("location", location);
        postBody.put("relateNum", 6);
        // The JSON text is encoded with the platform default charset, UTF-8 on Android, before
        // being set as the body; the later JSON methods do the same.
        mCameraDetailRequest.setBody(postBody.toJSONString().getBytes());
        queue.add(mCameraDetailRequest);
    }

    /**
     * The body pairs the device id with the user token read from GlobalSessionManager at the
     * moment of the call.
     */
    public void getPublicPlay(String deviceId, final CommonResponseListener commonResponseListener) {

        mPublicPlayRequest = new FastJsonRequest(
                Request.Method.POST,
                "/yiXinApp/square/play",
                PublicPlayData.class,
                null,
                new Response.Listener<PublicPlayData>() {
                    @Override
                    public void onResponse(PublicPlayData response) {
                        commonResponseListener.onSuccessListener(response);
                        Log.i("JRequest", "success");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        commonResponseListener.onFailedListener(error);
                        Log.i("JsonRequest", "failed");
                    }
                });
        Map<String, String> postBody = new HashMap<String, String>();
        postBody.put("userToken", GlobalSessionManager.getInstance().getUserToken());
        postBody.put("deviceId", deviceId);
        mPublicPlayRequest.setBody(postBody);
        queue.add(mPublicPlayRequest);

    }

    /**
     * Built like getPublicPlay but sent to the stop path. cancelRequest never cancels this one, so
     * a queued stop still reports to its listener.
     */
    public void getPublicStop(String deviceId, final CommonResponseListener commonResponseListener) {

        mPublicStopRequest = new FastJsonRequest(
                Request.Method.POST,
                "/yiXinApp/square/stop",
                PublicStopData.class,
                null,
                new Response.Listener<PublicStopData>() {
                    @Override
                    public void onResponse(PublicStopData response) {
                        commonResponseListener.onSuccessListener(response);
                        Log.i("JRequest", "success");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        commonResponseListener.onFailedListener(error);
                        Log.i("JsonRequest", "failed");
                    }
                });
        Map<String, String> postBody = new HashMap<String, String>();
        postBody.put("userToken", GlobalSessionManager.getInstance().getUserToken());
        postBody.put("deviceId", deviceId);
        mPublicStopRequest.setBody(postBody);
        queue.add(mPublicStopRequest);

    }

    /**
     * Carries only the device id as a String map, without a user token.
     */
    public void getPublicHeart(String deviceId, final CommonResponseListener commonResponseListener) {

        mPublicHeartRequest = new FastJsonRequest(
                Request.Method.POST,
                "/yiXinApp/square/heart",
                PublicHeartData.class,
                null,
                new Response.Listener<PublicHeartData>() {
                    @Override
                    public void onResponse(PublicHeartData response) {
                        commonResponseListener.onSuccessListener(response);
                        Log.i("JRequest", "success");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        commonResponseListener.onFailedListener(error);
                        Log.i("JsonRequest", "failed");
                    }
                });
        Map<String, String> postBody = new HashMap<String, String>();
        postBody.put("deviceId", deviceId);
        mPublicHeartRequest.setBody(postBody);
        queue.add(mPublicHeartRequest);

    }

    /**
     * focusStatus is passed through unchecked as a JSON number, together with the device id and
     * the current user token.
     */
    public void getPublicFocus(String deviceId, int focusStatus,
                               final CommonResponseListener commonResponseListener) {

        mPublicFocusRequest = new FastJsonRequest(
                Request.Method.POST,
                "/yiXinApp/user/focus",
                PublicFocusData.class,
                null,
                new Response.Listener<PublicFocusData>() {
                    @Override
                    public void onResponse(PublicFocusData response) {
                        commonResponseListener.onSuccessListener(response);
                        Log.i("JRequest", "success");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        commonResponseListener.onFailedListener(error);
                        Log.i("JsonRequest", "failed");
                    }
                });
        JSONObject postBody = new JSONObject();
        postBody.put("deviceId", deviceId);
        postBody.put("userToken", GlobalSessionManager.getInstance().getUserToken());
        postBody.put("focusStatus", focusStatus);
        mPublicFocusRequest.setBody(postBody.toJSONString().getBytes());
        queue.add(mPublicFocusRequest);

    }

    /**
     * Parses the reply into PublicFocusData, the same type getPublicFocus uses; message is sent as
     * a JSON string next to the device id and user token.
     */
    public void sendVerifyMsg(String deviceId, String message,
                              final CommonResponseListener commonResponseListener) {

        mSendVerifyMsgRequest = new FastJsonRequest(
                Request.Method.POST,
                "/yiXinApp/user/sendVerifyMsg",
                PublicFocusData.class,
                null,
                new Response.Listener<PublicFocusData>() {
                    @Override
                    public void onResponse(PublicFocusData response) {
                        commonResponseListener.onSuccessListener(response);
                        Log.i("JRequest", "success");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        commonResponseListener.onFailedListener(error);
                        Log.i("JsonRequest", "failed");
                    }
                });
        JSONObject postBody = new JSONObject();
        postBody.put("deviceId", deviceId);
        postBody.put("userToken", GlobalSessionManager.getInstance().getUserToken());
        postBody.put("message", message);
        mSendVerifyMsgRequest.setBody(postBody.toJSONString().getBytes());
        queue.add(mSendVerifyMsgRequest);

    }

    /**
     * Needs no device or token: the body holds only platformType with the fixed value 3, and the
     * request goes to an absolute URL instead of a path. Its log lines use separate tags, so ad
     * traffic can be filtered apart from the rest.
     */
    public void getLiveAds(final CommonResponseListener commonResponseListener) {

        mGetLiveAdsRequest = new FastJsonRequest(
                Request.Method.POST,
                "http://ads-test.example/yiXinApp/system/getLiveAds",
                LiveAdsData.class,
                null,
                new Response.Listener<LiveAdsData>() {
                    @Override
                    public void onResponse(LiveAdsData response) {
                        commonResponseListener.onSuccessListener(response);
                        Log.i("JADSRequest", "success");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        commonResponseListener.onFailedListener(error);
                        Log.i("JsonADSRequest", "failed");
                    }
                });
        JSONObject postBody = new JSONObject();
        postBody.put("platformType", 3);
        mGetLiveAdsRequest.setBody(postBody.toJSONString().getBytes());
        queue.add(mGetLiveAdsRequest);

    }

    /**
     * No Volley request is stored here, so neither cancel method can stop this download.
     */
    public void requestAdsImage(String imageUrl, CommonResponseListener<Bitmap> commonResponseListener) {
        ImageUtil.downloadImage(imageUrl,commonResponseListener);
    }

    /**
     * Cancels and clears every stored request except mPublicStopRequest. Null fields are skipped,
     * so a repeat call, or one made before any request, does nothing. Volley delivers neither
     * success nor error for a cancelled request, so those callers get no callback at all.
     */
    public void cancelRequest() {

        if (mPublicPlayRequest != null) {
            mPublicPlayRequest.cancel();
            mPublicPlayRequest = null;
        }

        if (mCameraDetailRequest != null) {
            mCameraDetailRequest.cancel();
            mCameraDetailRequest = null;
        }

        if (mPublicHeartRequest != null) {
            mPublicHeartRequest.cancel();
            mPublicHeartRequest = null;
        }

        if (mPublicFocusRequest != null) {
            mPublicFocusRequest.cancel();
            mPublicFocusRequest = null;
        }
        if (mSendVerifyMsgRequest != null) {
            mSendVerifyMsgRequest.cancel();
            mSendVerifyMsgRequest = null;
        }
        if (mGoRequest != null) {
            mGoRequest.cancel();
            mGoRequest = null;
        }
        if (mGetLiveAdsRequest != null) {
            mGetLiveAdsRequest.cancel();
            mGetLiveAdsRequest = null;
        }

    }

    /**
     * Cancels only the play request and leaves the detail, heartbeat and other requests running;
     * clearing the field makes a repeat call a no-op.
     */
    public void cancelPlayRequest() {
        if (mPublicPlayRequest != null) {
            mPublicPlayRequest.cancel();
            mPublicPlayRequest = null;
        }

    }

}
