/*
 * State of an unfinished multipart upload: its upload id, the last part number stored and the size
 * already on the server.
 */
package com.yy.yycloud.bs2.model;

public class GetLastPartResult {

    private String uploadId;

    public String getUploadId() { return uploadId; }
    public void setUploadId(String uploadId) { this.uploadId = uploadId; }

    private int partNumber;

    public int getPartNumber() { return partNumber; }
    public void setPartNumber(int partNumber) { this.partNumber = partNumber; }

    private long currentSize;

    public long getCurrentSize() { return currentSize; }
    public void setCurrentSize(long currentSize) { this.currentSize = currentSize; }
}
