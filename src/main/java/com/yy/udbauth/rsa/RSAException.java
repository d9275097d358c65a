/*
 * Checked exception that only wraps an underlying cause.
 */
package com.yy.udbauth.rsa;

public class RSAException extends Exception {
	public RSAException(Throwable cause) {
		super(cause);
	}
}
