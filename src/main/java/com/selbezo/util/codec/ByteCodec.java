/*
 * Shared by DefinitionConfig; decode throws IllegalArgumentException on malformed input.
 */
package com.selbezo.util.codec;

import android.util.Base64;

/**
 * Base64 编解码(不换行)
 */
public class ByteCodec {

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }

    public static byte[] decode(byte[] data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }
}
