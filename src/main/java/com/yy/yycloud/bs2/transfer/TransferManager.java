/*
 * Starts an upload of a file or a stream on a fixed pool of three threads and returns at once with
 * a handle over the pending result. upload opens the source on the caller's thread and packs the
 * request's bucket, key, size, retry, timeout, custom parameter, header and listener settings into
 * an UploadCallable. It then submits a wrapper that runs the callable and closes the stream only
 * when the manager opened it. Both constructors build one client that every upload shares.
 */
package com.yy.yycloud.bs2.transfer;

import com.yy.yycloud.bs2.BS2ClientException;
import com.yy.yycloud.bs2.auth.BS2SessionCredentials;
import com.yy.yycloud.bs2.dns.DnsResolver;
import com.yy.yycloud.bs2.model.PutObjectRequest;
import com.yy.yycloud.bs2.transfer.model.UploadResult;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Starts uploads on a thread pool; each returns an Upload handle at once.
 */
public class TransferManager {
    private final BS2 bs2Client;
    private final DnsResolver resolver;
    /**
     * At most three uploads run at once; later ones wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    public TransferManager(BS2SessionCredentials credentials) {
        this(credentials, null);
    }

    public TransferManager(BS2SessionCredentials credentials, DnsResolver resolver) {
        this.bs2Client = new BS2Client(credentials, resolver);
        this.resolver = resolver;
    }

    /**
     * Uploads the request's file (or its input stream); a file is closed when the upload ends.
     */
    public Upload upload(PutObjectRequest request) {
        final InputStream input;
        try {
            // The file is opened here, before submission, so a file that cannot be opened fails
            // the caller at once as a BS2ClientException instead of inside the task.
            input = request.getFile() != null ? new FileInputStream(request.getFile()) : request.getInput();
        } catch (IOException e) {
            throw new BS2ClientException(e.toString(), e);
        }
        // A request without a size passes -1 on to the callable.
        long size = request.getSize() != null ? request.getSize() : -1;
        final UploadCallable callable = new UploadCallable(bs2Client, request.getBucketName(), request.getKeyName(), null,
                input, request.getFile(), size, null, false, request.getRequestCredentials(),
                request.getRetryTimes(), request.getRetryInterval(), request.getConnectTimeout(), request.getReadTimeout(), request.getWriteTimeout(),
                request.getCustomQueryParameters(), request.getCustomRequestHeaders(),
                request.getDnsResolver() != null ? request.getDnsResolver() : resolver, request.getProgressListener());
        // A stream the caller supplied is left open for the caller; only a stream opened here from
        // the file is closed, in the finally, whether the upload succeeds or throws.
        final boolean ownStream = request.getFile() != null;
        return new UploadImpl(executor.submit(new Callable<UploadResult>() {
            @Override
            public UploadResult call() throws Exception {
                try {
                    return callable.call();
                } finally {
                    if (ownStream) {
                        input.close();
                    }
                }
            }
        }), callable);
    }
}
