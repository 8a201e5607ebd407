/*
 * Holds one 7006 reply that answers a 6006 play request. The stream address sits at the top level
 * in rtmp, next to cmd, subCmd and reqId, while content names the file and gives the asked and the
 * actual start offsets.
 */
package com.netease.camera.sdFlvReplay.model;

/**
 * 7006 reply to 6006: the device pushes the file from the asked offset as a live stream, whose
 * address is the top-level rtmp. deviceId is set by the app.
 */
public class WS_7006_model {
    private String deviceId;
    private String cmd;
    private String reqId;
    private String subCmd;
    /**
     * Read the address from here, not from content, which has no address field.
     */
    private String rtmp;
    private ContentEntity content;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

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

    public String getSubCmd() {
        return subCmd;
    }

    public void setSubCmd(String subCmd) {
        this.subCmd = subCmd;
    }

    public String getRtmp() {
        return rtmp;
    }

    public void setRtmp(String rtmp) {
        this.rtmp = rtmp;
    }

    public ContentEntity getContent() {
        return content;
    }

    public void setContent(ContentEntity content) {
        this.content = content;
    }

    /**
     * File and offsets of the pushed stream. realStartTime can differ from start; for example, an
     * asked start of 125 with realStartTime 120 means the stream opens 5 seconds before the asked
     * point. The file entry's currentPlayRealStartTime keeps this realStartTime for the last play.
     */
    public static class ContentEntity {
        private String code;
        private String filePath;
        /** The asked offset, seconds. */
        private long start;
        /** Where the stream really starts in the file, seconds. */
        private long realStartTime;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public long getStart() {
            return start;
        }

        public void setStart(long start) {
            this.start = start;
        }

        public long getRealStartTime() {
            return realStartTime;
        }

        public void setRealStartTime(long realStartTime) {
            this.realStartTime = realStartTime;
        }
    }
}
