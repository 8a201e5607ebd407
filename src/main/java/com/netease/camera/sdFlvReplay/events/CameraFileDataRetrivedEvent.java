/*
 * Pairs a WS_7002_model response with the device id it belongs to, so subscribers can tell which
 * camera's data arrived. Both values are set in the constructor and can be replaced later through
 * the setters.
 */
package com.netease.camera.sdFlvReplay.events;

import com.netease.camera.sdFlvReplay.model.WS_7002_model;

public class CameraFileDataRetrivedEvent {
    private String deviceId;
    private WS_7002_model ws_7002model;

    public CameraFileDataRetrivedEvent(String deviceId, WS_7002_model ws_7002model) {
        this.deviceId = deviceId;
        this.ws_7002model = ws_7002model;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public WS_7002_model getWs_7002model() {
        return ws_7002model;
    }

    public void setWs_7002model(WS_7002_model ws_7002model) {
        this.ws_7002model = ws_7002model;
    }
}
