/*
 * Fluent query, by bucket, key and upload id, for how far an earlier multipart upload got, so that
 * a resumed upload can continue after it.
 */
package com.yy.yycloud.bs2.model;

public class GetLastPartRequest extends BS2WebServiceRequest<GetLastPartRequest> {

    private String bucketName;

    public String getBucketName() { return bucketName; }
    public GetLastPartRequest withBucketName(String bucketName) { this.bucketName = bucketName; return this; }

    private String keyName;

    public String getKeyName() { return keyName; }
    public GetLastPartRequest withKeyName(String keyName) { this.keyName = keyName; return this; }

    private String uploadId;

    public String getUploadId() { return uploadId; }
    public GetLastPartRequest withUploadId(String uploadId) { this.uploadId = uploadId; return this; }
}
