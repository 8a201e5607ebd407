/*
 * Carries the reply of a device switch query as three plain fields with getters and setters;
 * nothing here validates or converts a value.
 */
package com.netease.camera.cameraRelated.privateCamera.datainfo;

/**
 * Reply of /yiXinApp/device/getSwitch: switchValue -1 = not supported, 0 = off.
 */
public class SwitchData {
    private int code;
    private String message;
    /**
     * An unset int stays 0, so a reply without this value reads as off, not as unsupported.
     */
    private int switchValue;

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

    public int getSwitchValue() {
        return switchValue;
    }

    public void setSwitchValue(int switchValue) {
        this.switchValue = switchValue;
    }
}
