/*
 * Carries the upload id that later multipart requests must reuse.
 */
package com.yy.yycloud.bs2.model;

public class InitMultiPartUploadResult {

    private String uploadId;

    public String getUploadId() { return uploadId; }
    public void setUploadId(String uploadId) { this.uploadId = uploadId; }
}
