/*
 * Plain mutable holder for a message string, a device status and a code, each with a bare setter
 * and getter; unset fields read as null or 0.
 */
package com.netease.camera.privacyCamera.datainfo;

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
