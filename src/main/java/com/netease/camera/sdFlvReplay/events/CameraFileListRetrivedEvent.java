package com.netease.camera.sdFlvReplay.events;

/**
 * Posted when the SD-card file list of a device has arrived and been put in
 * IRetriveDataByWebSocket.camerasSdFlvFilesInfoCache.
 */
public class CameraFileListRetrivedEvent {
    private String deviceId;

    public CameraFileListRetrivedEvent(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
