/*
 * Carries the reply of the play request sent by getPersonCam: code and message, a playback URL in
 * three fields, and two int flags, audioSwitch and firstFlag. Any setter that is never called
 * leaves its field null or 0, so a flag of 0 looks the same as one that was never set.
 */
package com.netease.camera.cameraRelated.privateCamera.datainfo;

public class PersonCamData {
    private String playUrl;
    private String message;
    private int audioSwitch;
    private int firstFlag;
    private int code;
    /**
     * hlsUrl and rtmpUrl are stored beside playUrl as separate fields; nothing here chooses one
     * over the others.
     */
    private String hlsUrl;
    private String rtmpUrl;

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public void setAudioSwitch(int audioSwitch) {
        this.audioSwitch = audioSwitch;
    }

    public void setFirstFlag(int firstFlag) {
        this.firstFlag = firstFlag;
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
    public int getAudioSwitch() {
        return audioSwitch;
    }
    public int getFirstFlag() {
        return firstFlag;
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
