/*
 * Builds an RSA encoder from hex-encoded public-key text.
 */
package com.yy.udbauth.rsa;

public class RSAFactory {
	
	public static RSA getRSAForPublicKey(String publicKey) throws RSAException {
		RSA rsa = new RSAForPublicKey();
		rsa.setKey(publicKey);
		return rsa;
	}
}
