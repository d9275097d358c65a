/*
 * Lazily builds one text by XORing each char of an encoded string with 0xe0 and caches it in a
 * static field.
 */
package com.selbezo.util;

/**
 * 利用异或运算还原文本信息
 */
public class XorTextUtil {
    private static String sDecodeText;
    private static String xor_e(String text) {
        char[] crr=text.toCharArray();
        for (int i = 0; i < crr.length; i++) {
            crr[i] ^= 0xe0;// 异或运算
        }
        return new String(crr);
    }


    /**
     * 解码生成的文本
     */
    public static String getDecodedText() {
        // A failure leaves the cache null, so the next call tries again.
        if (null == sDecodeText) {
            try {
                sDecodeText = xor_e(DefinitionConfig.ByteCodec.encode(""));
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sDecodeText;
    }
}
