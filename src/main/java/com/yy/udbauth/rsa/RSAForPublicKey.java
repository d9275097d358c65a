/*
 * Parses hex-encoded X.509 public-key bytes into an RSA public key stored for encode and decode.
 * Bad hex or bad key data becomes RSAException.
 */
package com.yy.udbauth.rsa;

import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

public class RSAForPublicKey extends RSAAbstract {

	@Override
	public void setKey(String oKeyStr) throws RSAException {
		try {
			byte[] buf = RSAUtil.decrypt(oKeyStr);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buf);
			m_oKey = keyFactory.generatePublic(keySpec);
		} catch (Exception e) {
			throw new RSAException(e);
		}
	}

}
