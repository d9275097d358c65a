/*
 * Unchecked, so BS2 calls need no throws clause; catching it also catches service errors.
 */
package com.yy.yycloud.bs2;

/**
 * Error on the client side of a BS2 call (bad argument, I/O, unexpected state).
 */
public class BS2ClientException extends RuntimeException {
    public BS2ClientException(String message) {
        super(message);
    }

    public BS2ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
