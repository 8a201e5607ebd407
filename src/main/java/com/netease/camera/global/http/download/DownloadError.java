/*
 * A checked exception that carries only an integer code and is passed to
 * ErrorListener.onErrorResponse.
 */
package com.netease.camera.global.http.download;

public class DownloadError extends Exception{

    private int mErrorCode;

    public DownloadError(int errorCode){
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
