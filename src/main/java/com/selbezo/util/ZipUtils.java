/*
 * Extracts zip archives with a caller-chosen file-name encoding, redoing the extraction once in
 * UTF-8 when decoded names look garbled. It also packs folders into archives with GBK entry names,
 * optionally skipping named top-level items. extractWorldZip additionally renames the archive's
 * top folder so it does not collide with a name returned by listWorlds, and for online downloads
 * it records size and time through saveWorldMarker. Both extractors check each target with
 * isInsideDir and throw when an entry resolves outside descDir. zipFolder and zipFolderExcluding
 * own the output stream and close it after the recursive add helpers return.
 */
package com.selbezo.util;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * Opens the archive once with java.util.zip as a probe and closes it at once. Any failure
     * whose message lacks "Duplicate entry name" is rethrown as a plain Exception, so those
     * archives stop here, while duplicate names go on to the Apache reader. Returns the name of
     * the last entry extracted, or null if none was.
     */
    public static String extractZip(String zipFilePath, String descDir, String fileNameEncoding) throws Exception {
        try {
            ZipFile zipFile = new ZipFile(zipFilePath);
            zipFile.close();
        } catch (Exception ex) {
            if (ex.getMessage().indexOf("Duplicate entry name") < 0) {
                throw new Exception(ex.getMessage());
            }
        }
        String str = null;
        org.apache.tools.zip.ZipFile zipFile = new org.apache.tools.zip.ZipFile(zipFilePath, fileNameEncoding);
        Enumeration zList = zipFile.getEntries();
        // Set when a name looks mis-decoded; the loop stops at that entry, and the whole archive
        // is extracted again in UTF-8 after closing. Files already written stay on disk, and files
        // with the same names are overwritten.
        boolean tryDecodeFileName = false;
        while (zList.hasMoreElements()) {
            ZipEntry zipEntry = (ZipEntry) zList.nextElement();
            // A name counts as garbled if it contains U+FFFD, the other listed character, or
            // something containsIllegalChars rejects. The check is skipped when already decoding
            // as UTF-8, which ends the retry after one pass.
            String fileName = zipEntry.getName();
            // 文件名乱码时改用 UTF-8 重新解压
            if (((fileName.indexOf("\ufffd") > -1) || (fileName.indexOf("\u04b5") > -1) || (containsIllegalChars(fileName)))
                    && (!fileNameEncoding.equals("UTF-8"))) {
                tryDecodeFileName = true;
                break;
            }
            String nFileName = descDir + "/" + fileName;
            if (!isInsideDir(new File(descDir + "/"), new File(nFileName))) {
                zipFile.close();
                throw new IOException("Entry is outside of the target dir: " + fileName);
            }
            if (zipEntry.isDirectory()) {
                File file = new File(nFileName);
                if (!file.exists()) {
                    file.mkdirs();
                }
            } else {
                // The parent is everything before the last "/", so entry "a/b/c.txt" under descDir
                // "/sd/x" creates "/sd/x/a/b" before the file is written.
                String fileDir = nFileName.substring(0, nFileName.lastIndexOf("/"));

                File file = new File(fileDir);
                if (!file.exists()) {
                    file.mkdirs();
                }

                BufferedOutputStream bos = new BufferedOutputStream(
                        new FileOutputStream(descDir + "/" + fileName));

                BufferedInputStream bis = new BufferedInputStream(
                        zipFile.getInputStream(zipEntry));
                byte[] buffer = new byte[1024];
                for (int readCount = bis.read(buffer); readCount != -1; readCount = bis
                        .read(buffer)) {
                    bos.write(buffer, 0, readCount);
                }
                bos.close();
            }
            // Overwritten on every pass, so the result is the last entry's name in archive order.
            str = fileName;
        }
        zipFile.close();
        if (tryDecodeFileName) {
            return extractZip(zipFilePath, descDir, "UTF-8");
        }
        return str;
    }

    /**
     * Same rule as FileUtils.isInsideDir: the canonical target must equal the base or start with
     * the base plus a separator.
     */
    private static boolean isInsideDir(File dir, File target) throws IOException {
        String base = dir.getCanonicalPath();
        String path = target.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    /**
     * Strips whitespace and Unicode punctuation, then returns true at the first remaining
     * character that is neither a letter or digit nor in U+4E00–U+9FA5. For example, "my_map (2)"
     * reduces to "mymap2" and gives false, while "a+b" keeps "+" and gives true; errors are
     * printed and give false.
     */
    private static boolean containsIllegalChars(String value) {
        try {
            String str = Pattern.compile("\\s*|\t*|\r*|\n*").matcher(value)
                    .replaceAll("");
            str = str.replaceAll("\\p{P}", "");

            str = str.trim();
            char[] arrayOfChar = str.toCharArray();
            int length = 0;
            if (arrayOfChar != null)
                length = arrayOfChar.length;
            for (int i = 0; i < length; i++) {
                if (!Character.isLetterOrDigit(arrayOfChar[i])) {
                    String regExp = "" + arrayOfChar[i];
                    if (regExp.matches("[\u4E00-\u9FA5]+")) {
                        continue;
                    }

                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    // 删除旧的 .yydat 标记文件，并写入新的标记
    public static void saveWorldMarker(String worldName, long fileSize,
                                       long fileCreationTime, String worldSavePath) {
        // The target is external storage, then worldSavePath, then worldName, and nothing happens
        // if it is absent. Each child whose path contains ".yydat" anywhere is deleted, then
        // "<fileSize>.yydat" is written holding fileCreationTime as decimal text, so size 2048
        // gives "2048.yydat".
        File f = new File(Environment.getExternalStorageDirectory(),
                worldSavePath);
        String dstPath = f.getPath();
        File dst = new File(dstPath, worldName);
        List<File> markerList = new ArrayList<File>();
        if (dst.exists()) {
            File[] fileList = dst.listFiles();
            for (File file : fileList) {
                if (file.getPath().contains(".yydat")) {
                    markerList.add(file);
                }
            }
            if (markerList != null && !markerList.isEmpty()) {
                for (File markerFile : markerList) {
                    markerFile.delete();
                }
            }

            File file = new File(dst, fileSize + ".yydat");
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            FileUtils.writeToFile(file, String.valueOf(fileCreationTime), false);
        }
    }

    /**
     * Appends "-1" and recurses on each match: with "w" and "w-1" present, "w" becomes "w-1" and
     * then "w-1-1". A null or empty list or a null name returns the name unchanged.
     */
    private static String makeUniqueName(File[] existingFiles, String fileName) {
        if (existingFiles == null || existingFiles.length < 1 || fileName == null)
            return fileName;
        for (File file1 : existingFiles) {
            if (file1.getName().equals(fileName))
                fileName = makeUniqueName(existingFiles, fileName + "-1");
        }

        return fileName;
    }

    /**
     * Fixed worlds folder under external storage; listFiles returns null when it is missing, which
     * makeUniqueName treats as no clash.
     */
    public static File[] listWorlds() {
        return new File(Environment.getExternalStorageDirectory(),
                "games/com.mojang/minecraftWorlds").listFiles();
    }

    /**
     * Like extractZip, except that the java.util.zip probe rethrows every failure and the
     * archive's top folder is renamed to avoid names from listWorlds. Returns the rewritten path
     * of the last entry, or null for an empty archive; mapSize, updateTime and worldSavePath are
     * used only for the marker.
     */
    public static String extractWorldZip(String zipFilePath, String descDir,
                                         String fileNameEncoding, boolean isOnlineDownload, long mapSize,
                                         long updateTime, String worldSavePath) throws IOException {
        ZipFile zipFile1 = new ZipFile(zipFilePath);
        zipFile1.close();
        org.apache.tools.zip.ZipFile zipFile = new org.apache.tools.zip.ZipFile(zipFilePath, fileNameEncoding);
        Enumeration zList = zipFile.getEntries();
        // Chosen once, from the first entry containing "/", and then applied to every later entry
        // with a "/"; entries at the root keep their own names.
        String topDir = null;
        boolean originalDecodeFileName = false;
        boolean tryDecodeFileName = false;
        String entryPath = null;
        while (zList.hasMoreElements()) {
            ZipEntry zipEntry = (ZipEntry) zList.nextElement();
            String fileName = zipEntry.getName();
            // 文件名乱码时改用 UTF-8 重新解压
            if (((fileName.indexOf("\ufffd") > -1) || (fileName.indexOf("\u04b5") > -1) || (containsIllegalChars(fileName)))
                    && (!fileNameEncoding.equals("UTF-8"))) {
                tryDecodeFileName = true;
                break;
            }

            // 顶层目录与已有地图重名时换一个名字
            if (!originalDecodeFileName && fileName.indexOf("/") > -1) {
                topDir = makeUniqueName(listWorlds(),
                        fileName.substring(0, fileName.indexOf("/")));
                if (!StringUtil.isEmpty(topDir)) {
                    originalDecodeFileName = true;
                }
            }

            // Replaces the text before the first "/" with topDir. If "World/db/x.ldb" arrives and
            // "World" is listed, it is written as "World-1/db/x.ldb". Any first segment is
            // replaced, not only one equal to the original top folder.
            entryPath = !StringUtil.isEmpty(topDir) && fileName.indexOf("/") > -1 ? String.format("%s%s", topDir,
                    fileName.substring(fileName.indexOf("/"))) : fileName;
            String nFileName = descDir + "/" + entryPath;
            // The containment check runs on the rewritten path, which is the path actually
            // written.
            if (!isInsideDir(new File(descDir + "/"), new File(nFileName))) {
                zipFile.close();
                throw new IOException("Entry is outside of the target dir: " + fileName);
            }

            if (zipEntry.isDirectory()) {
                File file = new File(nFileName);
                if (!file.exists()) {
                    file.mkdirs();
                }
            } else {
                String fileDir = nFileName.substring(0,
                        nFileName.lastIndexOf("/"));

                File file = new File(fileDir);
                if (!file.exists()) {
                    file.mkdirs();
                }
                BufferedOutputStream bos = new BufferedOutputStream(
                        new FileOutputStream(descDir + "/" + entryPath));

                BufferedInputStream bis = new BufferedInputStream(
                        zipFile.getInputStream(zipEntry));
                byte[] buffer = new byte[1024];
                for (int readCount = bis.read(buffer); readCount != -1; readCount = bis
                        .read(buffer)) {
                    bos.write(buffer, 0, readCount);
                }
                bos.close();
            }
        }
        zipFile.close();
        // The UTF-8 pass redoes renaming and marker handling itself, so this pass returns its
        // result directly.
        if (tryDecodeFileName) {
            String decodedFileName = extractWorldZip(zipFilePath, descDir,
                    "UTF-8", isOnlineDownload, mapSize, updateTime,
                    worldSavePath);
            return decodedFileName;
        }
        // The marker is written only for online downloads where a top folder was found, and it
        // goes under worldSavePath rather than descDir.
        if (isOnlineDownload && !StringUtil.isEmpty(topDir)) {
            saveWorldMarker(topDir, mapSize, updateTime, worldSavePath);
        }
        return entryPath;
    }

    /**
     * 压缩文件夹
     *
     * @param sourcePath 要压缩的文件夹的路径
     */
    public static void zipFolder(File sourcePath, File dstZipPath, String comment)
            throws IOException {
        // Entry names start from sourcePath's own name, so folder "maps" yields entries such as
        // "maps/a.txt"; the archive comment is set before close finishes the archive.
        ZipOutputStream zipOutputStream = new ZipOutputStream(
                new BufferedOutputStream(new FileOutputStream(dstZipPath),
                        1024 * 1024));

        addToZip(sourcePath, zipOutputStream, "");

        zipOutputStream.setComment(comment);
        zipOutputStream.close();
    }

    /**
     * 添加文件到压缩文件中
     *
     * @param zipFile 压缩文件
     * @param zipOutputStream 要整合到的压缩文件所在的流
     * @param curZipPath 在压缩包里的文件的在压缩包内的路径
     * @throws IOException
     */
    private static void addToZip(File zipFile, ZipOutputStream zipOutputStream,
                                 String curZipPath) throws IOException {
        // A blank curZipPath marks the root call, so the root's name gets no leading separator;
        // File.separator is "/" on Android.
        String zipPath = curZipPath
                + (curZipPath.trim().length() == 0 ? "" : File.separator)
                + zipFile.getName();
        if (zipFile.isDirectory()) {
            File[] listFiles = zipFile.listFiles();
            // Directories produce no entry of their own, only entries for the files beneath them.
            for (File subFile : listFiles) {
                addToZip(subFile, zipOutputStream, zipPath);
            }
        } else {
            byte[] data = new byte[1024 * 1024];
            BufferedInputStream bis = new BufferedInputStream(
                    new FileInputStream(zipFile),
                    1024 * 1024);
            // A new entry is opened per file, GBK is set as the name encoding, and flush and
            // closeEntry finish the entry before the next one begins.
            zipOutputStream.putNextEntry(new ZipEntry(zipPath));
            zipOutputStream.setEncoding("GBK");
            int count = 0;
            while ((count = bis.read(data)) != -1) {
                zipOutputStream.write(data, 0, count);
            }
            bis.close();
            zipOutputStream.flush();
            zipOutputStream.closeEntry();
        }
    }

    /**
     * 压缩文件夹，排除指定子文件夹/文件
     *
     * @param sourcePath     要压缩的文件夹路径
     * @param dstZipPath     生成的压缩文件路径
     * @param comment        压缩文件注释
     * @param excludedItems  要排除的子文件夹或文件（仅限一级子文件/文件夹）
     * @throws IOException
     */
    public static void zipFolderExcluding(File sourcePath, File dstZipPath, String comment, String... excludedItems)
            throws IOException {
        // Null or empty excludedItems falls back to addToZip, giving the same archive as
        // zipFolder.
        ZipOutputStream zipOutputStream = new ZipOutputStream(
                new BufferedOutputStream(new FileOutputStream(dstZipPath),
                        1024 * 1024));
        if (excludedItems != null && excludedItems.length != 0) {
            addToZipExcluding(sourcePath, zipOutputStream, "", excludedItems);
        } else {
            addToZip(sourcePath, zipOutputStream, "");
        }
        zipOutputStream.setComment(comment);
        zipOutputStream.close();
    }

    /**
     * 添加文件到压缩文件中，排除指定子文件夹/文件
     *
     * @param zipFile 要压缩的文件夹（文件）
     * @param zipOutputStream 目标压缩文件的流
     * @param curZipPath 目标压缩文件包含路径
     * @param excludedItems 要排除的子文件夹或文件（仅限一级子文件/文件夹）
     * @throws IOException
     */
    private static void addToZipExcluding(File zipFile, ZipOutputStream zipOutputStream,
                                          String curZipPath, String[] excludedItems)
            throws IOException {
        String zipPath = curZipPath
                + (curZipPath.trim().length() == 0 ? "" : File.separator)
                + zipFile.getName();
        // Exclusion applies only to direct children of the root. Matching children are skipped,
        // and included subfolders go through plain addToZip, so deeper items with an excluded name
        // are still zipped; a root that is itself a file is dropped if its own name is excluded.
        if (zipFile.isDirectory()) {
            File[] listFiles = zipFile.listFiles();
            for (File subFile : listFiles) {
                if (!isExcluded(subFile, excludedItems)) {
                    addToZip(subFile, zipOutputStream, zipPath);
                }
            }
        } else {
            if (isExcluded(zipFile, excludedItems)) return;
            byte[] data = new byte[1024 * 1024];
            BufferedInputStream bis = new BufferedInputStream(
                    new FileInputStream(zipFile),
                    1024 * 1024);
            zipOutputStream.putNextEntry(new ZipEntry(zipPath));
            zipOutputStream.setEncoding("GBK");
            int count = 0;
            while ((count = bis.read(data)) != -1) {
                zipOutputStream.write(data, 0, count);
            }
            bis.close();
            zipOutputStream.flush();
            zipOutputStream.closeEntry();
        }
    }

    /**
     * Exact, case-sensitive match on the bare file name; an item containing a path separator never
     * matches.
     */
    private static boolean isExcluded(File file, String[] excludedItems) {
        for (String excludedItem : excludedItems) {
            if (file.getName().equals(excludedItem))
                return true;
        }
        return false;
    }
}
