package com.netease.camera.messages.action;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the alarm (GIF) messages of the current user and tells the server which ones the user
 * deleted. Every request carries ALARM_MESSAGE_TAG, so cancelRequest drops all of them together.
 */
public class AlarmMessageAction {

    public static final String ALARM_MESSAGE_TAG = "AlarmMessageTag";

    private Context mContext;
    private RequestQueue mRequestQueue;

    public AlarmMessageAction() {
        mContext = CamApplication.Instance();
        mRequestQueue = RequestQueueManager.getRequestQueue(mContext);
    }

    /**
     * Asks for at most count alarm messages, newest first. A startTime of 0 starts at the newest
     * message; a positive one returns messages strictly older than it.
     */
    public void requestAlarmMessageData(String userName, String areaCode, long startTime, int count,
                                        final CommonResponseListener<AlarmMessageData> listener) {
        FastJsonRequest<AlarmMessageData> request = new FastJsonRequest<>(Request.Method.POST,
                "/yiXinApp/message/alarmList", AlarmMessageData.class, null, new Response.Listener<AlarmMessageData>() {
            @Override
            public void onResponse(AlarmMessageData response) {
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
        request.setTag(ALARM_MESSAGE_TAG);
        mRequestQueue.add(request);
    }

    /**
     * Deletes the given messages on the server. Each message goes out with its id and its time.
     */
    public void requestDeleteAlarmMessage(ArrayList<AlarmMessageData.ResultEntity> messages, String userName, String areaCode,
                                          final CommonResponseListener<DefaultData> listener) {
        FastJsonRequest<DefaultData> request = new FastJsonRequest<>(Request.Method.POST,
                "/yiXinApp/message/deleteAlarm", DefaultData.class, null, new Response.Listener<DefaultData>() {
            @Override
            public void onResponse(DefaultData response) {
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

        JSONArray messageArray = new JSONArray();
        for (AlarmMessageData.ResultEntity entity : messages) {
            JSONObject item = new JSONObject();
            item.put("id", entity.getId());
            item.put("time", entity.getTime());
            messageArray.add(item);
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("userName", userName);
        if (areaCode != null) {
            jsonObject.put("phoneArea", areaCode);
        }
        jsonObject.put("messages", messageArray);

        request.setBody(jsonObject.toJSONString().getBytes());
        request.setTag(ALARM_MESSAGE_TAG);
        mRequestQueue.add(request);
    }

    public void cancelRequest() {
        mRequestQueue.cancelAll(ALARM_MESSAGE_TAG);
    }

    /**
     * Reply of alarmList: {"code":200,"msg":"...","result":[ResultEntity...]}, newest first.
     */
    public static class AlarmMessageData {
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
         * One alarm: the camera, the time in ms, the preview picture and the GIF. isDeleted and
         * isRead are kept locally and start at 0.
         */
        public static class ResultEntity {
            private int id;
            private String deviceId;
            private long time;
            private String preImgUrl;
            private String gifUrl;
            private String shortKey;
            private String gifKey;
            private String cameraName;
            private int isDeleted;
            private int isRead;

            public ResultEntity() {
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getDeviceId() {
                return deviceId;
            }

            public void setDeviceId(String deviceId) {
                this.deviceId = deviceId;
            }

            public long getTime() {
                return time;
            }

            public void setTime(long time) {
                this.time = time;
            }

            public String getPreImgUrl() {
                return preImgUrl;
            }

            public void setPreImgUrl(String preImgUrl) {
                this.preImgUrl = preImgUrl;
            }

            public String getGifUrl() {
                return gifUrl;
            }

            public void setGifUrl(String gifUrl) {
                this.gifUrl = gifUrl;
            }

            public String getShortKey() {
                return shortKey;
            }

            public void setShortKey(String shortKey) {
                this.shortKey = shortKey;
            }

            public String getGifKey() {
                return gifKey;
            }

            public void setGifKey(String gifKey) {
                this.gifKey = gifKey;
            }

            public String getCameraName() {
                return cameraName;
            }

            public void setCameraName(String cameraName) {
                this.cameraName = cameraName;
            }

            public int getIsDeleted() {
                return isDeleted;
            }

            public void setIsDeleted(int isDeleted) {
                this.isDeleted = isDeleted;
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
