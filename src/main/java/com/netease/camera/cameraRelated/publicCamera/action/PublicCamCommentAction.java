/*
 * Fetches and posts chat messages for a public camera over a Volley queue. Every request is tagged
 * with one constant, so cancelAllRequest can drop them all at once. The queue is obtained with the
 * application context, so the action keeps no reference to a screen. Results and errors go
 * straight to the caller's CommonResponseListener.
 */
package com.netease.camera.cameraRelated.publicCamera.action;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.netease.camera.cameraRelated.publicCamera.datainfo.PublicCommentData;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.datainfo.DefaultData;
import com.netease.camera.global.http.volley.FastJsonRequest;
import com.netease.camera.global.http.volley.RequestQueueManager;
import com.netease.camera.global.interfaces.CommonResponseListener;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublicCamCommentAction {
    /**
     * The tag is shared by both request kinds; cancelling by it stops pending requests from
     * reporting, but has no effect on requests already delivered.
     */
    public static final String PublicCamCommentActionTAG = "PublicCamCommentAction_TAG";
    private Context mContext;

    public PublicCamCommentAction() {
        mContext = CamApplication.Instance();
    }

    /**
     * Requests created by other instances carry the same tag, so they are cancelled too if they
     * went onto this same queue.
     */
    public void cancelAllRequest() {
        RequestQueue queue = RequestQueueManager.getRequestQueue(mContext);
        queue.cancelAll(PublicCamCommentActionTAG);
    }

    /**
     * messageType is boxed so the caller can pass null to leave the field out of the JSON body;
     * createTime is sent as a JSON number.
     */
    public void getComment(String deviceId, Integer messageType, long createTime, final CommonResponseListener commonResponseListener) {
        RequestQueue queue = RequestQueueManager.getRequestQueue(mContext);
        FastJsonRequest<PublicCommentData> request = new FastJsonRequest<>(
                Request.Method.POST, "/yiXinApp/squareChat/chatList", PublicCommentData.class, null,
                new Response.Listener<PublicCommentData>() {
                    @Override
                    public void onResponse(PublicCommentData response) {
                        commonResponseListener.onSuccessListener(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        commonResponseListener.onFailedListener(error);
                    }
                });

        JSONObject postBodyJson = new JSONObject();
        postBodyJson.put("deviceId", deviceId);
        if (messageType != null) {
            postBodyJson.put("messageType", messageType);
        }
        postBodyJson.put("createTime", createTime);
        request.setBody(postBodyJson.toJSONString().getBytes());

        request.setTag(PublicCamCommentActionTAG);
        queue.add(request);
    }

    /**
     * Passes the file list to FastJsonRequest along with a String map. Here messageType is an int
     * and is turned into its decimal text, so 2 becomes "2", because the map holds only Strings.
     */
    public void sendComment(String deviceId, int messageType, String chatContent, List<File> fileList, final CommonResponseListener commonResponseListener) {
        RequestQueue queue = RequestQueueManager.getRequestQueue(mContext);

        FastJsonRequest<DefaultData> request = new FastJsonRequest<>(Request.Method.POST, "/yiXinApp/squareChat/chat",
                true, fileList, DefaultData.class, null, null, new Response.Listener<DefaultData>() {
            @Override
            public void onResponse(DefaultData response) {
                commonResponseListener.onSuccessListener(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                commonResponseListener.onFailedListener(error);
            }
        });

        Map<String, String> postBody = new HashMap<>();
        postBody.put("deviceId", deviceId);
        postBody.put("messageType", messageType + "");
        // A null chat content is left out rather than stored, so a message with no text sends no
        // chatContent key.
        if (chatContent != null) {
            postBody.put("chatContent", chatContent);
        }

        request.setBody(postBody);
        request.setTag(PublicCamCommentActionTAG);
        queue.add(request);
    }
}
