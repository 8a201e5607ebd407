/*
 * Plain mutable holder for seven values: three URL strings, a message, and the ints audioSwitch,
 * firstFlag and code. Each field has one setter and one getter with no checks, so strings stay
 * null and ints 0 until set, and a reader cannot tell an unset int from an explicit 0.
 */
package com.netease.camera.privacyCamera.datainfo;

public class PersonCamData {

    private String playUrl;
    private String message;

    /**
     * Any int is accepted and returned unchanged, since no range is enforced.
     */
    private int audioSwitch;
    private int firstFlag;
    private int code;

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
