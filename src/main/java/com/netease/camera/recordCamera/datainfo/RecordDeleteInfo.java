package com.netease.camera.recordCamera.datainfo;

/**
 * Reply of the delete-records request; only its code tells the result.
 */
public class RecordDeleteInfo {

    private String message;
    private int code;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
