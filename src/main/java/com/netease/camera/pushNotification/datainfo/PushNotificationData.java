/*
 * Holds a push in two layers: the outer object's content is itself a JSON string, so it is parsed
 * a second time into ContentData. MessageFragment does that second parse on the intent's
 * pushContent extra and picks a tab from messageType. The classes only hold fields; no parsing or
 * ack is done here.
 */
package com.netease.camera.pushNotification.datainfo;

import com.alibaba.fastjson.JSONObject;

/**
 * 推送服务送来的一条消息：{"type":1,"message":{"content":"<ContentData 的 JSON 字符串>"}}。
 * type 为 2 的消息需要向推送服务确认（ack）。
 */
public class PushNotificationData {
    private int type;
    private MessageEntity message;

    public PushNotificationData() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public MessageEntity getMessage() {
        return message;
    }

    public void setMessage(MessageEntity message) {
        this.message = message;
    }

    public static class MessageEntity {
        /**
         * Stays a String, not a ContentData, because the server sends it as text.
         */
        private String content;

        public MessageEntity() {
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    /**
     * 消息内容：{"messageType":"GIF"|"SYSTEM","messageContent":{"content":"通知栏文字"},"wapUrl":"详情页地址，可为空"}
     */
    public static class ContentData {
        private String messageType;
        /**
         * Kept as a fastjson JSONObject, so its keys are read loosely by whoever shows the
         * notification.
         */
        private JSONObject messageContent;
        private String wapUrl;

        public ContentData() {
        }

        public String getMessageType() {
            return messageType;
        }

        public void setMessageType(String messageType) {
            this.messageType = messageType;
        }

        public JSONObject getMessageContent() {
            return messageContent;
        }

        public void setMessageContent(JSONObject messageContent) {
            this.messageContent = messageContent;
        }

        public String getWapUrl() {
            return wapUrl;
        }

        public void setWapUrl(String wapUrl) {
            this.wapUrl = wapUrl;
        }
    }
}
