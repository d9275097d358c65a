/*
 * Turns a skin stream into a Bitmap, returning null for a null stream or any failure.
 */
package com.duowan.groundhog.mctools.activity.skin.pre3d;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.selbezo.pesdk.mcfloat.util.EncryptUtil;

import java.io.InputStream;

/**
 * 解码皮肤贴图；encryptType 大于 0 的先经 EncryptUtil 解密。
 */
public class ImageLoader {

    public static Bitmap decodeBitmap(InputStream in, int encryptType) {
        if (in == null) {
            return null;
        }
        try {
            // Decryption wraps the input only when encryptType is positive; otherwise the raw
            // stream is decoded.
            InputStream source = encryptType > 0 ? EncryptUtil.decodeImage(null, in, null, true) : in;
            return BitmapFactory.decodeStream(source);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The caller's stream is always closed here, whether decoding worked or not.
            try {
                in.close();
            } catch (Exception ignored) {
            }
        }
    }
}
