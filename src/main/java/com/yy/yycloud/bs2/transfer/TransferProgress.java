/*
 * Reports how far a transfer has got, in bytes and as a fraction.
 */
package com.yy.yycloud.bs2.transfer;

public interface TransferProgress {
    long getBytesTransferred();

    /** -1 when the size is unknown. */
    long getTotalBytesToTransfer();

    /** Fraction 0..1, or -1 when the size is unknown. */
    double getPercentTransferred();
}
