/*
 * Helpers the game hall uses to check the network, give the page a per-process id, report which
 * game packages are installed or downloaded, start the system installer for an apk and hash files.
 * The state methods build JSON arrays of objects with packageName, versionCode, versionName and
 * apkStatus, using the status codes listed below. This means the page reads one shape whatever the
 * source.
 */
package com.melvator.boxgamenative.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Helpers of the game hall. Game states as the page reads them (apkStatus): 0 not installed,
 * 1 installed, 2 downloaded, 3 downloading.
 */
public class Util {
    private static String sUUID;

    /**
     * Any failure, for example a missing network-state permission, is reported as no network.
     */
    public static boolean checkEnable(Context context) {
        try {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A random id for this process, handed to the page.
     */
    public static synchronized String getUUID() {
        // Created on the first call and kept until the process ends, so every call in one process
        // returns the same id.
        if (sUUID == null) {
            sUUID = UUID.randomUUID().toString();
        }
        return sUUID;
    }

    /**
     * Builds one entry of the state arrays; apkStatus takes the codes in the class comment.
     */
    private static JSONObject gameState(String packageName, int versionCode, String versionName, int apkStatus) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("packageName", packageName);
        data.put("versionCode", versionCode);
        data.put("apkStatus", apkStatus);
        data.put("versionName", versionName);
        return data;
    }

    /**
     * For each package: installed (1, with its version) or not (0).
     */
    public static JSONArray isXGameInstalled(Context context, String[] packageNames) {
        JSONArray array = new JSONArray();
        PackageManager pm = context.getPackageManager();
        for (String name : packageNames) {
            try {
                // A package that is not found is reported with versionCode 0, an empty versionName
                // and status 0. A JSON error drops only that one entry.
                try {
                    PackageInfo info = pm.getPackageInfo(name, 0);
                    array.put(gameState(name, info.versionCode, info.versionName, 1));
                } catch (PackageManager.NameNotFoundException e) {
                    array.put(gameState(name, 0, "", 0));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    /**
     * The downloaded files (with this suffix) in dir whose package is not installed, as state 2.
     */
    public static JSONArray getNotInstalledGames(Context context, String dir, String suffix) {
        JSONArray array = new JSONArray();
        // listFiles returns null when dir is missing or is not a directory; the result is then an
        // empty array.
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return array;
        }
        PackageManager pm = context.getPackageManager();
        for (File f : files) {
            // Only the name suffix is checked, and the check is case-sensitive. For example,
            // ".apk" does not match "GAME.APK".
            if (!f.getName().endsWith(suffix)) {
                continue;
            }
            PackageInfo apk = getUninatllApkInfo(context, f.getAbsolutePath());
            if (apk == null) {
                continue;
            }
            try {
                // If the lookup succeeds, the package is installed and the file is skipped. Only
                // the not-found branch adds a state 2 entry.
                pm.getPackageInfo(apk.packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                try {
                    array.put(gameState(apk.packageName, apk.versionCode, apk.versionName, 2));
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
        }
        return array;
    }

    /**
     * The package info of an apk file, or null when it cannot be read.
     */
    public static PackageInfo getUninatllApkInfo(Context context, String path) {
        try {
            // getPackageArchiveInfo also returns null for a file that cannot be parsed, so callers
            // see null in both cases.
            return context.getPackageManager().getPackageArchiveInfo(path, 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(new File(path));
        if (Build.VERSION.SDK_INT >= 24) {
            uri = android.support.v4.content.FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", new File(path));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Lower-case hex MD5 of the file.
     */
    public static String getFileMD5(File file) throws NoSuchAlgorithmException, IOException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                md.update(buf, 0, n);
            }
        } finally {
            in.close();
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : md.digest()) {
            // Masking with 0xff keeps negative bytes to two hex digits, so byte -1 becomes "ff".
            // The 16 digest bytes give 32 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
