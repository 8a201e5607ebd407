/*
 * Holds one 7003 reply saying whether recordings exist in an asked time span. The status is in
 * content.error and the answer is in content.stateList.
 */
package com.netease.camera.sdFlvReplay.model;

import java.util.List;

/**
 * 7003 reply to 6003: whether recordings exist between startTime and endTime, as a state list.
 */
public class WS_7003_model {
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
     * Status and answer of the reply. Like the other replies, the status is a string, so it is
     * compared as text.
     */
    public static class ContentEntity {
        private String code;
        /** "200" success, "404" no SD card. */
        private String error;
        /**
         * Elements are typed as plain Object, so each one must be checked for its actual type
         * before use. The list is null until it is set.
         */
        private List<Object> stateList;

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

        public List<Object> getStateList() {
            return stateList;
        }

        public void setStateList(List<Object> stateList) {
            this.stateList = stateList;
        }
    }
}
