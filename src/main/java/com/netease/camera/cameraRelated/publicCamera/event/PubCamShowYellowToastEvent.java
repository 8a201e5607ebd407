package com.netease.camera.cameraRelated.publicCamera.event;

/**
 * Asks the public camera screen to show its yellow tip bar with the given text.
 */
public class PubCamShowYellowToastEvent {
    private String msg;

    public PubCamShowYellowToastEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
