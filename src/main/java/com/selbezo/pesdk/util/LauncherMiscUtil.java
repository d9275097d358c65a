/*
 * Wraps AES/CBC with PKCS5 padding for resource files. Encryption produces Base64 text without
 * line breaks, and decryption reverses that. Both funnel into the private aes helper, which always
 * uses the fixed IV. The file variants use the built-in KEY, the Usekey and Map variants take a
 * caller key, and decryptModule decrypts raw bytes with no Base64 step. Failures are logged and
 * turned into null or an empty array rather than thrown. The class also fetches the app's
 * ApplicationInfo and copies a stream into a file.
 */
package com.selbezo.pesdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.util.Log;


import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 启动器相关的杂项: 资源文件加解密(AES/CBC, 文本形式为Base64), 插件解包, 文件大小显示.
 */
public class LauncherMiscUtil {
    private static final String TAG = "LauncherMiscUtil";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /** 与 apiutil.HYAESEcrypt 相同的占位密钥和向量 */
    private static final byte[] KEY = "YOUR_AES_KEY_16B".getBytes();
    private static final byte[] IV = "!@#12345ttAbcEfg".getBytes();

    /**
     * Builds a fresh Cipher per call, so no cipher state is shared between calls; only the first
     * len bytes of data are processed. AES needs a 16, 24 or 32 byte key, otherwise init throws
     * and the callers fall into their catch.
     */
    private static byte[] aes(int mode, byte[] key, byte[] data, int len) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(IV));
        return cipher.doFinal(data, 0, len);
    }

    /**
     * @return 加密后的Base64文本(字节), 失败为null
     */
    public static byte[] encryptFileData(byte[] data) {
        return encryptMapData(data, KEY);
    }

    /**
     * Same as encryptFileData but with a caller-supplied key; a null data array throws inside the
     * try, so the result is null.
     */
    public static byte[] encryptMapData(byte[] data, byte[] key) {
        try {
            return Base64.encode(aes(Cipher.ENCRYPT_MODE, key, data, data.length), Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "encrypt error: " + e);
            return null;
        }
    }

    /**
     * Decrypts Base64 text produced by encryptFileData with the built-in key; returns null on any
     * failure.
     */
    public static byte[] decryptFileData(byte[] text) {
        return decryptFileDataUsekey(text, KEY);
    }

    /**
     * @return 解密后的数据, 失败为null
     */
    public static byte[] decryptFileDataUsekey(byte[] text, byte[] key) {
        try {
            byte[] data = Base64.decode(text, Base64.NO_WRAP);
            return aes(Cipher.DECRYPT_MODE, key, data, data.length);
        } catch (Exception e) {
            Log.e(TAG, "decrypt error: " + e);
            return null;
        }
    }

    /**
     * 解密插件包的前len个字节
     *
     * @return 解密结果, 失败为空数组
     */
    public static byte[] decryptModule(byte[] data, int len) {
        try {
            // len lets a caller pass a larger buffer and decrypt only the filled part; with CBC
            // and padding, len must be a multiple of 16 or doFinal throws and an empty array comes
            // back.
            return aes(Cipher.DECRYPT_MODE, KEY, data, len);
        } catch (Exception e) {
            Log.e(TAG, "decrypt module error: " + e);
            return new byte[0];
        }
    }

    /**
     * Looks up this app's own ApplicationInfo with no extra flags; the lookup exception propagates
     * to the caller.
     */
    public static ApplicationInfo getApplicationInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
    }

    /**
     * Copies until end of stream in 8 KB chunks and overwrites any existing file. Only the output
     * stream is closed here; the caller still owns in and must close it.
     */
    public static void saveFile(InputStream in, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            out.close();
        }
    }
}
