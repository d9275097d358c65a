/*
 * Gives callers a handle on a delete running behind a Future. The result comes from waiting on the
 * Future, while the state and the recorded exception come from the DeleteCallable doing the work.
 */
package com.yy.yycloud.bs2.transfer;

import com.yy.yycloud.bs2.BS2ClientException;
import com.yy.yycloud.bs2.transfer.model.DeleteResult;
import com.yy.yycloud.bs2.utility.Logger;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

class DeleteImpl implements Delete {
    private static Logger log = Logger.getLogger(DeleteImpl.class);

    private Future<DeleteResult> future;
    private DeleteCallable callable;

    public DeleteImpl(Future<DeleteResult> future, DeleteCallable callable) {
        this.future = future;
        this.callable = callable;
    }

    @Override
    public DeleteResult waitForDeleteResult() throws InterruptedException {
        try {
            return future.get();
        } catch (ExecutionException ee) {
            log.warn("get future result exception , ee:%s ", ee.toString());
            ee.printStackTrace();
            // Unwraps the executor's ExecutionException so callers get the original
            // BS2ClientException or InterruptedException, and wraps any other cause in a
            // BS2ClientException.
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
    public boolean isDone() {
        // True once the Future has finished, whether by a result, a failure or cancellation.
        return future.isDone();
    }

    @Override
    public Transfer.TransferState getState() {
        return callable.getState();
    }

    @Override
    public BS2ClientException getException() {
        return callable.getException();
    }

    @Override
    public TransferProgress getProgress() {
        return null;
    }
}
