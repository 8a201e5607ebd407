package com.netease.camera.sdFlvReplay.model;

import java.util.List;

/**
 * 7001 reply to 6001: the SD-card file list of the device, grouped by day. Times are in seconds.
 * deviceId is not on the wire; the app sets it to the device the reply came from.
 */
public class WS_7001_model {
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

    public static class ContentEntity {
        private String code;
        /** "200" success, "404" no SD card, "400" damaged card. */
        private String error;
        private List<DaysRecordListEntity> recordList;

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

        public List<DaysRecordListEntity> getRecordList() {
            return recordList;
        }

        public void setRecordList(List<DaysRecordListEntity> recordList) {
            this.recordList = recordList;
        }
    }

    /**
     * The files of one day, in ascending time order.
     */
    public static class DaysRecordListEntity {
        /** Start of the day, seconds. */
        private long date;
        private List<FileInfoEntiry> dateInfoList;

        public long getDate() {
            return date;
        }

        public void setDate(long date) {
            this.date = date;
        }

        public List<FileInfoEntiry> getDateInfoList() {
            return dateInfoList;
        }

        public void setDateInfoList(List<FileInfoEntiry> dateInfoList) {
            this.dateInfoList = dateInfoList;
        }

        /**
         * One recording file on the card. Lists find an entry by identity, so equals is not
         * overridden.
         */
        public static class FileInfoEntiry {
            private String filePath;
            /** Seconds. */
            private long startTime;
            /** Seconds. */
            private long endTime;
            /** Bytes. */
            private long fileSize;
            /** Text shown for the file in lists; not on the wire. */
            private String showName;
            /** Seconds, from the 7006 reply of the last play of this file; not on the wire. */
            private long currentPlayRealStartTime;

            public String getFilePath() {
                return filePath;
            }

            public void setFilePath(String filePath) {
                this.filePath = filePath;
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

            public long getFileSize() {
                return fileSize;
            }

            public void setFileSize(long fileSize) {
                this.fileSize = fileSize;
            }

            public String getShowName() {
                return showName;
            }

            public void setShowName(String showName) {
                this.showName = showName;
            }

            public long getCurrentPlayRealStartTime() {
                return currentPlayRealStartTime;
            }

            public void setCurrentPlayRealStartTime(long currentPlayRealStartTime) {
                this.currentPlayRealStartTime = currentPlayRealStartTime;
            }
        }
    }
}
