/*
 * Serializable holder of the user-info reply: a status code and message around one ResultEntity
 * with the profile fields. Both classes only store values through plain getter and setter pairs,
 * with no checks or defaults beyond Java's own.
 */
package com.netease.camera.accountCenter.datainfo;

import java.io.Serializable;

/**
 * Reply of /yiXinApp/user/getAppUserInfo: the profile shown in the personal center. isUserd is 1
 * while the mail account has not been verified yet.
 */
public class UserInfo implements Serializable {
    /**
     * Fixed so that serialized copies stay readable when fields are added; changing it breaks
     * reading forms written with the old value.
     */
    private static final long serialVersionUID = 1L;

    private int code;
    private String msg;
    /**
     * Null until setResult is called, so callers must check it before reading the profile.
     */
    private ResultEntity result;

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

    public ResultEntity getResult() {
        return result;
    }

    public void setResult(ResultEntity result) {
        this.result = result;
    }

    /**
     * The nested class is Serializable too, with its own version id; otherwise serializing the
     * outer object would throw NotSerializableException once result is set.
     */
    public static class ResultEntity implements Serializable {
        private static final long serialVersionUID = 1L;

        private String nickName;
        private String oliveId;
        private String uid;
        /**
         * An int flag, not a boolean, and 0 until set; only the value 1 has the meaning given
         * above.
         */
        private int isUserd;
        private String headerPicUrl;
        private String appVersion;
        private String buyUrl;

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getOliveId() {
            return oliveId;
        }

        public void setOliveId(String oliveId) {
            this.oliveId = oliveId;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public int getIsUserd() {
            return isUserd;
        }

        public void setIsUserd(int isUserd) {
            this.isUserd = isUserd;
        }

        public String getHeaderPicUrl() {
            return headerPicUrl;
        }

        public void setHeaderPicUrl(String headerPicUrl) {
            this.headerPicUrl = headerPicUrl;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public String getBuyUrl() {
            return buyUrl;
        }

        public void setBuyUrl(String buyUrl) {
            this.buyUrl = buyUrl;
        }
    }
}
