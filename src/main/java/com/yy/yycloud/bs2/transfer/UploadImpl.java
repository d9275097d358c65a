/*
 * Gives callers a handle on an upload running behind a Future. Waiting goes through the Future,
 * while state, progress, errors, abort and cancel read from or act on the UploadCallable doing the
 * work, so they can be polled from another thread while it runs.
 */
package com.yy.yycloud.bs2.transfer;

import com.yy.yycloud.bs2.BS2ClientException;
import com.yy.yycloud.bs2.transfer.model.UploadResult;
import com.yy.yycloud.bs2.utility.Logger;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

class UploadImpl implements Upload {
    private static Logger log = Logger.getLogger(UploadImpl.class);

    private Future<UploadResult> future;
    private UploadCallable callable;

    public UploadImpl(Future<UploadResult> future, UploadCallable callable) {
        this.future = future;
        this.callable = callable;
    }
    
    /**
     * Unwraps the executor's ExecutionException so callers see the original BS2ClientException or
     * InterruptedException, and wraps any other cause in a BS2ClientException.
     */
    @Override
    public UploadResult waitForUploadResult() throws InterruptedException {
        try {
            return future.get();
        } catch (ExecutionException ee) {
            log.warn("get future result exception , ee:%s ", ee.toString());
            ee.printStackTrace();
            Throwable cause = ee.getCause();
            
            if (cause instanceof BS2ClientException) {
                throw (BS2ClientException) cause;
            } else if (cause instanceof InterruptedException) {
                throw (InterruptedException) cause;
            } else {
                throw new BS2ClientException(cause.toString(), cause);
            }
        }
    }

    @Override
    public void abort() {
        callable.abort();
    }

    @Override
    public boolean isDone() {
        return future.isDone();
    }

    @Override
    public Transfer.TransferState getState() {
        return callable.getState();
    }

    @Override
    public TransferProgress getProgress() {
        // A live view: each call reads the callable's current counters rather than a snapshot
        // taken here.
        return new TransferProgress() {
            @Override
            public long getBytesTransferred() {
                return callable.getBytesTransferred();
            }

            @Override
            public long getTotalBytesToTransfer() {
                return callable.getTotalBytesToTransfer();
            }

            @Override
            public double getPercentTransferred() {
                long transferred = getBytesTransferred();
                long total = getTotalBytesToTransfer();
                // Returns a fraction, not a percentage: -1 for an unknown size, 0 for an empty
                // upload so there is no division by zero, and otherwise, for example, 256KB of 1MB
                // gives 0.25.
                if (total == -1) {
                    return -1;
                }
                if (total == 0) {
                    return 0;
                }
                return transferred / (double) total;
            }
        };
    }

    @Override
    public BS2ClientException getException() {
        return callable.getException();
    }

    @Override
    public PersistableUpload cancel() {
        return callable.cancel();
    }
}
