/*
 * Fluent request that closes a multipart upload. Each with-setter returns this so calls chain,
 * naming the target, the upload id from init and the part count.
 */
package com.yy.yycloud.bs2.model;

public class CompleteMultiPartUploadRequest extends BS2WebServiceRequest<CompleteMultiPartUploadRequest> {

    private String bucketName;

    public String getBucketName() { return bucketName; }
    public CompleteMultiPartUploadRequest withBucketName(String bucketName) { this.bucketName = bucketName; return this; }

    private String keyName;

    public String getKeyName() { return keyName; }
    public CompleteMultiPartUploadRequest withKeyName(String keyName) { this.keyName = keyName; return this; }

    private String uploadId;

    public String getUploadId() { return uploadId; }
    public CompleteMultiPartUploadRequest withUploadId(String uploadId) { this.uploadId = uploadId; return this; }

    private Long partCount;

    public Long getPartCount() { return partCount; }
    /**
     * Takes a primitive long but stores a boxed Long, so getPartCount returns null only if this
     * setter was never called.
     */
    public CompleteMultiPartUploadRequest withPartCount(long partCount) { this.partCount = partCount; return this; }
}
