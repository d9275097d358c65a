/*
 * Nested helper that reuses the codec package's ByteCodec, so both produce the same unwrapped
 * Base64 output.
 */
package com.selbezo.util;

/**
 * 配置文本的编码
 */
public class DefinitionConfig {

    public static class ByteCodec {

        /**
         * 文本按UTF-8转为Base64文本
         */
        public static String encode(String text) throws Exception {
            return new String(com.selbezo.util.codec.ByteCodec.encode(text.getBytes("utf-8")), "utf-8");
        }
    }
}
