/*
 * Holds one 7005 reply reporting how a request to delete the recordings of some days ended. It
 * carries only a status, not a list of what was removed.
 */
package com.netease.camera.sdFlvReplay.model;

/**
 * 7005 reply to 6005: the result of deleting the recordings of the listed days.
 */
public class WS_7005_model {
    private String cmd;
    private String reqId;
    private ContentEntity content;

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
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
     * Only code and error come back, so a caller learns the outcome from error alone, with "200"
     * meaning the days were deleted.
     */
    public static class ContentEntity {
        private String code;
        /** "200" deleted, "404" no SD card. */
        private String error;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getError() {
            return error;
        }

        public void setError(String error) {
            this.error = error;
        }
    }
}
