/*
 * Holds the reply of PrivateCamAction's heart request, which is parsed into this type: a code and
 * message, the device status, and three playback URLs (playUrl, hlsUrl, rtmpUrl). Any setter that
 * is never called leaves its field at the Java default, null for strings and 0 for ints.
 */
package com.netease.camera.cameraRelated.privateCamera.datainfo;

public class CamHeartData {
    private String playUrl;
    private String message;
    private int deviceStatus;
    private int code;
    private String hlsUrl;
    private String rtmpUrl;

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public void setDeviceStatus(int deviceStatus) {
        this.deviceStatus = deviceStatus;
    }
    public void setCode(int code) {
        this.code = code;
    }
    public void setHlsUrl(String hlsUrl) {
        this.hlsUrl = hlsUrl;
    }
    public void setRtmpUrl(String rtmpUrl) {
        this.rtmpUrl = rtmpUrl;
    }
    public String getPlayUrl() {
        return playUrl;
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
    public String getHlsUrl() {
        return hlsUrl;
    }
    public String getRtmpUrl() {
        return rtmpUrl;
    }
}
