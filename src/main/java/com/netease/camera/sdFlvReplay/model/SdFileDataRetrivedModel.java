/*
 * Result of one read of file data: on success the bytes, the offset they start from and their
 * count; on failure the exception. The request id and success state go to SdFileBaseModel.
 */
package com.netease.camera.sdFlvReplay.model;

public class SdFileDataRetrivedModel extends SdFileBaseModel {
    private byte[] sdDataBytes;
    private long startFrom;
    /**
     * dataLength is kept apart from the array, so it need not equal sdDataBytes.length.
     */
    private int dataLength;

    public SdFileDataRetrivedModel(String requestId, byte[] data, long startFrom, int length, boolean isSuccess, Throwable exception){
        super(requestId, isSuccess, exception);
        this.sdDataBytes = data;
        this.startFrom = startFrom;
        this.dataLength = length;
    }
    /**
     * Success form: the success flag is true and no exception is attached.
     */
    public SdFileDataRetrivedModel(String requestId, byte[] data, long startFrom, int length){
        this(requestId, data, startFrom, length, true, null);
    }
    /**
     * Failure form: data is null and startFrom and dataLength are 0, so check the success state
     * before touching the bytes.
     */
    public SdFileDataRetrivedModel(String requestId, Throwable exception){
        this(requestId, null, 0, 0, false, exception);
    }
    public byte[] getSdDataBytes() {
        return sdDataBytes;
    }

    public void setSdDataBytes(byte[] sdDataBytes) {
        this.sdDataBytes = sdDataBytes;
    }

    public long getStartFrom() {
        return startFrom;
    }

    public void setStartFrom(long startFrom) {
        this.startFrom = startFrom;
    }

    public int getDataLength() {
        return dataLength;
    }

    public void setDataLength(int dataLength) {
        this.dataLength = dataLength;
    }
}
