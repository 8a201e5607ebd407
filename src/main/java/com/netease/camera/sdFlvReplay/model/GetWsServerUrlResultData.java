package com.netease.camera.sdFlvReplay.model;

/**
 * Reply of live/getTransferUrl: code, message and result, the WebSocket URL of the transfer
 * server.
 */
public class GetWsServerUrlResultData {
    private int code;
    private String message;
    private String result;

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

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
