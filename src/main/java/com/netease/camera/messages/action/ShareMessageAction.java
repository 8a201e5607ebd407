/*
 * Sends three share-related POST requests through the app's Volley request queue, one to answer a
 * share invitation, one for the owner to accept or reject a request to watch, and one to confirm
 * an owner verification. Each method builds a FastJsonRequest for a relative path that parses the
 * response into DefaultData. It sets the body to a JSON object converted to bytes and tags the
 * request with SHARE_MESSAGE_TAG before queueing it. Results go to the optional
 * CommonResponseListener. cancelRequest uses the shared tag to cancel any of these requests that
 * are still pending.
 */
package com.netease.camera.messages.action;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.datainfo.DefaultData;
import com.netease.camera.global.http.volley.FastJsonRequest;
import com.netease.camera.global.http.volley.RequestQueueManager;
import com.netease.camera.global.interfaces.CommonResponseListener;

public class ShareMessageAction {

    /**
     * All three requests carry this tag, so one cancelAll call drops every request of this kind
     * still pending on that queue.
     */
    public static final String SHARE_MESSAGE_TAG = "ShareMessageTag";

    private Context mContext;
    private RequestQueue mRequestQueue;

    /**
     * Uses the application context, so this object holds no reference to an activity.
     */
    public ShareMessageAction(){
        mContext = CamApplication.Instance();
        mRequestQueue = RequestQueueManager.getRequestQueue(mContext);
    }

    /**
     * 查看分享
     * @param callerUserName    拨测方用户名
     * @param callerPhoneArea   拨测方手机区号
     * @param deviceId          设备id
     * @param acceptOrReject    true为同意
     * @param commonResponseListener
     */
    public void requestShareAcceptOrReject(String callerUserName, String callerPhoneArea, String deviceId, boolean acceptOrReject, final CommonResponseListener<DefaultData> commonResponseListener){
        // Success delivers the parsed DefaultData to the listener, and failure delivers the
        // VolleyError. With a null listener, the outcome is ignored.
        FastJsonRequest request = new FastJsonRequest<>(Request.Method.POST, "/yiXinApp/share/acceptOrReject", DefaultData.class, null, new Response.Listener<DefaultData>() {
            @Override
            public void onResponse(DefaultData response) {
                if (commonResponseListener != null){
                    commonResponseListener.onSuccessListener(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (commonResponseListener != null){
                    commonResponseListener.onFailedListener(error);
                }
            }
        });

        JSONObject jsonObject =  new JSONObject();
        jsonObject.put("userName", callerUserName);
        // The phone area is added only when it is non-null. The remaining fields are put whatever
        // their values.
        if (callerPhoneArea != null)
            jsonObject.put("phoneArea", callerPhoneArea);
        jsonObject.put("deviceId", deviceId);
        // Stored as a boolean, so it goes out as JSON true or false rather than a string.
        jsonObject.put("acceptOrReject", acceptOrReject);
        
        // getBytes() uses the platform default charset, which is UTF-8 on Android.
        request.setBody(jsonObject.toJSONString().getBytes());
        request.setTag(SHARE_MESSAGE_TAG);
        mRequestQueue.add(request);
    }

    /**
     * 请求主人查看
     * @param ownerUserName    拨测方用户名
     * @param ownerPhoneArea   拨测方手机区号
     * @param deviceId          设备id
     * @param inviterToken      邀请方token
     * @param acceptOrReject    true为同意
     * @param commonResponseListener
     */
    public void requestAskForWatchShare(String ownerUserName, String ownerPhoneArea, String deviceId, String inviterToken, boolean acceptOrReject, final CommonResponseListener<DefaultData> commonResponseListener){
        // Same flow as requestShareAcceptOrReject, with a different path and an extra inviter
        // field.
        FastJsonRequest request = new FastJsonRequest<>(Request.Method.POST, "/yiXinApp/share/ownerAcceptOrReject", DefaultData.class, null, new Response.Listener<DefaultData>() {
            @Override
            public void onResponse(DefaultData response) {
                if (commonResponseListener != null){
                    commonResponseListener.onSuccessListener(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (commonResponseListener != null){
                    commonResponseListener.onFailedListener(error);
                }
            }
        });

        JSONObject jsonObject =  new JSONObject();
        jsonObject.put("userName", ownerUserName);
        if (ownerPhoneArea != null)
            jsonObject.put("phoneArea", ownerPhoneArea);
        jsonObject.put("deviceId", deviceId);
        // The inviter token is sent under the key "inviteUid".
        jsonObject.put("inviteUid", inviterToken);
        jsonObject.put("acceptOrReject", acceptOrReject);

        request.setBody(jsonObject.toJSONString().getBytes());
        request.setTag(SHARE_MESSAGE_TAG);
        mRequestQueue.add(request);
    }

    /**
     * 确认主人查看
     * @param deviceId          设备id
     * @param inviterToken      邀请方token
     * @param commonResponseListener
     */
    public void requestVerifyForWatch(String deviceId, String inviterToken, final CommonResponseListener<DefaultData> commonResponseListener){
        // Posts to a path under /user rather than /share. The body holds only the device id and
        // the inviter token.
        FastJsonRequest request = new FastJsonRequest<>(Request.Method.POST, "/yiXinApp/user/ownerAcceptVerify", DefaultData.class, null, new Response.Listener<DefaultData>() {
            @Override
            public void onResponse(DefaultData response) {
                if (commonResponseListener != null){
                    commonResponseListener.onSuccessListener(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (commonResponseListener != null){
                    commonResponseListener.onFailedListener(error);
                }
            }
        });

        JSONObject jsonObject =  new JSONObject();
        jsonObject.put("deviceId", deviceId);
        jsonObject.put("inviteUid", inviterToken);

        request.setBody(jsonObject.toJSONString().getBytes());
        request.setTag(SHARE_MESSAGE_TAG);
        mRequestQueue.add(request);
    }

    /**
     * Volley's cancelAll by tag cancels both queued and in-flight requests with that tag.
     * Cancelled requests deliver no response, so their listeners are never called.
     */
    public void cancelRequest(){
        RequestQueueManager.getRequestQueue(mContext).cancelAll(SHARE_MESSAGE_TAG);
    }
}
