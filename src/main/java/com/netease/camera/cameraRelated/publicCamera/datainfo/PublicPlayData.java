/*
 * Plain holder for the play reply's status code, message and the two stream URLs, filled through
 * its setters and read through its getters. It has no checks of its own, so any field the reply
 * lacks stays null or zero.
 */
package com.netease.camera.cameraRelated.publicCamera.datainfo;

/**
 * Reply of /yiXinApp/square/play: the stream addresses of a public camera.
 */
public class PublicPlayData {
    private int code;
    private String message;
    private String rtmpUrl;
    private String hlsUrl;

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

    public String getRtmpUrl() {
        return rtmpUrl;
    }

    public void setRtmpUrl(String rtmpUrl) {
        this.rtmpUrl = rtmpUrl;
    }

    public String getHlsUrl() {
        return hlsUrl;
    }

    public void setHlsUrl(String hlsUrl) {
        this.hlsUrl = hlsUrl;
    }
}
