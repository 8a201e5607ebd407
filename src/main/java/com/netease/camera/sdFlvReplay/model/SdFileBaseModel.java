package com.netease.camera.sdFlvReplay.model;

/**
 * Common part of a result about one SD-card file request: the request id, whether it succeeded,
 * and the exception of a failure.
 */
public class SdFileBaseModel {
    private String requestId;
    private boolean isSuccess;
    private Throwable exception;

    public SdFileBaseModel(String requestId, boolean isSuccess, Throwable exception) {
        this.requestId = requestId;
        this.isSuccess = isSuccess;
        this.exception = exception;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public Throwable getException() {
        return exception;
    }

    public void setException(Throwable exception) {
        this.exception = exception;
    }
}
