/*
 * Fluent request naming the bucket and key to delete; each with-setter returns this for chaining.
 */
package com.yy.yycloud.bs2.model;

public class DeleteRequest extends BS2WebServiceRequest<DeleteRequest> {

    private String bucketName;

    public String getBucketName() { return bucketName; }
    public DeleteRequest withBucketName(String bucketName) { this.bucketName = bucketName; return this; }

    private String keyName;

    public String getKeyName() { return keyName; }
    public DeleteRequest withKeyName(String keyName) { this.keyName = keyName; return this; }
}
