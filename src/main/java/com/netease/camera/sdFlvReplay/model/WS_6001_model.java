/*
 * Holds one 6001 request for a device's SD-card file list. The caller sets cmd, sessionId and
 * reqId at the top level and puts the time window in a nested ContentEntity.
 */
package com.netease.camera.sdFlvReplay.model;

/**
 * 6001 request: ask the device for its SD-card file list between startTime and endTime (seconds).
 */
public class WS_6001_model {
    private String cmd;
    private String sessionId;
    private String reqId;
    private ContentEntity content;

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getReqId() {
        return reqId;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public ContentEntity getContent() {
        return content;
    }

    public void setContent(ContentEntity content) {
        this.content = content;
    }

    /**
     * Body of the request. startTime and endTime are primitive longs in seconds, so a window left
     * unset reads as 0 to 0 rather than as null. code is left to the caller.
     */
    public static class ContentEntity {
        private String code;
        private long startTime;
        private long endTime;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }
    }
}
