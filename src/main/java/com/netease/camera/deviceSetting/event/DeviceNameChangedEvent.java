/*
 * Immutable message carrying a renamed device's id and its new name. Both are fixed in the
 * constructor and have no setters.
 */
package com.netease.camera.deviceSetting.event;

/**
 * 设备名称被修改消息
 */
public class DeviceNameChangedEvent {
    //被修改的设备id
    private String deviceId;
    //新的设备名称
    private String deviceName;

    public DeviceNameChangedEvent(String deviceId, String deviceName) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
