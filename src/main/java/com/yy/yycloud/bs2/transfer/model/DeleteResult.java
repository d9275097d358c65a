package com.yy.yycloud.bs2.transfer.model;

/**
 * Result of a finished delete transfer.
 */
public class DeleteResult {
}
