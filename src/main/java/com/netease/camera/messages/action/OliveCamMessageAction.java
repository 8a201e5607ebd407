package com.netease.camera.messages.action;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.http.volley.FastJsonRequest;
import com.netease.camera.global.http.volley.RequestQueueManager;
import com.netease.camera.global.interfaces.CommonResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the system messages of the current user (notices, share invitations and requests,
 * follower verifications, marketing). Every request carries OLIVECAM_MESSAGE_TAG, so
 * cancelRequest drops all of them together.
 */
public class OliveCamMessageAction {

    public static final String OLIVECAM_MESSAGE_TAG = "OliveCamMessageTag";

    private Context mContext;
    private RequestQueue mRequestQueue;

    public OliveCamMessageAction() {
        mContext = CamApplication.Instance();
        mRequestQueue = RequestQueueManager.getRequestQueue(mContext);
    }

    /**
     * Asks for at most count system messages, newest first. A startTime of 0 starts at the newest
     * message; a positive one returns messages strictly older than it.
     */
    public void requestOliveCamMessageData(String userName, String areaCode, long startTime, int count,
                                           final CommonResponseListener<OliveCamMessageData> listener) {
        FastJsonRequest<OliveCamMessageData> request = new FastJsonRequest<>(Request.Method.POST,
                "/yiXinApp/message/systemList", OliveCamMessageData.class, null, new Response.Listener<OliveCamMessageData>() {
            @Override
            public void onResponse(OliveCamMessageData response) {
                if (listener != null) {
                    listener.onSuccessListener(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onFailedListener(error);
                }
            }
        });

        Map<String, String> params = new HashMap<>();
        params.put("userName", userName);
        if (areaCode != null) {
            params.put("phoneArea", areaCode);
        }
        params.put("startTime", String.valueOf(startTime));
        params.put("count", String.valueOf(count));
        request.setBody(params);
        request.setTag(OLIVECAM_MESSAGE_TAG);
        mRequestQueue.add(request);
    }

    public void cancelRequest() {
        mRequestQueue.cancelAll(OLIVECAM_MESSAGE_TAG);
    }

    /**
     * Reply of systemList: {"code":200,"msg":"...","result":[ResultEntity...]}, newest first.
     */
    public static class OliveCamMessageData {
        private int code;
        private String msg;
        private ArrayList<ResultEntity> result;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public ArrayList<ResultEntity> getResult() {
            return result;
        }

        public void setResult(ArrayList<ResultEntity> result) {
            this.result = result;
        }

        /**
         * One system message. subType is one of default, share, request, SHAREREPLY, REQUESTREPLY,
         * VIEW, VERIFY, VERIFYREPLY, MARKETING; inviteId is the uid of the user who asked.
         * shareState: 0 pending, 1 accepted, -2 failed. isRead is kept locally.
         */
        public static class ResultEntity {
            private String title;
            private long messageTime;
            private String type;
            private String subType;
            private String picUrl;
            private String author;
            private String content;
            private String description;
            private String wapUrl;
            private String deviceId;
            private String inviteId;
            private int shareState;
            private int isRead;

            public ResultEntity() {
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public long getMessageTime() {
                return messageTime;
            }

            public void setMessageTime(long messageTime) {
                this.messageTime = messageTime;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getSubType() {
                return subType;
            }

            public void setSubType(String subType) {
                this.subType = subType;
            }

            public String getPicUrl() {
                return picUrl;
            }

            public void setPicUrl(String picUrl) {
                this.picUrl = picUrl;
            }

            public String getAuthor() {
                return author;
            }

            public void setAuthor(String author) {
                this.author = author;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getDescription() {
                return description;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public String getWapUrl() {
                return wapUrl;
            }

            public void setWapUrl(String wapUrl) {
                this.wapUrl = wapUrl;
            }

            public String getDeviceId() {
                return deviceId;
            }

            public void setDeviceId(String deviceId) {
                this.deviceId = deviceId;
            }

            public String getInviteId() {
                return inviteId;
            }

            public void setInviteId(String inviteId) {
                this.inviteId = inviteId;
            }

            public int getShareState() {
                return shareState;
            }

            public void setShareState(int shareState) {
                this.shareState = shareState;
            }

            public int getIsRead() {
                return isRead;
            }

            public void setIsRead(int isRead) {
                this.isRead = isRead;
            }
        }
    }
}
