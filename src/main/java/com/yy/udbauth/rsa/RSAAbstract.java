/*
 * Base RSA implementation whose subclasses supply the key through setKey into m_oKey. encode turns
 * UTF-8 text into PKCS#1-padded RSA blocks and then hex. decode reverses those steps. Every
 * failure is wrapped in RSAException.
 */
package com.yy.udbauth.rsa;

import java.security.Key;

import javax.crypto.Cipher;

public abstract class RSAAbstract implements RSA, Cloneable {
	protected Key m_oKey = null;

	/**
	 * 编码
	 * @throws RSAException
	 */
	@Override
	public String encode(String str) throws RSAException {
		try {
			// A new Cipher on each call keeps calls from sharing cipher state.
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, this.getKey());
			byte[] buf = str.getBytes("UTF-8");
			buf = RSAUtil.chunkEncryptBlock(cipher, buf);
			return RSAUtil.encrypt(buf);
		} catch (Exception e) {
			throw new RSAException(e);
		}
	}

	/**
	 * 解码
	 * @throws RSAException
	 */
	@Override
	public String decode(String str) throws RSAException {
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, this.getKey());
			// The input is hex. Odd-length input yields null, which fails inside chunking and
			// surfaces here as RSAException.
			byte[] buf = RSAUtil.decrypt(str);
			buf = RSAUtil.chunkDecryptBlock(cipher, buf);
			return new String(buf, "UTF-8");
		} catch (Exception e) {
			throw new RSAException(e);
		}
	}

	/**
	 * 设置密钥
	 * @throws RSAException 
	 */
	@Override
	public abstract void setKey(String oKeyStr) throws RSAException;

	/**
	 * 取得密钥
	 */
	@Override
	public Key getKey() {
		return m_oKey;
	}

	/**
	 * 克隆
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// The clone is shallow, so it shares the same Key object.
		return super.clone();
	}
}
