package com.netease.camera.cameraRelated.privateCamera.datainfo;

/**
 * Reply of /yiXinApp/video/go; only the code is checked.
 */
public class GoData {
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
