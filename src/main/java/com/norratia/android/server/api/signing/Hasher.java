/*
 * Hashes a whole byte array in one call, using the SHA-1 digest that MediaUtils supplies.
 */
package com.norratia.android.server.api.signing;

import app.media.util.MediaUtils;

/**
 * The hash of the request signature's HMAC: SHA-1, a 20-byte digest.
 */
public final class Hasher {
    public static byte[] hash(byte[] data) {
        return MediaUtils.getDigest("SHA-1").digest(data);
    }
}
