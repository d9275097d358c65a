/*
 * Turns a folder of JSON add-on files into encrypted copies in place. Every .json file below the
 * given path is moved to the same name plus "-mc", a file holding "{}" is left at the old path,
 * and the moved copy is overwritten with LauncherMiscUtil.encryptMapData output under a 16-byte
 * key. getDirFilesList supplies the files and readFileAll their text, and both turn errors into an
 * empty result. The manifest's moved copy keeps its plain text and marks the folder as done.
 */
package com.selbezo.apiutil;

import android.util.Log;

import com.selbezo.pesdk.util.LauncherMiscUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AddonsUtil {

    private static final String TAG = "AddOnsUtil";

    // addOns type enumerate

    public enum AddOnsType{
        ADD_ONS_TYPE_BEHAVIOR,
        ADD_ONS_TYPE_RESOURCE
    }

    /**
     * function : encrypt addons
     * @param id
     * @param path
     * @param rootCryptTouch
     * @param rootCryptFlag
     * @param networkRevision
     * @param addonsType : addons type(behavior/resource)
     * @param unpackGameKey
     * @return
     */
    public static boolean encrypt(long id, String path,int rootCryptTouch,int rootCryptFlag,int networkRevision,AddOnsType addonsType,byte[] unpackGameKey){
        // The key must be exactly 16 bytes; a null key or any other length leaves every file
        // untouched and returns false.
        if (unpackGameKey == null || unpackGameKey.length != 16){
            return false;
        }

        // path is joined to the name with no separator, so it needs its own trailing slash:
        // "/data/pack/" checks "/data/pack/pack_manifest.json-mc". If that file exists, an earlier
        // run is treated as done and true is returned at once.
        File fileManifest = new File( path + "pack_manifest.json" + "-mc");
        if (fileManifest.exists()){
            return true;
        }

        try {
            List<String> listPath = getDirFilesList(path,"json",true);
            int listSize = listPath.size();
            if (listSize > 0){
                for (int i = 0;i < listSize;i++){
                    String filePath = listPath.get(i);
                    String fileNewPath = filePath + "-mc";
                    // The text is read before the rename, while the file still sits at the
                    // original path; if the read fails, readFileAll gives "", and that empty text
                    // is what gets encrypted.
                    String fileData = readFileAll(filePath);
                    // If the move fails, the original stays in place, yet the encrypted copy below
                    // is still written under the "-mc" name.
                    if (new File(filePath).renameTo(new File(fileNewPath))){
                        // write new json file
                        FileOutputStream fos = new FileOutputStream(filePath);
                        String temp = "{}";
                        fos.write(temp.getBytes(), 0, temp.length());
                        fos.close();
                    }

                    // not manifest, encrypt data
                    if (!filePath.contains("pack_manifest.json")){
                        FileOutputStream fos = new FileOutputStream(fileNewPath);
                        byte[] encryptData = LauncherMiscUtil.encryptMapData(fileData.getBytes(), unpackGameKey);
                        fos.write(encryptData);
                        fos.close();
                    }

                }
            }
        } catch (Exception e) {
            // A failure partway through returns false, but the files handled before it stay
            // converted.
            Log.d(TAG,e.toString());
            return false;
        }
        return true;
    }

    /**
     * function :get dir files with suffix
     * @param strPath
     * @param lowerSuffix
     * @param isdepth
     * @return
     */
    public static List<String> getDirFilesList(String strPath, String lowerSuffix, boolean isdepth) {
        List<String> strListRet = new ArrayList<String>();
        try {
            File fileList = new File(strPath);
            File[] childFileList = fileList.listFiles();
            for (int i = 0; i < childFileList.length; i++) {
                File strSubPath = childFileList[i];
                if (strSubPath.isFile()) {
                    // The match is case-sensitive and compares only the last lowerSuffix.length()
                    // characters: "a.json" matches "json", but "a.JSON" does not.
                    if (strSubPath.getPath()
                            .substring(strSubPath.getPath().length() - lowerSuffix.length()).equals(lowerSuffix)) {
                        strListRet.add(strSubPath.getPath());
                    }
                } else if (strSubPath.isDirectory()) {
                    // A directory whose path contains "/." is never searched, nor is anything
                    // beneath it.
                    if (strSubPath.getPath().indexOf("/.") == -1) {
                        strListRet.addAll(getDirFilesList(strSubPath.getPath(), lowerSuffix, isdepth));
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, such as listFiles giving null for a path that is not a readable
            // directory, stops the scan and returns only what was gathered so far.
            Log.d("FileUtil", "GetDirFilesList error: " + e.toString());
        }

        return strListRet;
    }

    /**
     * function : Read file into a string
     * @param path
     * @return
     */
    public static String readFileAll(String path) {
        FileReader reader = null;
        try {
            reader = new FileReader(path);
            char[] buf = new char[1024];
            int rsz = 0;
            StringBuilder sb = new StringBuilder();
            while (-1 != (rsz = reader.read(buf))) {
                sb.append(buf, 0, rsz);
            }
            return sb.toString();

        } catch (IOException ex) {
            Log.w("FileUtil", ex.toString());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    Log.w("FileUtil", "close File error: " + ex.toString());
                }
                reader = null;
            }
        }

        // Reached only after an IOException, so callers get "" for both an unreadable file and an
        // empty one.
        return "";
    }


    /**
     * get random string :
     * @param length
     * @param random
     * @return
     */
    protected static String randFileName(int length, Random random) {
        final String allowedChars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        // A null generator is replaced by a fresh Random; a seeded Random passed in repeats the
        // same name for the same length.
        if (random == null) {
            random = new Random();
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(allowedChars.charAt(random.nextInt(allowedChars.length())));
        }

        return sb.toString();
    }
}
