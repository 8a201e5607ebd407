/*
 * Message carrying the id of a deleted device; the id is set once, in the constructor.
 */
package com.netease.camera.deviceSetting.event;

/**
 * 设备被删除消息
 */
public class DeviceDeletedEvent {
    //被删除的设备id
    private String deviceId;

    public DeviceDeletedEvent(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
