/*
 * Polled view of an asynchronous transfer: a done flag, its state, its progress and the final
 * error.
 */
package com.yy.yycloud.bs2.transfer;

import com.yy.yycloud.bs2.BS2ClientException;

/**
 * An asynchronous transfer.
 */
public interface Transfer {
    enum TransferState {
        Waiting, InProgress, Completed, Canceled, Failed
    }

    boolean isDone();

    TransferState getState();

    TransferProgress getProgress();

    /** The error a failed transfer ended with, else null. */
    BS2ClientException getException();
}
