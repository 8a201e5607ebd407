package com.netease.camera.liveSetting.datainfo;

/**
 * Plain reply of the live-setting changes (description, visibility, followers); only the code
 * matters, and any code other than 200 arrives as an error.
 */
public class AbstractRecData {
    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

}
