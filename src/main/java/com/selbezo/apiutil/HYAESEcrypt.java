/*
 * Encrypts and decrypts text with AES, using either a built-in key or one the caller gives, always
 * with a fixed IV. It offers three forms: Base64 strings, raw byte arrays and files. A file holds
 * a 10-character ASCII header naming the mode, then the ciphertext as uppercase hex.
 * dencryptCBCFile and bEncpyt read that header back to decide whether a file is encrypted.
 * parseByte2HexStr and parseHexStr2Byte convert between bytes and the hex text, and each encrypt
 * path has a matching decrypt that must use the same key.
 */
package com.selbezo.apiutil;

import android.util.Log;

import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES helpers; encrypted files start with a 10-character header followed by hex text.
 */
public class HYAESEcrypt {
    /**
     * Every header is exactly 10 ASCII characters, and the readers compare exactly the first 10
     * characters of a file against these values.
     */
    public static final String ENCPYT_FILE_HEADER_CBC = "19311931CB";
    public static final String ENCPYT_FILE_HEADER_ECB = "19311931EC";
    /**
     * bEncpyt accepts only the CBC and ECB headers, never this one.
     */
    public static final String ENCPYT_FILE_HEADER_ECE = "19311931EE";

    /**
     * Used by decryptCBC, encryptCBCFile and the ECB methods; its byte form must be 16, 24 or 32
     * bytes, or cipher init throws InvalidKeyException.
     */
    private static final String KEY = "YOUR_AES_KEY_16B";

    /**
     * Sixteen ASCII characters, giving the 16-byte IV that CBC needs; every CBC method shares it,
     * so the same text and key always give the same ciphertext.
     */
    private static final String IV_STRING = "!@#12345ttAbcEfg";
    // 加密
    public static String encryptCBCBase64(String sSrc, String keyStr)  throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException  {
        // The text is encoded as UTF-8, but the key string uses the platform default charset; the
        // key must come to 16, 24 or 32 bytes.
        byte[] raw = sSrc.getBytes("UTF-8");
        byte[] passwordKeyBuffer = keyStr.getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(passwordKeyBuffer, "AES");
        byte[] ivBytes = IV_STRING.getBytes();
        IvParameterSpec iv = new IvParameterSpec(ivBytes);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
        byte[] encrypted = cipher.doFinal(raw);
        // Base64.DEFAULT breaks longer output into lines and ends it with a newline;
        // decryptCBCBase64 decodes with the same flag.
        return android.util.Base64.encodeToString(encrypted,android.util.Base64.DEFAULT);

    }
    // 解密
    public static String decryptCBCBase64(String sSrc,String keyStr) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException  {

        // Needs the same key string that encryptCBCBase64 used; a wrong key or changed data
        // usually fails the padding check and throws BadPaddingException.
        byte[] encrypted1 = android.util.Base64.decode(sSrc,android.util.Base64.DEFAULT);//先用base64解密
        byte[] passwordKeyBuffer = keyStr.getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(passwordKeyBuffer, "AES");
        byte[] ivBytes = IV_STRING.getBytes();
        IvParameterSpec iv = new IvParameterSpec(ivBytes);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
        byte[] original = cipher.doFinal(encrypted1);
        return new String(original, "UTF-8");

    }

    /**
     * function: AES/CBC encrypt the UTF-8 bytes of the text with the given key
     */
    public static byte[] encrypt(String sSrc,String strKey) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException  {
        // Here the key is read as ASCII. PKCS5 padding always adds 1 to 16 bytes, so 20 UTF-8
        // bytes become 32 bytes, and 32 bytes become 48.
        byte[] raw = sSrc.getBytes("UTF-8");
        byte[] passwordKeyBuffer = strKey.getBytes("ASCII");
        SecretKeySpec skeySpec = new SecretKeySpec(passwordKeyBuffer, "AES");
        byte[] ivBytes = IV_STRING.getBytes("ASCII");
        IvParameterSpec iv = new IvParameterSpec(ivBytes);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
        byte[] encrypted = cipher.doFinal(raw);

        return encrypted;
    }

    /**
     * function: AES/CBC decrypt with the built-in key
     */
    public static byte[] decryptCBC(byte[] sSrc) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException  {
        // Reverses encrypt(text, KEY) as used by encryptCBCFile; the input length must be a
        // multiple of 16, or doFinal throws IllegalBlockSizeException.
        byte[] passwordKeyBuffer = KEY.getBytes("ASCII");
        SecretKeySpec skeySpec = new SecretKeySpec(passwordKeyBuffer, "AES");
        byte[] ivBytes = IV_STRING.getBytes("ASCII");
        IvParameterSpec iv = new IvParameterSpec(ivBytes);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
        return cipher.doFinal(sSrc);
    }

    public static boolean encryptCBCFile(String InPath, String OutPath) {
        boolean bRet = false;
        try {
            FileReader reader = new FileReader(InPath);
            char[] buf = new char[1024];
            int rsz = 0;
            StringBuilder sb = new StringBuilder();
            while (-1 != (rsz = reader.read(buf))) {
                sb.append(buf, 0, rsz);
            }
            reader.close();
            reader = null;

            // The whole file is read as text in the default charset, then encrypted with KEY and
            // turned into hex.
            String encryptData = parseByte2HexStr(encrypt(sb.toString(), KEY));
            FileOutputStream fos;
            fos = new FileOutputStream(OutPath);
            // Casting each header char to a byte keeps it intact because all ten are ASCII. For
            // example, 20 bytes of UTF-8 text give 32 cipher bytes, 64 hex characters and a
            // 74-byte file.
            fos.write(new byte[]{(byte) (ENCPYT_FILE_HEADER_CBC.charAt(0)), (byte) (ENCPYT_FILE_HEADER_CBC.charAt(1)), (byte) (ENCPYT_FILE_HEADER_CBC.charAt(2)), (byte) (ENCPYT_FILE_HEADER_CBC.charAt(3)), (byte) (ENCPYT_FILE_HEADER_CBC.charAt(4)),
                    (byte) (ENCPYT_FILE_HEADER_CBC.charAt(5)), (byte) (ENCPYT_FILE_HEADER_CBC.charAt(6)), (byte) (ENCPYT_FILE_HEADER_CBC.charAt(7)), (byte) (ENCPYT_FILE_HEADER_CBC.charAt(8)), (byte) (ENCPYT_FILE_HEADER_CBC.charAt(9))});
            fos.write(encryptData.getBytes());
            fos.close();
            // Set only after the output is closed; any failure is logged and leaves false,
            // possibly with an output file that is only partly written.
            bRet = true;
        } catch (NoSuchAlgorithmException ex) {
            Log.d("HYAESEcrypt", ex.toString());
        } catch (InvalidKeyException ex) {
            Log.d("HYAESEcrypt", ex.toString());
        } catch (IllegalBlockSizeException ex) {
            Log.d("HYAESEcrypt", ex.toString());
        } catch (BadPaddingException ex) {
            Log.d("HYAESEcrypt", ex.toString());
        } catch (UnsupportedEncodingException ex) {
            Log.d("HYAESEcrypt", ex.toString());
        } catch (InvalidAlgorithmParameterException ex) {
            Log.d("HYAESEcrypt", ex.toString());
        } catch (NoSuchPaddingException ex) {
            Log.d("HYAESEcrypt", ex.toString());
        } catch (IOException e) {
            Log.d("HYAESEcrypt", e.toString());
        }
        return bRet;
    }



    public static String dencryptCBCFile(String InPath) {
        // Stays "" for a file without the CBC header, including one with the ECB header, and for
        // any failure, since it is assigned only at the very end.
        String sRet = "";

        try {
            FileReader reader = new FileReader(InPath);
            char[] buf = new char[1024];
            int rsz = 0;
            StringBuilder sb = new StringBuilder();


            // Reads just the 10 header characters; if fewer arrive, the unfilled zero chars in buf
            // are still appended, so the comparison fails.
            rsz = reader.read(buf, 0, ENCPYT_FILE_HEADER_CBC.length());
            sb.append(buf, 0, ENCPYT_FILE_HEADER_CBC.length());


            //found header
            if (sb.toString().equals(ENCPYT_FILE_HEADER_CBC)) {
                System.out.println("ZORVEX AES encrypt, then decrypt");

                // The header is dropped, and everything after it is read as the hex text of the
                // ciphertext.
                sb = new StringBuilder();
                while (-1 != (rsz = reader.read(buf))) {
                    sb.append(buf, 0, rsz);
                }
                reader.close();
                reader = null;

                byte[] original = decryptCBC(parseHexStr2Byte(sb.toString()));
                sRet = new String(original, "UTF-8");
            }

        } catch (NoSuchAlgorithmException ex) {
            Log.d("HYAESEcrypt", ex.toString());
        } catch (InvalidKeyException ex) {
            Log.d("HYAESEcrypt", ex.toString());
        } catch (IllegalBlockSizeException ex) {
            Log.d("HYAESEcrypt", ex.toString());
        } catch (BadPaddingException ex) {
            Log.d("HYAESEcrypt", ex.toString());
        } catch (UnsupportedEncodingException ex) {
            Log.d("HYAESEcrypt", ex.toString());
        } catch (InvalidAlgorithmParameterException ex) {
            Log.d("HYAESEcrypt", ex.toString());
        } catch (NoSuchPaddingException ex) {
            Log.d("HYAESEcrypt", ex.toString());
        } catch (IOException e) {
            Log.d("HYAESEcrypt", e.toString());
        }

        return sRet;
    }

    public static String parseByte2HexStr(byte[] buf) {

        StringBuffer sb = new StringBuffer();


        for (int i = 0; i < buf.length; i++) {
            // Masking with 0xFF maps a negative byte into 0..255 before formatting: (byte)-1 gives
            // "ff", and 10 gives "a", which is padded to "0a". The result is uppercase and exactly
            // twice as long as the input.
            String hex = Integer.toHexString(buf[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            sb.append(hex.toUpperCase());
        }



        return sb.toString();

    }
    public static byte[] parseHexStr2Byte(String strhex) {

        // Empty input gives null, not an empty array.
        if (strhex.length() < 1) {
            return null;
        }

        // An odd length drops the last digit, so "0AF" gives one byte. Each pair is high digit
        // times 16 plus low, so "0AFF" gives {10, -1}, and a non-hex character throws
        // NumberFormatException.
        byte[] result = new byte[strhex.length() / 2];



        for (int i = 0; i < strhex.length() / 2; i++) {
            int high = Integer.parseInt(strhex.substring(i * 2, i * 2 + 1), 16);
            int low = Integer.parseInt(strhex.substring(i * 2 + 1, i * 2 + 2), 16);
            int value = high * 16 + low;
            result[i] = (byte) value;
        }

        return result;

    }


    //判断是否是加密文件
    public static boolean bEncpyt(Reader reader) {
        try {
            char[] buf = new char[1024];
            int rsz = 0;
            StringBuilder sb = new StringBuilder();


            // Consumes the first 10 characters of the caller's reader and neither closes nor
            // resets it, so the caller must reopen the source before reading its contents.
            rsz = reader.read(buf, 0, ENCPYT_FILE_HEADER_CBC.length());
            sb.append(buf, 0, ENCPYT_FILE_HEADER_CBC.length());


            // Only the CBC and ECB headers count; the ECE header, shorter input or an IOException
            // all give false.
            if (sb.toString().equals(ENCPYT_FILE_HEADER_CBC) || sb.toString().equals(ENCPYT_FILE_HEADER_ECB))
                return true;
        } catch (IOException ex) {
            Log.d("HYAes", ex.toString());
        }



        return false;
    }

    //ECB加密
    public static byte[] encryptECB(String content) {
        byte[] encryptedStr = null;
        try {
            // The key bytes use the default charset, and since only "AES" is named, the provider's
            // default mode and padding apply; any failure is printed and null returned.
            SecretKeySpec skeySpec = new SecretKeySpec(KEY.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);// 创建密码器

            byte[] byteRet = cipher.doFinal(content.getBytes());


            encryptedStr = byteRet;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedStr;
    }
    //ECB加密
    public static boolean encryptECBFile(String InPath, String OutPath) {
        boolean bRet = false;
        try {
            FileReader reader = new FileReader(InPath);
            char[] buf = new char[1024];
            int rsz = 0;
            StringBuilder sb = new StringBuilder();
            while (-1 != (rsz = reader.read(buf))) {
                sb.append(buf, 0, rsz);
            }
            reader.close();
            reader = null;

            // The layout matches encryptCBCFile but uses the ECB header; to read such a file back,
            // strip the header and parse the hex before calling decryptECB.
            String encryptData = parseByte2HexStr(encryptECB(sb.toString()));
            FileOutputStream fos;
            fos = new FileOutputStream(OutPath);
            fos.write(new byte[]{(byte) (ENCPYT_FILE_HEADER_ECB.charAt(0)), (byte) (ENCPYT_FILE_HEADER_ECB.charAt(1)), (byte) (ENCPYT_FILE_HEADER_ECB.charAt(2)), (byte) (ENCPYT_FILE_HEADER_ECB.charAt(3)), (byte) (ENCPYT_FILE_HEADER_ECB.charAt(4)),
                    (byte) (ENCPYT_FILE_HEADER_ECB.charAt(5)), (byte) (ENCPYT_FILE_HEADER_ECB.charAt(6)), (byte) (ENCPYT_FILE_HEADER_ECB.charAt(7)), (byte) (ENCPYT_FILE_HEADER_ECB.charAt(8)), (byte) (ENCPYT_FILE_HEADER_ECB.charAt(9))});
            fos.write(encryptData.getBytes());
            fos.close();

            bRet = true;

        } catch (IOException e) {
            Log.d("HYEncrypt", e.toString());
        }
        return bRet;
    }
    //ECB解密
    public static byte[] decryptECB(byte[] content) {
        byte[] originalStr = null;
        try {
            // Must match the cipher setup and key of encryptECB; returns null if the key or
            // padding check fails.
            SecretKeySpec skeySpec = new SecretKeySpec(KEY.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);// 创建密码器

            byte[] byteRet = cipher.doFinal(content);
            originalStr = byteRet;
        } catch (Exception e) {
            e.printStackTrace();
        }


        return originalStr;
    }

}
