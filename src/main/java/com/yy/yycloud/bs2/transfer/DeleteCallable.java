/*
 * Wraps one delete in a Callable for an executor. It moves its state from Waiting to InProgress,
 * then to Completed or Failed, and keeps the error for later reads.
 */
package com.yy.yycloud.bs2.transfer;

import com.yy.yycloud.bs2.BS2ClientException;
import com.yy.yycloud.bs2.model.DeleteRequest;
import com.yy.yycloud.bs2.transfer.model.DeleteResult;

import java.util.concurrent.Callable;

/**
 * Runs one delete on an executor thread and keeps its state and error.
 */
class DeleteCallable implements Callable<DeleteResult> {
    private final BS2 bs2Client;
    private final DeleteRequest request;
    /**
     * volatile because the executor thread writes it while other threads poll getState.
     */
    private volatile Transfer.TransferState state = Transfer.TransferState.Waiting;
    private BS2ClientException exception;

    DeleteCallable(BS2 bs2Client, DeleteRequest request) {
        this.bs2Client = bs2Client;
        this.request = request;
    }

    @Override
    public DeleteResult call() {
        state = Transfer.TransferState.InProgress;
        try {
            bs2Client.delete(request);
            state = Transfer.TransferState.Completed;
            return new DeleteResult();
        } catch (RuntimeException e) {
            // Any runtime error is kept as a BS2ClientException, with other types wrapped along
            // with their text. It is then rethrown, so the Future fails too.
            exception = e instanceof BS2ClientException ? (BS2ClientException) e : new BS2ClientException(e.toString(), e);
            state = Transfer.TransferState.Failed;
            throw exception;
        }
    }

    public Transfer.TransferState getState() {
        return state;
    }

    public BS2ClientException getException() {
        return exception;
    }
}
