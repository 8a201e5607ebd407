/*
 * Models the comment list reply as a code, a message, a server timestamp and a list of
 * ResultEntity comments, each with an author, a time, content and a type. All members are plain
 * fields with getters and setters. The list is stored and returned by reference and stays null
 * until set.
 */
package com.netease.camera.cameraRelated.publicCamera.datainfo;

import java.util.List;

/**
 * Reply of /yiXinApp/squareChat/chatList: the comments of a public camera and the server time (ms). messageType 1 is a picture whose chatContent is its URL, otherwise text.
 */
public class PublicCommentData {
    private int code;
    private String message;
    private long currentTime;
    private List<ResultEntity> result;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public List<ResultEntity> getResult() {
        return result;
    }

    public void setResult(List<ResultEntity> result) {
        this.result = result;
    }

    /**
     * One comment.
     */
    public static class ResultEntity {
        private String ownerId;
        private String userName;
        /**
         * A long like currentTime, so large timestamp values do not overflow.
         */
        private long createTime;
        private String chatContent;
        /**
         * A boxed Integer, so it can be null when the type is absent; treating it as an int
         * unboxes it and throws NullPointerException on null, so check for null or compare with
         * equals(1).
         */
        private Integer messageType;

        public String getOwnerId() {
            return ownerId;
        }

        public void setOwnerId(String ownerId) {
            this.ownerId = ownerId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public String getChatContent() {
            return chatContent;
        }

        public void setChatContent(String chatContent) {
            this.chatContent = chatContent;
        }

        /**
         * May return null, unlike the int getters elsewhere in this reply.
         */
        public Integer getMessageType() {
            return messageType;
        }

        public void setMessageType(Integer messageType) {
            this.messageType = messageType;
        }
    }
}
