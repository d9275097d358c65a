/*
 * Immutable record of a resumable multipart upload: the local file path, target bucket and key,
 * the server's upload id, and the part size, so that resumed parts use the same split.
 */
package com.yy.yycloud.bs2.transfer;

/**
 * A multipart file upload that can be resumed: the file, the target and the server's upload id.
 */
public class PersistableUpload extends PersistableTransfer {
    private final String bucketName;
    private final String keyName;
    private final String file;
    private final String uploadId;
    private final Long partSize;

    public PersistableUpload(String bucketName, String keyName, String file, String uploadId, Long partSize) {
        this.bucketName = bucketName;
        this.keyName = keyName;
        this.file = file;
        this.uploadId = uploadId;
        this.partSize = partSize;
    }

    public String getBucketName() { return bucketName; }

    public String getKeyName() { return keyName; }

    public String getFile() { return file; }

    public String getUploadId() { return uploadId; }

    public Long getPartSize() { return partSize; }
}
