/*
 * Static helpers for file work on Android. They cover optional timestamped log lines under
 * external public storage, recursive size, delete and copy of trees, whole-file reads and writes,
 * MIME lookup, and zip extraction that refuses entries resolving outside the destination. The only
 * shared state is the logEnabled switch and the date formatter that writeLog uses; writeLog builds
 * its line and hands it to appendToFile. unzipFile checks each decoded target with isInsideDir
 * before creating it. Most methods catch and print exceptions rather than throw, so callers get an
 * empty, zero, null or partial result on failure.
 */
package com.selbezo.util;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.util.EncodingUtils;

public class FileUtils {

    /**
     * Global switch for writeLog; while it is false, writeLog returns before building text or
     * touching storage.
     */
    public static boolean logEnabled = false;

    /**
     * 向文件中写入地图日志
     *
     * @param situation 写入地图日志的类型
     * @param text      写入地图日志的内容
     */
    public static void writeLog(int situation, String text) {
        if (!logEnabled)
            return;
        String str = text;
        // Only situation 0 adds a timestamp, placed straight after the text with no separator, so
        // "start" becomes "start" followed by a yyyy-MM-dd HH:mm stamp; every situation then ends
        // the line with CRLF.
        switch (situation) {
            case 0:
                String sdf = dateFormat.format(new Date());
                str += sdf;
                break;
            default:
                break;
        }
        str += "\r\n";
        // The log directory is created if absent and the result of mkdirs is ignored; if it still
        // does not exist, appendToFile's own catch absorbs the write failure.
        String log_path = Environment.getExternalStoragePublicDirectory("mctools/log").getAbsolutePath();
        File fileDir = new File(log_path);
        if (!fileDir.exists()) {
            fileDir.mkdirs();//不存在文件夹则创建文件夹
        }
        appendToFile(log_path + File.separator + "mapLog.txt", str);
    }

    /**
     * Minute-resolution format used only by situation 0 of writeLog.
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * 递归求取目录/文件夹大小
     */
    public static long getFolderSize(File f) {
        // Sums file lengths depth-first: a missing path gives 0, a plain file gives its length and
        // a directory gives the sum over its children. An exception during the walk is printed and
        // the sum gathered so far at that level is returned.
        long size = 0;
        try {
            if (f.exists()) {
                if (f.isDirectory()) {
                    File[] flist = f.listFiles();
                    for (File file : flist) {
                        size = size + getFolderSize(file);
                    }
                } else {
                    size = f.length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 删除指定个文件
     *
     * @param filePath 文件全路径
     * @return 文件不存在或删除失败返回false，成功返回true
     */
    public static boolean deleteFile(String filePath) {
        // An empty path returns false without touching the disk; a null path throws
        // NullPointerException here. The isFile test means directories are never deleted by this
        // method.
        if (!filePath.isEmpty()) {
            File file = new File(filePath);
            if (file.isFile() && file.exists()) {
                file.delete();
                return true;
            }
        }
        return false;
    }


    /**
     * Extracts each named entry of zipFile into destFolder, creating the folder first if needed,
     * and returns the name of the first named entry, or null for an archive without one. Throws
     * IOException on I/O failure or when an entry would land outside destFolder.
     */
    public static String unzipFile(File zipFile, String destFolder) throws IOException {

        File fd = new File(destFolder);

        if (!fd.exists()) {
            // 创建文件夹
            fd.mkdirs();
        }

        ZipFile zipFile2 = new ZipFile(zipFile);

        Enumeration<?> em = zipFile2.entries();

        // Only the first named entry is remembered; if the archive starts with "maps/", the result
        // is "maps/".
        String entryName = null;

        while (em.hasMoreElements()) {
            ZipEntry entry = (ZipEntry) em.nextElement();
            InputStream in = zipFile2.getInputStream(entry);

            if (entry.getName() == null) {
                continue;
            }

            if (null == entryName)
                entryName = entry.getName();

            System.out.println("entry.getName: " + entry.getName());
            // The entry name is turned back into raw bytes through ISO-8859-1 and reread as
            // GB2312, so the file name on disk can differ from entry.getName(); the containment
            // check below uses this decoded path.
            String str = destFolder + File.separator + new String(entry.getName().getBytes("8859_1"), "GB2312");
            System.out.println("folderPath str: " + str);
            File desFile = new File(str);
            // The check runs before any file is created for this entry, so a name such as "../x"
            // stops the extraction with IOException, while files written for earlier entries
            // remain.
            if (!isInsideDir(new File(destFolder + File.separator), desFile)) {
                in.close();
                zipFile2.close();
                throw new IOException("Entry is outside of the target dir: " + entry.getName());
            }
            // Parent directories are created on demand because an entry may arrive without its
            // directory entry; an existing file is deleted and recreated so the copy starts empty.
            if (!desFile.exists()) {
                File fileParentDir = desFile.getParentFile();
                if (!fileParentDir.exists()) {
                    fileParentDir.mkdirs();
                }
                desFile.createNewFile();

            } else {
                desFile.delete();
                desFile.createNewFile();

            }

            OutputStream out = new FileOutputStream(desFile);
            byte buffer[] = new byte[1024];

            int realLength;
            while ((realLength = in.read(buffer)) > 0) {
                out.write(buffer, 0, realLength);
            }
            in.close();
            out.close();

        }
        zipFile2.close();

        return entryName;
    }

    /**
     * Canonical paths resolve ".." and symbolic links, so real locations are compared. The
     * trailing separator keeps a sibling such as "/data/out2" from passing as inside "/data/out";
     * the base itself counts as inside.
     */
    private static boolean isInsideDir(File dir, File target) throws IOException {
        String base = dir.getCanonicalPath();
        String path = target.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    /**
     * Append mode creates the file when it is missing, and the text is encoded with the platform
     * default charset. Failures, including a missing parent directory, are printed and swallowed.
     */
    public static void appendToFile(String fileName, String content) {
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(fileName, true);
            fos.write(content.getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as appendToFile, except that append chooses between adding to the end and truncating
     * first.
     */
    public static void writeToFile(String fileName, String content, boolean append) {
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(fileName, append);
            fos.write(content.getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * File-based overload; ZipUtils.saveWorldMarker calls it with append false to write a marker's
     * contents.
     */
    public static void writeToFile(File file, String content, boolean append) {
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file, append);
            fos.write(content.getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" when the file is absent or on error. The buffer is sized from available() and
     * filled by a single read call, and the bytes are decoded as UTF-8.
     */
    public static String readFileContent(String fileName) {
        FileInputStream fis;
        String text = "";
        try {
            File file = new File(fileName);
            if (!file.exists()) {
                return "";
            }
            fis = new FileInputStream(fileName);
            int length = fis.available();

            byte[] buffer = new byte[length];
            fis.read(buffer);
            text = EncodingUtils.getString(buffer, "UTF-8");
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Reads with the default charset and rejoins lines with "\n", so CRLF or lone CR endings
     * become LF and the last line always ends with "\n"; an empty file gives "". On error, the
     * text read so far is returned.
     */
    public static String readFileLines(File file) {
        String str = "";
        try {
            FileInputStream fis = new FileInputStream(file);

            InputStreamReader isr = new InputStreamReader(fis);

            BufferedReader br = new BufferedReader(isr);

            String line;
            while ((line = br.readLine()) != null) {

                str += line + "\n";
            }
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Children are removed before their directory because File.delete removes only empty
     * directories. A null listing is treated like an empty directory, and an exception stops the
     * walk at that level after being printed.
     */
    public static void deleteRecursively(File path) {
        try {
            if (!path.exists())
                return;
            if (path.isFile()) {
                path.delete();
                return;
            }

            if (path.isDirectory()) {
                File[] files = path.listFiles();
                if (files == null || files.length == 0) {
                    path.delete();
                } else {

                    for (File file1 : files) {
                        deleteRecursively(file1);
                    }
                    path.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * 单个文件的拷贝操作
     */
    public static void copyFile(File src, File des) {
        try {
            // A missing source is a silent no-op; otherwise des is created or truncated and
            // receives the source bytes.
            if (src.exists()) { // 文件存在时
                InputStream is = new FileInputStream(src); // 读入原文件
                OutputStream os = new FileOutputStream(des);
                byte[] buf = new byte[1444];
                int b = -1;
                while ((b = is.read(buf)) != -1) {
                    os.write(buf, 0, b);
                }
                is.close();
            }
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();

        }

    }

    /**
     * 递归复制文件
     *
     * @param toCopy      待复制的文件
     * @param destination 目标文件
     */
    public static void copyRecursively(File toCopy, File destination) {
        // Directories are mirrored by creating destination and recursing per child name, and a
        // null listing copies nothing beneath. Files overwrite destination; an IOException is
        // printed and the walk continues with the next sibling.
        if (toCopy.isDirectory()) {
            if (!destination.exists()) {
                destination.mkdirs();
            }

            String[] files = toCopy.list();
            if (null != files) {
                for (String fileName : files) {
                    copyRecursively(new File(toCopy, fileName),
                            new File(destination, fileName));
                }
            }
        } else {
            FileInputStream fosfrom = null;
            try {
                fosfrom = new FileInputStream(toCopy);
                FileOutputStream to = new FileOutputStream(destination);

                byte bt[] = new byte[1024];

                int c;
                while ((c = fosfrom.read(bt)) > 0) {
                    to.write(bt, 0, c);
                }
                fosfrom.close();
                to.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Looks the name up by extension in the JDK's URLConnection file-name map; unknown types can
     * yield null.
     */
    public static String getMimeType(String fileName) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        return fileNameMap.getContentTypeFor(fileName);
    }

    /**
     * Reads the whole file into memory in 1 KB chunks and returns null if the file is missing or
     * reading fails.
     */
    public static byte[] readFileBytes(String filePath) {
        try {
            File file = new File(filePath);

            InputStream ips = new FileInputStream(file);

            ByteArrayOutputStream ops = new ByteArrayOutputStream();

            byte[] b = new byte[1024];

            int isOK = -1;

            while ((isOK = ips.read(b)) != -1) {
                ops.write(b, 0, isOK);
            }

            //关闭输入端
            ips.close();
            // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
            // collected bytes.
            ops.close();
            return ops.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
