/*
 * String encode and decode with a key loaded from a string; errors throw RSAException.
 */
package com.yy.udbauth.rsa;

import java.security.Key;

public interface RSA {
	String encode(String str) throws RSAException;

	String decode(String str) throws RSAException;

	void setKey(String oKeyStr) throws RSAException;

	Key getKey();
}
