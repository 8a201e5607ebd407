/*
 * Holds the decoded app-version reply: status code, message and, under result, the newest
 * version's name, release time, download address and release notes. Result maps the upper-case
 * keys onto camel-case fields through a fastjson JSONField name on each getter and setter.
 */
package com.netease.camera.systemSetting.datainfo;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Reply of /yiXinApp/user/checkAppVersion. The keys of result are upper case, so each accessor
 * names its key. UPDATE_TIME is the release time in milliseconds.
 */
public class NewVersionData {
    private int code;
    private String msg;
    private Result result;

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

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public static class Result {
        private String version;
        /**
         * A long, because millisecond times run into the trillions, far past the int limit of
         * about 2.1 billion.
         */
        private long updateTime;
        private String downloadUrl;
        private String content;

        /**
         * Both getter and setter carry the name, so fastjson reads VERSION into version and writes
         * it back under VERSION when the object is serialized.
         */
        @JSONField(name = "VERSION")
        public String getVERSION() {
            return version;
        }

        @JSONField(name = "VERSION")
        public void setVERSION(String version) {
            this.version = version;
        }

        @JSONField(name = "UPDATE_TIME")
        public long getUPDATE_TIME() {
            return updateTime;
        }

        @JSONField(name = "UPDATE_TIME")
        public void setUPDATE_TIME(long updateTime) {
            this.updateTime = updateTime;
        }

        @JSONField(name = "DOWNLOAD_URL")
        public String getDOWNLOAD_URL() {
            return downloadUrl;
        }

        @JSONField(name = "DOWNLOAD_URL")
        public void setDOWNLOAD_URL(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        @JSONField(name = "CONTENT")
        public String getCONTENT() {
            return content;
        }

        @JSONField(name = "CONTENT")
        public void setCONTENT(String content) {
            this.content = content;
        }
    }
}
