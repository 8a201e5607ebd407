/*
 * Carries a boolean flag and, optionally, one recorded-file entry with a byte offset, bundled as a
 * single value to act on later.
 */
package com.netease.camera.sdFlvReplay.model;

/**
 * session通道建立后要处理的任务
 */
public class PendingTaskWhenWsSessionReady{
    private boolean fileListReady = false;
    private WS_7001_model.DaysRecordListEntity.FileInfoEntiry flvFileInfo;
    private long offset;

    /**
     * This form leaves flvFileInfo null and offset 0, so a reader should check flvFileInfo before
     * using the offset.
     */
    public PendingTaskWhenWsSessionReady(boolean fileListReady){
        this.fileListReady = fileListReady;
    }

    /**
     * The flag passed here goes into the same fileListReady field as in the one-argument form, so
     * the flag alone doesn't tell the two forms apart; a non-null flvFileInfo does.
     */
    public PendingTaskWhenWsSessionReady(boolean isToGetTargetFile, WS_7001_model.DaysRecordListEntity.FileInfoEntiry flvFileInfo, long needOffset){
        this.fileListReady = isToGetTargetFile;
        this.flvFileInfo = flvFileInfo;
        this.offset = needOffset;
    }

    public boolean isFileListReady() {
        return fileListReady;
    }

    public void setFileListReady(boolean fileListReady) {
        this.fileListReady = fileListReady;
    }

    public WS_7001_model.DaysRecordListEntity.FileInfoEntiry getFlvFileInfo() {
        return flvFileInfo;
    }

    public void setFlvFileInfo(WS_7001_model.DaysRecordListEntity.FileInfoEntiry flvFileInfo) {
        this.flvFileInfo = flvFileInfo;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }
}
