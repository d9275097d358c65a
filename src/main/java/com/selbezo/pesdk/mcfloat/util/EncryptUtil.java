/*
 * Reads and builds a layered format for protected skins, textures and scripts: a 10-byte marker
 * string, a two-unit length, an encrypted descriptor block, then an encrypted body. getEncryptHead
 * produces the descriptor and the marker for a writer. decodeImage, isEcrypteFile and
 * decodeSkinJson each find the marker, read the length, pass the descriptor to
 * LauncherMiscUtil.decryptFileData, and then branch on descriptor bytes 5, 6 and 7. Byte 7 chooses
 * between the default decryption and decryptFileDataUsekey, which uses the 16-byte key stored at
 * descriptor bytes 8 to 23. Shared static state (isEncryptSkin, payTextureMap and
 * LauncherConstants.USER_ID) steers the skin fallback and the purchased-texture check, so it must
 * be set before those methods run.
 */
package com.selbezo.pesdk.mcfloat.util;

import android.content.Context;

import com.selbezo.apiutil.MD5;
import com.selbezo.pesdk.launcher.LauncherConstants;
import com.selbezo.pesdk.util.LauncherMiscUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class EncryptUtil {

    /**
     * Number of leading image bytes that come before the marker in an encrypted skin. decodeImage
     * and the plain-file type 2 path of isEcrypteFile skip this many bytes before reading the
     * marker, and shorter inputs are treated as unencrypted.
     */
    public static final int STEVE_SKIN_LEN = 1350;

    public static final int ECRYPT_VERSION = 10;

    public static List<String> encryptPlugin = new ArrayList<String>();

    /**
     * Default for decodeImage's isRecommendSkin flag. When it is true, skin bodies are decrypted
     * even if descriptor byte 6 is 1.
     */
    public static boolean isEncryptSkin = false;

    /**
     * Returns {encrypted descriptor, marker bytes}, or null when the buffer writing throws. The
     * descriptor is written in ByteBuffer's big-endian order: its own length, ecode, a constant 1,
     * type, modelType, encryptType, the key only when encryptType is 1, then userId, year,
     * zero-based month and day. With encryptType 0 that is 2+2+1+1+1+1+8+2+2+2 = 22 bytes. Writing
     * the key adds 16, giving 38. The readers require at least 22 bytes.
     */
    public static byte[][] getEncryptHead(long userId, int ecode, int type, int modelType, int encryptType, byte[] key) {
        byte[][] head = null;

        int len = 22;
        if (encryptType == 1) {
            len = 38;
        }

        // The 16-byte check applies even when encryptType is 0 and the key is never written, so
        // callers must always pass a 16-byte key.
        if (key.length != 16) {
            return head;
        }

        try {
            ByteBuffer bb = ByteBuffer.allocate(len);

            bb.putShort((short) len);// 2
            bb.putShort((short) ecode);//2
            bb.put((byte) 1); //1
            bb.put((byte) type); //1
            bb.put((byte) modelType); //1
            bb.put((byte) encryptType); // 1

            // The key lands at offsets 8 to 23, right after the four flag bytes. The readers copy
            // it from exactly there, so the order of the preceding puts must not change.
            if (encryptType == 1) {
                bb.put(key);
            }
            bb.putLong(userId); // 8
            //时间
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);// 年
            int month = calendar.get(Calendar.MONTH);// 月
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            // Calendar.MONTH is zero-based, so January is stored as 0.
            bb.putShort((short) year); //2
            bb.putShort((short) month); //2
            bb.putShort((short) day); //2

            // 写入文件头10个字节
            head = new byte[][]{LauncherMiscUtil.encryptFileData(bb.array()), ("19311931EE").getBytes()};

        } catch (Exception e) {
            e.printStackTrace();
        }
        return head;
    }

    /**
     * Passes the shared isEncryptSkin flag as isRecommendSkin.
     */
    public static InputStream decodeImage(Context context, InputStream in, String headerStr) {
        return decodeImage(context, in, headerStr, isEncryptSkin);
    }

    /**
     * Returns the input stream unchanged when it reports fewer than STEVE_SKIN_LEN available
     * bytes. Returns null when the descriptor decrypts to under 22 bytes. Otherwise returns either
     * the decrypted body or the leading image bytes, or falls back to the steve.png asset as
     * described below.
     */
    public static InputStream decodeImage(Context context, InputStream in, String headerStr, boolean isRecommendSkin) {
        byte[] srcData = null;
        InputStreamReader inputStreakReader = null;
        try {
            // available() is taken as the whole stream size, and it also sizes the mark, so reset
            // can return to the first byte.
            int available = in.available();
            if (available < STEVE_SKIN_LEN) {
                return in;
            }

            // Wrapping guarantees that mark and reset work, because an unmarked image has to be
            // rewound to its start.
            if (!in.markSupported()) {
                in = new BufferedInputStream(in);
            }

            // A non-null headerStr replaces the default marker, so callers can detect a different
            // 10-character tag.
            String EcrypteString = "19311931EE"; //形象加密
            if (headerStr != null) {
                EcrypteString = headerStr;
            }

            in.mark(available);
            //读取steve图片数据
            byte[] steveSkinByte = new byte[STEVE_SKIN_LEN];// steve的图片已这个长度结尾 1350
            in.read(steveSkinByte);
            //读取文件标识
            byte[] headData = new byte[10];
            in.read(headData, 0, 10);
            //文件标识不相同，说明图片无加密，回到标记位置
            if (!(new String(headData)).equals((EcrypteString))) {
                in.reset();
            } else {
                // Everything after the marker is read as characters through the default charset.
                // The descriptor characters are turned back into bytes with getBytes before
                // decryption.
                inputStreakReader = new InputStreamReader(in);
                char buffer[] = new char[1024];
                StringBuilder encodedText = new StringBuilder();
                //读取两个头长度
                char[] tmpBuffer = new char[1];
                inputStreakReader.read(tmpBuffer, 0, 1);
                // Two single units form the descriptor length as first << 8 plus second. For
                // example, units 0x01 and 0x16 give 256 + 22 = 278 characters of descriptor text.
                int decodeLen = tmpBuffer[0] << 8;
                tmpBuffer = new char[1];
                inputStreakReader.read(tmpBuffer, 0, 1);
                decodeLen += tmpBuffer[0];

                tmpBuffer = new char[decodeLen];
                inputStreakReader.read(tmpBuffer, 0, decodeLen);
                byte[] encodeByte = LauncherMiscUtil.decryptFileData((new String(tmpBuffer)).getBytes());
                // A descriptor shorter than 22 bytes cannot hold all the fields written by
                // getEncryptHead. In that case the method returns null instead of using any
                // fallback.
                if (encodeByte.length >= 22) {
                    // When byte 6 (modelType in getEncryptHead) is 1 and isRecommendSkin is false,
                    // the body is never read. The STEVE_SKIN_LEN bytes read earlier are returned
                    // instead.
                    if ((encodeByte[6] != 1) || isRecommendSkin) {
                        int readed = 0;

                        while (-1 != (readed = inputStreakReader.read(buffer))) {
                            encodedText.append(buffer, 0, readed);
                        }
                        // Byte 7 (encryptType) equal to 0 selects default decryption. Any other
                        // value uses the key at bytes 8 to 23, the slot that getEncryptHead fills
                        // when encryptType is 1.
                        if (encodeByte[7] == 0) {
                            srcData = LauncherMiscUtil.decryptFileData(encodedText.toString().getBytes());
                        } else {
                            byte[] keyByte = new byte[16];
                            System.arraycopy(encodeByte, 8, keyByte, 0, 16);
                            srcData = LauncherMiscUtil.decryptFileDataUsekey(new String(encodedText.toString())
                                    .getBytes(), keyByte);
                        }
                    } else {
                        srcData = steveSkinByte;
                    }
                } else {
                    return null;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the reader also closes the underlying input stream.
            if (inputStreakReader != null) {
                try {
                    inputStreakReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        //有解密数据就返回解密数据,没有就返回默认的steve图片数据,context为空时返回输入流
        InputStream is = in;
        // An unmarked image also reaches the asset branch, because srcData is set only on the
        // marked path. The original stream comes back only when context is null or steve.png
        // cannot be opened.
        if (srcData != null) {
            is = new ByteArrayInputStream(srcData);
        } else {
            if (null != context) {
                try {
                    is = context.getAssets().open("steve.png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return is;
    }

    /**
     * Returns 1 when descriptor byte 5 (type) is 1, or else 2 when byte 6 (modelType) is 1. It
     * returns 0 for a missing file, no marker, a descriptor under 22 bytes, a type 2 plain file
     * under STEVE_SKIN_LEN bytes, or any exception. The type argument picks where the marker is
     * read: the first .blur, .texture.key or .js entry of an archive, or the plain file itself.
     */
    public static int isEcrypteFile(File decryptFile, int type) {

        InputStream testIn = null;

        try {
            if (decryptFile != null && decryptFile.exists()) {
                testIn = new FileInputStream(decryptFile);

                if (type == 2) {
                    // Only paths ending in ".zip" are opened as archives here. Any other type 2
                    // file is read directly, after its leading image bytes are skipped.
                    if (decryptFile.getAbsolutePath().endsWith(".zip")) {
                        ZipFile zip = new ZipFile(decryptFile);
                        Enumeration entries = null;
                        if (zip.entries() != null) {
                            entries = zip.entries();
                        }
                        if (entries != null) {
                            while (entries.hasMoreElements()) {
                                ZipEntry entry = (ZipEntry) entries.nextElement();
                                if (entry.getName().endsWith(".blur")) {
                                    testIn = zip.getInputStream(entry);
                                    break;
                                }
                            }
                        }
                    } else {
                        // A plain image shorter than STEVE_SKIN_LEN cannot carry a marker after
                        // its image bytes, so it counts as unencrypted.
                        if (testIn.available() < STEVE_SKIN_LEN) {
                            return 0;
                        }
                        byte[] steveSkinByte = new byte[STEVE_SKIN_LEN];
                        testIn.read(steveSkinByte);
                    }
                } else if (type == 4) {
                    // This suffix test omits the dot, unlike type 2, so any path ending in the
                    // letters zip is opened as an archive.
                    if (decryptFile.getAbsolutePath().endsWith("zip")) {
                        ZipFile zip = new ZipFile(decryptFile);
                        Enumeration entries = null;
                        if (zip.entries() != null) {
                            entries = zip.entries();
                        }
                        if (entries != null) {
                            while (entries.hasMoreElements()) {
                                ZipEntry entry = (ZipEntry) entries.nextElement();
                                if (entry.getName().endsWith(".texture.key")) {
                                    testIn = zip.getInputStream(entry);
                                    break;
                                }
                            }
                        }
                    } else {
                        testIn = new FileInputStream(decryptFile);
                    }
                } else if (type == 6) {
                    if (decryptFile.getAbsolutePath().endsWith("modpkg")) {
                        ZipFile zip = new ZipFile(decryptFile);
                        Enumeration entries = null;
                        if (zip.entries() != null) {
                            entries = zip.entries();
                        }
                        if (entries != null) {
                            while (entries.hasMoreElements()) {
                                ZipEntry entry = (ZipEntry) entries.nextElement();
                                if (entry.getName().endsWith(".js")) {
                                    testIn = zip.getInputStream(entry);
                                    break;
                                }
                            }
                        }
                    } else {
                        testIn = new FileInputStream(decryptFile);
                    }
                } else if (type == 77) {
                    // Type 77 opens the file as a zip without checking its name. If the file is
                    // not a zip archive, ZipFile throws and the method returns 0.
                    ZipFile zip = new ZipFile(decryptFile);
                    Enumeration entries = null;
                    if (zip.entries() != null) {
                        entries = zip.entries();
                    }
                    if (entries != null) {
                        while (entries.hasMoreElements()) {
                            ZipEntry entry = (ZipEntry) entries.nextElement();
                            if (entry.getName().endsWith(".blur")) {
                                testIn = zip.getInputStream(entry);
                                break;
                            }
                        }
                    }
                }

                // If no archive entry matched, testIn is still the stream opened on the whole
                // file, so the marker is read from the file's start.
                byte[] headData = new byte[10];
                testIn.read(headData);

                String EcrypteString = "19311931EE"; //形象加密
                if ((new String(headData)).equals(EcrypteString)) {
                    byte[] encodeByte = null;

                    // Here the length and descriptor are read as raw bytes, not as characters as
                    // in decodeImage. decodeLen is the first byte << 8 plus the second, so 0x00
                    // and 0x16 give 22.
                    byte[] tmpBuffer = new byte[1];
                    testIn.read(tmpBuffer, 0, 1);
                    int decodeLen = tmpBuffer[0] << 8;
                    tmpBuffer = new byte[1];
                    testIn.read(tmpBuffer, 0, 1);
                    decodeLen += tmpBuffer[0];

                    tmpBuffer = new byte[decodeLen];
                    testIn.read(tmpBuffer, 0, decodeLen);
                    encodeByte = LauncherMiscUtil.decryptFileData(tmpBuffer);

                    if (encodeByte.length >= 22) {
                        // Byte 5 is checked before byte 6, so a descriptor with both set to 1
                        // yields 1.
                        if (encodeByte[5] == 1) {
                            return 1;
                        }

                        if (encodeByte[6] == 1) {
                            return 2;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (testIn != null) {
                try {
                    testIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    /**
     * Maps a texture tag to a value of the form "directory;md5;userId". Tags missing from the map
     * are treated as free by isPayTexture.
     */
    public static Map<String, String> payTextureMap = new HashMap<String, String>();

    /**
     * Replaces all entries in the shared map instead of swapping the reference, so code holding
     * payTextureMap sees the new contents.
     */
    public static void setPayTextureMap(Map<String, String> paytextures) {
        payTextureMap.clear();
        payTextureMap.putAll(paytextures);
    }

    /**
     * Returns true for tags not in the map. A listed tag is true only when all of these hold: its
     * value has exactly three ';' fields; directory/.texture.key exists; sd.getMD5 of that file
     * equals the second field, ignoring case; and the third field equals
     * LauncherConstants.USER_ID, which must not be -1. For example, "d;abc;42" passes only for
     * user 42 and a key file hashing to abc.
     */
    public static boolean isPayTexture(String tag) {
        try {
            if (payTextureMap.containsKey(tag)) {
                //判断这个道具是否是自己买的
                String value = payTextureMap.get(tag);
                boolean mybuy = false;
                if (value != null && value.length() > 0) {
                    String[] strs = value.split(";");
                    if (strs != null && strs.length == 3) {
                        File keyfile = new File(strs[0] + File.separator + ".texture.key");
                        if (keyfile.exists()) {
                            String md5 = strs[1];
                            // A non-numeric user field throws here, and the catch turns the result
                            // into false.
                            Long userid = Long.valueOf(strs[2]);
                            MD5 sd = new MD5();
                            String md5File = sd.getMD5(keyfile);
                            if (md5.equalsIgnoreCase(md5File) && (LauncherConstants.USER_ID != -1L) && userid.equals(LauncherConstants.USER_ID)) {
                                mybuy = true;
                            }
                        }
                    }

                }
                return mybuy;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Takes the marker and descriptor from keyIn, then decrypts all of jsonIn. It returns null
     * when the marker is missing, the descriptor is under 22 bytes, or anything throws. Unlike
     * decodeImage, descriptor byte 6 is not consulted, so the body is always decrypted.
     */
    public static InputStream decodeSkinJson(InputStream jsonIn, InputStream keyIn) {
        InputStreamReader inputStreakReader = null;
        InputStream is = null;
        ByteArrayOutputStream byteOutStream = null;
        byte[] keyencodeByte = null;
        try {
            byte[] headData = new byte[10];
            keyIn.read(headData);
            byte[] encodeByte = null;
            String EcrypteString = "19311931EE"; //形象加密
            if ((new String(headData)).equals(EcrypteString)) {
                byte[] tmpBuffer = new byte[1];
                keyIn.read(tmpBuffer, 0, 1);
                int decodeLen = tmpBuffer[0] << 8;
                tmpBuffer = new byte[1];
                keyIn.read(tmpBuffer, 0, 1);
                decodeLen += tmpBuffer[0];

                tmpBuffer = new byte[decodeLen];
                keyIn.read(tmpBuffer, 0, decodeLen);
                // As in decodeImage, the descriptor bytes pass through a String conversion before
                // decryption.
                encodeByte = LauncherMiscUtil.decryptFileData((new String(tmpBuffer)).getBytes());
                if (encodeByte.length >= 22) {
                    byte[] srcData = null;
                    StringBuffer encodedText = new StringBuffer();
                    inputStreakReader = new InputStreamReader(jsonIn);
                    byteOutStream = new ByteArrayOutputStream();
                    char buffer[] = new char[1024];
                    int readed = 0;
                    while (-1 != (readed = inputStreakReader.read(buffer))) {
                        encodedText.append(buffer, 0, readed);
                    }

                    if (encodeByte[7] == 0) {
                        // The body may hold several separately encrypted segments joined by '@'.
                        // For example, "A@B" gives decrypt(A) followed by decrypt(B). Text without
                        // '@' is treated as one segment.
                        if (encodedText.toString().contains("@")) {
                            String[] encodedTexts = encodedText.toString().split("@");
                            for (int i = 0; i < encodedTexts.length; i++) {
                                srcData = LauncherMiscUtil.decryptFileData(encodedTexts[i].getBytes());
                                byteOutStream.write(srcData);
                            }
                        } else {
                            srcData = LauncherMiscUtil.decryptFileData(encodedText.toString().getBytes());
                            byteOutStream.write(srcData);
                        }
                    } else {
                        keyencodeByte = new byte[16];
                        // All segments share the key taken from descriptor bytes 8 to 23.
                        System.arraycopy(encodeByte, 8, keyencodeByte, 0, 16);
                        if (encodedText.toString().contains("@")) {
                            String[] encodedTexts = encodedText.toString().split("@");
                            for (int i = 0; i < encodedTexts.length; i++) {
                                srcData = LauncherMiscUtil.decryptFileDataUsekey(encodedTexts[i].getBytes(),
                                        keyencodeByte);
                                byteOutStream.write(srcData);
                            }
                        } else {
                            srcData = LauncherMiscUtil.decryptFileDataUsekey(encodedText.toString().getBytes(),
                                    keyencodeByte);
                            byteOutStream.write(srcData);
                        }
                    }
                    is = new ByteArrayInputStream(byteOutStream.toByteArray());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // jsonIn is closed only when its reader was created, that is, only after a valid
            // marker and descriptor.
            if (inputStreakReader != null) {
                try {
                    inputStreakReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (byteOutStream != null) {
                try {
                    byteOutStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // keyIn is always closed here, even on the null-returning paths, so callers must not
            // reuse it.
            if (keyIn != null) {
                try {
                    keyIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return is;
    }
}
