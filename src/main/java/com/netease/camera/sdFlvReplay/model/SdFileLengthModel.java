/*
 * Result of a file-length query: the length on success, or 0 with the exception on failure, with
 * the request id and success state held by SdFileBaseModel.
 */
package com.netease.camera.sdFlvReplay.model;

public class SdFileLengthModel extends SdFileBaseModel {
    private long fileLength;

    public SdFileLengthModel(String requestId, long fileLength, boolean isSuccess, Throwable exception){
        super(requestId, isSuccess, exception);
        this.fileLength = fileLength;
    }
    public SdFileLengthModel(String requestId, long fileLength){
        this(requestId, fileLength, true, null);
    }
    /**
     * A failed result reports length 0, which only the success state tells apart from an empty
     * file.
     */
    public SdFileLengthModel(String requestId, Throwable exception){
        this(requestId, 0, false, exception);
    }
    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }
}
