/*
 * Pairs a device id with a flow switch value. The no-argument constructor leaves flowSwitch at -1
 * and deviceId null until the setters run, and both fields stay mutable afterwards.
 */
package com.netease.camera.cameraRelated.personalCamera.event;

public class FlowSwitchChangeEvent {


    private int flowSwitch = -1;
    private String deviceId;

    public FlowSwitchChangeEvent() {
    }

    public FlowSwitchChangeEvent(String deviceId, int flowSwitch) {
        this.deviceId = deviceId;
        this.flowSwitch = flowSwitch;
    }

    public int getFlowSwitch() {
        return flowSwitch;
    }

    public void setFlowSwitch(int flowSwitch) {
        this.flowSwitch = flowSwitch;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
