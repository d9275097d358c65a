/*
 * Fluent request for one part of a multipart upload. It is tied to the upload by its id and
 * ordered by part number, and the stream supplies partSize bytes.
 */
package com.yy.yycloud.bs2.model;

import java.io.InputStream;

public class UploadPartRequest extends BS2WebServiceRequest<UploadPartRequest> {

    private String bucketName;

    public String getBucketName() { return bucketName; }
    public UploadPartRequest withBucketName(String bucketName) { this.bucketName = bucketName; return this; }

    private String keyName;

    public String getKeyName() { return keyName; }
    public UploadPartRequest withKeyName(String keyName) { this.keyName = keyName; return this; }

    private String uploadId;

    public String getUploadId() { return uploadId; }
    public UploadPartRequest withUploadId(String uploadId) { this.uploadId = uploadId; return this; }

    /**
     * Part number and size are boxed, so an unset value reads null rather than 0.
     */
    private Integer partNumber;

    public Integer getPartNumber() { return partNumber; }
    public UploadPartRequest withPartNumber(Integer partNumber) { this.partNumber = partNumber; return this; }

    private Long partSize;

    public Long getPartSize() { return partSize; }
    public UploadPartRequest withPartSize(Long partSize) { this.partSize = partSize; return this; }

    private InputStream input;

    public InputStream getInput() { return input; }
    public UploadPartRequest withInput(InputStream input) { this.input = input; return this; }
}
