/*
 * Plain holder of the activation-code check reply: code, message and a nested ResultEntity with
 * the record days and duration of the package. It has no logic, and result stays null unless set.
 */
package com.netease.camera.buyRecord.datainfo;

/**
 * Reply of /yiXinApp/user/checkDeviceAndActivation: what an activation code gives (loop-record days and how long).
 */
public class ActiveCodeInfo {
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
     * The package of the code.
     */
    public static class ResultEntity {
        /**
         * Both counts are 0 until set.
         */
        private int recordDay;
        private int durationTime;

        public int getRecordDay() {
            return recordDay;
        }

        public void setRecordDay(int recordDay) {
            this.recordDay = recordDay;
        }

        public int getDurationTime() {
            return durationTime;
        }

        public void setDurationTime(int durationTime) {
            this.durationTime = durationTime;
        }
    }
}
