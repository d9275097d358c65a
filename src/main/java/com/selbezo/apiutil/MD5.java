/*
 * Hashes a file or a UTF-8 string with MessageDigest MD5 and formats the 16-byte digest as hex
 * through toHex. Both public methods print the stack trace and return null on any failure.
 */
package com.selbezo.apiutil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5摘要, 结果为32位小写十六进制
 */
public class MD5 {

    private static String toHex(byte[] digest) {
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Masking with 0xf after the shift drops the sign extension of negative bytes. Each
            // byte gives two digits, so leading zeros are kept and the result is always 32 chars.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    /**
     * @return 文件的MD5, 读取失败为null
     */
    public String getMD5(File file) {
        InputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int n;
            // The file is fed in 8 KB chunks, so a large file never sits wholly in memory.
            while ((n = in.read(buf)) != -1) {
                md.update(buf, 0, n);
            }
            return toHex(md.digest());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @return 字符串(UTF-8)的MD5
     */
    public String getMD5ofStr(String text) {
        try {
            // A null text throws inside the try, so it also yields null.
            return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
