/*
 * Plain holder of the reply that reports a device's cloud-record package: code, message and a
 * ResultEntity with the package days and expiry. It only stores values, and callers interpret the
 * special values 0 and -1.
 */
package com.netease.camera.buyRecord.datainfo;

/**
 * Reply of /yiXinApp/device/checkUploadSwith and /yiXinApp/user/activeDeviceRecord: the cloud-record package (recordDay 0 = none) and its expiry in ms (-1 = never).
 */
public class ActiveDeviceInfo {
    private int code;
    private String message;
    private ResultEntity result;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ResultEntity getResult() {
        return result;
    }

    public void setResult(ResultEntity result) {
        this.result = result;
    }

    /**
     * The current package.
     */
    public static class ResultEntity {
        private int recordDay;
        /**
         * A long holds millisecond times beyond int range. An unset field reads 0, which differs
         * from -1 (never).
         */
        private long expireDate;

        public int getRecordDay() {
            return recordDay;
        }

        public void setRecordDay(int recordDay) {
            this.recordDay = recordDay;
        }

        public long getExpireDate() {
            return expireDate;
        }

        public void setExpireDate(long expireDate) {
            this.expireDate = expireDate;
        }
    }
}
