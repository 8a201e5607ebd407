/*
 * Holds what is known about one temporary file of the app: its name, the whole file length kept as
 * text, and how many bytes are cached so far as a number.
 */
package com.netease.camera.sdFlvReplay.model;

public class OliveFlvHttpServerTempFileInfoModel {
    private String appTempFileName;   //应用层临时文件名
    private String entireFileLength;   //文件总长度
    private long alreadyRetrivedLength; //已缓存的文件长度

    public String getAppTempFileName() {
        return appTempFileName;
    }

    public void setAppTempFileName(String appTempFileName) {
        this.appTempFileName = appTempFileName;
    }

    public String getEntireFileLength() {
        return entireFileLength;
    }

    /**
     * The total length is stored as a String, unlike the cached length, so a reader has to parse
     * it before comparing the two.
     */
    public void setEntireFileLength(String entireFileLength) {
        this.entireFileLength = entireFileLength;
    }

    public long getAlreadyRetrivedLength() {
        return alreadyRetrivedLength;
    }

    public void setAlreadyRetrivedLength(long alreadyRetrivedLength) {
        this.alreadyRetrivedLength = alreadyRetrivedLength;
    }
}
