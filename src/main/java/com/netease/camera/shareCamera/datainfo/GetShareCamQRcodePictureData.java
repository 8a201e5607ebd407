/*
 * Holds the decoded QR-picture reply: a status code, a message and, in result, the picture's URL
 * as a plain string rather than a nested object.
 */
package com.netease.camera.shareCamera.datainfo;

/**
 * Reply of share/createUserQrPic: {"code":200,"result":"<URL of the QR picture>"}.
 */
public class GetShareCamQRcodePictureData {
    private int code;
    private String msg;
    private String result;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
