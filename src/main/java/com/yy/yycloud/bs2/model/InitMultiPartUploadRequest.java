/*
 * Fluent request that starts a multipart upload for a bucket and key. The upload id in its result
 * feeds the part, last-part and complete requests.
 */
package com.yy.yycloud.bs2.model;

public class InitMultiPartUploadRequest extends BS2WebServiceRequest<InitMultiPartUploadRequest> {

    private String bucketName;

    public String getBucketName() { return bucketName; }
    public InitMultiPartUploadRequest withBucketName(String bucketName) { this.bucketName = bucketName; return this; }

    private String keyName;

    public String getKeyName() { return keyName; }
    public InitMultiPartUploadRequest withKeyName(String keyName) { this.keyName = keyName; return this; }
}
