/*
 * Holds a parsed refresh reply as a bean: a numeric code beside a nested ResultEntity, with each
 * value reachable only through its getter and setter pair. No method checks or converts anything,
 * so callers read whatever the reply held, or the Java default when a key was absent.
 */
package com.netease.camera.homePage.datainfo;

/**
 * Reply of the refresh of one camera: its owner, state, snapshot and rights as seen by the user.
 */
public class CamRefreshData {
    /**
     * Stays 0 when not set; the class gives no meaning to any value.
     */
    private int code;
    /**
     * Null until set, so callers need to check it before reading any camera field.
     */
    private ResultEntity result;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public ResultEntity getResult() {
        return result;
    }

    public void setResult(ResultEntity result) {
        this.result = result;
    }

    /**
     * Static nested class, so it can be created on its own without an outer CamRefreshData, as a
     * bean mapper needs.
     */
    public static class ResultEntity {
        private String owner;
        /**
         * Kept as the raw string from the reply; nothing here loads or checks it.
         */
        private String snapshot;
        private String name;
        private int deviceType;
        private int status;
        private int recordPkgDays;
        private int publicFlag;
        private int freeRecordUse;
        /**
         * These flags are read through isCanViewRecord and isCanSendVoice, and both stay false
         * unless set.
         */
        private boolean canViewRecord;
        private boolean canSendVoice;

        public String getOwner() {
            return owner;
        }

        public void setOwner(String owner) {
            this.owner = owner;
        }

        public String getSnapshot() {
            return snapshot;
        }

        public void setSnapshot(String snapshot) {
            this.snapshot = snapshot;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(int deviceType) {
            this.deviceType = deviceType;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getRecordPkgDays() {
            return recordPkgDays;
        }

        public void setRecordPkgDays(int recordPkgDays) {
            this.recordPkgDays = recordPkgDays;
        }

        public int getPublicFlag() {
            return publicFlag;
        }

        public void setPublicFlag(int publicFlag) {
            this.publicFlag = publicFlag;
        }

        public int getFreeRecordUse() {
            return freeRecordUse;
        }

        public void setFreeRecordUse(int freeRecordUse) {
            this.freeRecordUse = freeRecordUse;
        }

        public boolean isCanViewRecord() {
            return canViewRecord;
        }

        public void setCanViewRecord(boolean canViewRecord) {
            this.canViewRecord = canViewRecord;
        }

        public boolean isCanSendVoice() {
            return canSendVoice;
        }

        public void setCanSendVoice(boolean canSendVoice) {
            this.canSendVoice = canSendVoice;
        }

    }
}
