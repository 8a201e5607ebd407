/*
 * Carries the reply of the cloud upload switch query and update as three plain fields with getters
 * and setters, with no checks of its own.
 */
package com.netease.camera.cameraRelated.privateCamera.datainfo;

/**
 * Reply of /yiXinApp/device/getDeviceUploadSwich and setSwitch: uploadSwitch 0 = cloud upload off.
 */
public class UploadSwichData {
    private int code;
    private String message;
    /**
     * Left unset, this int stays 0, so a reply without it reads as upload off.
     */
    private int uploadSwitch;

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

    public int getUploadSwitch() {
        return uploadSwitch;
    }

    public void setUploadSwitch(int uploadSwitch) {
        this.uploadSwitch = uploadSwitch;
    }
}
