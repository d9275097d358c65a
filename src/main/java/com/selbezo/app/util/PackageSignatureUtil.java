/*
 * Reads the signing certificates of an installed package, joins them as character strings, and
 * hashes the joined text with the app's MD5 helper. isOfficialInstalled compares that hash for one
 * fixed package name. A package that is not installed gives a null signature, and a null or empty
 * signature gives a null hash.
 */
package com.selbezo.app.util;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.selbezo.apiutil.MD5;

public class PackageSignatureUtil {
    public static String getSignature(Activity activity, String packageName) {
        try {

            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            StringBuilder builder = new StringBuilder();
            // Signatures are appended in the order PackageManager returns them, so the hash covers
            // every certificate and changes if that order does.
            for (Signature signature : packageInfo.signatures) {
                builder.append(signature.toCharsString());
            }
            return builder.toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getSignatureMd5(Activity activity, String packageName) {
        String signature = getSignature(activity, packageName);
        MD5 md5 = new MD5();
        if (!TextUtils.isEmpty(signature)) {
            return md5.getMD5ofStr(signature);
        }
        return null;
    }

    public static boolean isOfficialInstalled(Activity activity) {
        final String km = "com.mojang.minecraftpe";
        String signatureMd5 = getSignatureMd5(activity, km);
        return "".equals(signatureMd5) || "".equals(signatureMd5);
    }
}
