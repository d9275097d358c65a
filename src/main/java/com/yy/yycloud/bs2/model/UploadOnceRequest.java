/*
 * Fluent request that sends an object in a single HTTP body rather than in parts; the stream
 * supplies the bytes and the size gives their count.
 */
package com.yy.yycloud.bs2.model;

import java.io.InputStream;

public class UploadOnceRequest extends BS2WebServiceRequest<UploadOnceRequest> {

    private String bucketName;

    public String getBucketName() { return bucketName; }
    public UploadOnceRequest withBucketName(String bucketName) { this.bucketName = bucketName; return this; }

    private String keyName;

    public String getKeyName() { return keyName; }
    public UploadOnceRequest withKeyName(String keyName) { this.keyName = keyName; return this; }

    private InputStream input;

    public InputStream getInput() { return input; }
    public UploadOnceRequest withInput(InputStream input) { this.input = input; return this; }

    /**
     * Boxed, so an unset size reads null rather than 0.
     */
    private Long size;

    public Long getSize() { return size; }
    public UploadOnceRequest withSize(Long size) { this.size = size; return this; }
}
