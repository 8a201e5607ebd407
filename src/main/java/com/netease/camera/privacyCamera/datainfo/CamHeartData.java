/*
 * Plain mutable holder for six values: three URL strings, a message, a device status and a code.
 * Each field has one setter and one getter with no checks or conversion, so the strings stay null
 * and the ints stay 0 until set.
 */
package com.netease.camera.privacyCamera.datainfo;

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
