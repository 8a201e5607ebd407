package com.netease.camera.cameraRelated.publicCamera.datainfo;

/**
 * Reply of /yiXinApp/user/focus and /yiXinApp/user/sendVerifyMsg.
 */
public class PublicFocusData {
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
