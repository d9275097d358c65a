/*
 * Fluent description of a whole-object upload. It holds the target bucket and key, the data as
 * either a file or a stream with its size, and a listener for progress and resume data.
 */
package com.yy.yycloud.bs2.model;

import com.yy.yycloud.bs2.event.ProgressListener;
import java.io.File;
import java.io.InputStream;

public class PutObjectRequest extends BS2WebServiceRequest<PutObjectRequest> {

    private String bucketName;

    public String getBucketName() { return bucketName; }
    public PutObjectRequest withBucketName(String bucketName) { this.bucketName = bucketName; return this; }

    private String keyName;

    public String getKeyName() { return keyName; }
    public PutObjectRequest withKeyName(String keyName) { this.keyName = keyName; return this; }

    /**
     * Boxed Long, so an unset size stays null and differs from an empty object of size 0.
     */
    private Long size;

    public Long getSize() { return size; }
    public PutObjectRequest withSize(Long size) { this.size = size; return this; }

    private File file;

    public File getFile() { return file; }
    public PutObjectRequest withFile(File file) { this.file = file; return this; }

    private InputStream input;

    public InputStream getInput() { return input; }
    public PutObjectRequest withInput(InputStream input) { this.input = input; return this; }

    /**
     * Receives progress events and, for resumable uploads, a PersistableTransfer.
     */
    private ProgressListener progressListener;

    public ProgressListener getProgressListener() { return progressListener; }
    public PutObjectRequest withProgressListener(ProgressListener progressListener) { this.progressListener = progressListener; return this; }
}
