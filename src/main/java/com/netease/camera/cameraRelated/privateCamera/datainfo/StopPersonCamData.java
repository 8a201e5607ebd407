/*
 * Carries the reply of stopPersonCam: a code, a message and the device status, each left null or 0
 * if its setter is never called.
 */
package com.netease.camera.cameraRelated.privateCamera.datainfo;

public class StopPersonCamData {
    private String message;
    private int deviceStatus;
    private int code;

    public void setMessage(String message) {
        this.message = message;
    }
    public void setDeviceStatus(int deviceStatus) {
        this.deviceStatus = deviceStatus;
    }
    public void setCode(int code) {
        this.code = code;
    }
    public String getMessage() {
        return message;
    }
    public int getDeviceStatus() {
        return deviceStatus;
    }
    public int getCode() {
        return code;
    }
}
