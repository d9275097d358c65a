/*
 * Scrambles strings reversibly. encrypt encodes the text's bytes with ByteCodec, XORs them with
 * the repeating key bytes and reads the result as UTF-8; decrypt takes the UTF-8 bytes, applies
 * the same self-inverting XOR and decodes them with ByteCodec. Both return null on any exception,
 * such as a null src or key.
 */
package com.selbezo.util;

import com.selbezo.util.codec.ByteCodec;

import java.io.UnsupportedEncodingException;

public class XorCipher {
	public static String encrypt(String src, String key) {
		try {
			byte[] srcByts = src.getBytes(); // 将src字符串编码为src字节数组
			byte[] srcS64 = ByteCodec.encode(srcByts);
			byte[] dstByts = new byte[srcS64.length]; // 为目标数组分配同样长的字节数组
			byte[] srckeybyte = key.getBytes();
			if (srckeybyte.length == 0)
				srckeybyte = new byte[] { 0 }; // 空密钥: 不做异或
			int keyIndex = 0;
			// The key is applied from the last byte backwards: for 5 bytes and key "ab", indexes
			// 4, 3, 2, 1, 0 get a, b, a, b, a. decrypt walks in the same direction.
			for (int i = srcS64.length - 1; i >= 0; i--) {
				dstByts[i] = (byte) (srcS64[i] ^ srckeybyte[keyIndex++]);
				if (keyIndex == srckeybyte.length)
					keyIndex = 0;
			}
			return new String(dstByts,"utf-8");
		} catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	public static String decrypt(String src, String key) {
		try {
			byte[] srcByts = src.getBytes("utf-8"); // 将src字符串编码为src字节数组
			byte[] dstByts = new byte[srcByts.length]; // 为目标数组分配同样长的字节数组
			byte[] srckeybyte = key.getBytes();
			if (srckeybyte.length == 0)
				srckeybyte = new byte[] { 0 }; // 空密钥: 不做异或
			int keyIndex = 0;
			for (int i = srcByts.length - 1; i >= 0; i--) {
				dstByts[i] = (byte) (srcByts[i] ^ srckeybyte[keyIndex++]);
				if (keyIndex == srckeybyte.length)
					keyIndex = 0;
			}
			byte[] dstS64 = ByteCodec.decode(dstByts);
			return new String(dstS64);
		} catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
}
