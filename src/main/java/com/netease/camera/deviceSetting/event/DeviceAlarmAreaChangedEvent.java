/*
 * Serializable message that pairs a device id with the area coordinate info that changed for it.
 * The constructor sets both values, and setters can replace them.
 */
package com.netease.camera.deviceSetting.event;

import com.netease.camera.deviceSetting.datainfo.AreaCooridateInfo;

import java.io.Serializable;

public class DeviceAlarmAreaChangedEvent implements Serializable {
    //被改变的设备
    private String deviceId;
    /**
     * Holds the same coordinate object the sender passed in; no copy is made.
     */
    private AreaCooridateInfo areaCooridateInfo;

    public DeviceAlarmAreaChangedEvent(String deviceId, AreaCooridateInfo areaCooridateInfo) {
        this.deviceId = deviceId;
        this.areaCooridateInfo = areaCooridateInfo;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public AreaCooridateInfo getAreaCooridateInfo() {
        return areaCooridateInfo;
    }

    public void setAreaCooridateInfo(AreaCooridateInfo areaCooridateInfo) {
        this.areaCooridateInfo = areaCooridateInfo;
    }
}
