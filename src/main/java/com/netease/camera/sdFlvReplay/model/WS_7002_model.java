/*
 * Holds one 7002 reply that carries a base64 chunk of an SD-card file. The device's status is in
 * content.error, and the bytes with their position are in content.record.
 */
package com.netease.camera.sdFlvReplay.model;

/**
 * 7002 reply to 6002: one chunk of an SD-card file, base64 encoded. deviceId is set by the app.
 */
public class WS_7002_model {
    private String deviceId;
    private String cmd;
    private String reqId;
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

    public ContentEntity getContent() {
        return content;
    }

    public void setContent(ContentEntity content) {
        this.content = content;
    }

    /**
     * Status and payload of the reply. error holds the status as text, so it is compared as a
     * string, e.g. "200".equals(error), not as a number.
     */
    public static class ContentEntity {
        private String code;
        /** "200" success, "404" no SD card, "406" no such recording. */
        private String error;
        private RecordEntity record;

        /**
         * The explicit no-argument constructor lets the entity be created empty and then filled
         * through its setters.
         */
        public ContentEntity() {
        }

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

        public RecordEntity getRecord() {
            return record;
        }

        public void setRecord(RecordEntity record) {
            this.record = record;
        }
    }

    /**
     * Position and data of one chunk. start is a long, so offsets past 2 GB fit, while length is
     * an int and may be -1. A reader must test for -1 before using start + length as the next
     * offset; for example, start 8192 with length 4096 puts the next chunk at 12288.
     */
    public static class RecordEntity {
        private String filePath;
        /** Byte offset of the chunk in the file. */
        private long start;
        /** Number of bytes read, -1 at the end of the file. */
        private int length;
        /** The bytes, base64 encoded. */
        private String fileContent;

        public RecordEntity() {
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

        public int getLength() {
            return length;
        }

        public void setLength(int length) {
            this.length = length;
        }

        public String getFileContent() {
            return fileContent;
        }

        public void setFileContent(String fileContent) {
            this.fileContent = fileContent;
        }
    }
}
