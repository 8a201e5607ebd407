/*
 * Holds one record-list response: a message and numeric code, plus a list of record entries. Each
 * entry describes one recording by its from/to span, playback url, preview image url and file
 * size. Only plain getters and setters; setRecords keeps the caller's list reference as given.
 */
package com.netease.camera.recordCamera.datainfo;

import java.util.List;

public class RecordListInfo{

    private String message;
    private int code;
    private List<RecordsEntity> records;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setRecords(List<RecordsEntity> records) {
        this.records = records;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    public List<RecordsEntity> getRecords() {
        return records;
    }

    public static class RecordsEntity {
        /**
         * Typed as Object, so callers must check the runtime type before treating it as a size.
         */
        private Object fileSize;
        /**
         * from and to bound the recording; RecordTimelineUtil.indexOfRecordTime treats both ends
         * as inclusive when matching a time against them.
         */
        private long from;
        private String prevImgUrl;
        private long to;
        private String url;

        public void setFileSize(Object fileSize) {
            this.fileSize = fileSize;
        }

        public void setFrom(long from) {
            this.from = from;
        }

        public void setPrevImgUrl(String prevImgUrl) {
            this.prevImgUrl = prevImgUrl;
        }

        public void setTo(long to) {
            this.to = to;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public Object getFileSize() {
            return fileSize;
        }

        public long getFrom() {
            return from;
        }

        public String getPrevImgUrl() {
            return prevImgUrl;
        }

        public long getTo() {
            return to;
        }

        // Returns the url, or "" if it is not set
        public String getUrl() {
            String recordUrl="";
            if (url != null) {
                recordUrl=url;
            }
            return recordUrl;
        }
    }
}
