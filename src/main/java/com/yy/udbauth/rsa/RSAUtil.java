/*
 * Provides hex conversion and block-wise RSA helpers. encrypt and decrypt are only hex encoding
 * and decoding. Chunk sizes depend on m_nKeyBitsLen, which stays 512 in this code. Encryption
 * therefore uses 53-byte plaintext blocks, which is 64 minus 11 bytes of PKCS#1 padding, and
 * decryption uses 64-byte ciphertext blocks.
 */
package com.yy.udbauth.rsa;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

import javax.crypto.Cipher;

public class RSAUtil {
	private static int m_nKeyBitsLen = 512;
	
	public static byte[] hex2byte(String str) {
		if (str == null) {
			return null;
		}
		int len = str.length();
		// Odd length returns null instead of throwing. Non-hex characters throw
		// NumberFormatException from parseInt.
		if (len % 2 != 0) {
			return null;
		}
		byte[] data = new byte[len / 2];
		for (int i = 0; i != data.length; ++i) {
			String val = str.substring(i * 2, i * 2 + 2);
			data[i] = (byte) Integer.parseInt(val, 16);
		}
		return data;
	}

	public static String byte2hex(byte[] data) {
		StringBuilder buf = new StringBuilder();
		for (byte d: data) {
			// Masking makes negative bytes positive, so -16 gives "f0", and a single digit is
			// zero-padded, so 5 gives "05".
			String hex = Integer.toHexString((int)d & 0xFF);
			if (hex.length() == 1) {
				buf.append("0");
			}
			buf.append(hex);
		}
		return (buf.toString()).toUpperCase(Locale.getDefault());
	}
	
	public static String encrypt(byte[] data) {
		return byte2hex(data);
	}
	
	public static byte[] decrypt(String data) {
		return hex2byte(data);
	}
	
	public static byte[] chunkEncryptBlock(Cipher cipher, byte[] data) throws RSAException {
		// For 512 the value is unchanged and the 53-byte size below applies.
		if (RSAUtil.m_nKeyBitsLen == 512) {
			RSAUtil.m_nKeyBitsLen = 512;
		} else if(RSAUtil.m_nKeyBitsLen == 1024) {
			return chunkBlock(cipher, data, 117);
		}
		return chunkBlock(cipher, data, 53);
		
	}
	
	public static byte[] chunkDecryptBlock(Cipher cipher, byte[] data) throws RSAException {
		if (RSAUtil.m_nKeyBitsLen == 512) {
			RSAUtil.m_nKeyBitsLen = 512;
		} else if(RSAUtil.m_nKeyBitsLen == 1024) {
			return chunkBlock(cipher, data, 128);
		}
		return chunkBlock(cipher, data, 64);
	}
	
	//	512的秘钥length：64  1024的秘钥length：128
	private static byte[] chunkBlock(Cipher cipher, byte[] data, int length) throws RSAException {
		int len = data.length;
		try {
			int index = 0;
			int i = 0;
			
			// 如果明文长度大于模长-11则要分组加密
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while (true) {
				// This is the bytes left after i full blocks. For example, 120 bytes with length
				// 53 give blocks of 53, 53 and 14, and then 120 - 159 stops the loop. Empty input
				// gives empty output.
				len = data.length - i * length;
				if (len <= 0) {
					break;
				}
				
				byte[] cache = null;
				
				if (len > length) {
					cache = cipher.doFinal(data, index, length);
				} else {
					cache = cipher.doFinal(data, index, len);
				}
				bos.write(cache, 0, cache.length);
				
				cache = null;
				
				i++;
				
				index = i * length;
			}
			
			byte[] bytes = bos.toByteArray();
			
			bos.close();
			
			return bytes;
		} catch (Exception e) {
			throw new RSAException(e);
		}
	}
	
	public static int getKeyBitsLen() {
		return RSAUtil.m_nKeyBitsLen;
	}
}
