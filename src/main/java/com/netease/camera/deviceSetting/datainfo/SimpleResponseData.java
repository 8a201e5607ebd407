package com.netease.camera.deviceSetting.datainfo;

/**
 * Plain server reply {code, message}. Replies that carry more (e.g. a result) extend it.
 */
public class SimpleResponseData {
    private int code;
    private String message;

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
}
