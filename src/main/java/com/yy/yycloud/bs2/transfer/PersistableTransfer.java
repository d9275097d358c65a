package com.yy.yycloud.bs2.transfer;

/**
 * What a transfer needs to be resumed later.
 */
public abstract class PersistableTransfer {
}
