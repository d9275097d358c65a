/*
 * Static helpers that read and write a few settings in one private SharedPreferences file. Each
 * call opens that file through the given Context, so a value stored by a save method is what the
 * matching getter reads back. Saves go through apply(), which updates the in-memory values at once
 * and writes to disk in the background. Getters return a default when the key is absent: an empty
 * string, true, or 0.
 */
package com.melvator.boxgamenative.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreUtils {
    private static final String TAG = "SharedPreUtils";
    /**
     * Name of the single preferences file that every method here uses. Renaming it would hide all
     * values already saved under the old name.
     */
    private static final String BOXGAME_NATIVE_CONFIG = "boxgame_native_config";
    private static final String CHANNEL_PACKAGE_NAME = "channel_package_name";
    private static final String VERSION_NAME = "version_name";
    private static final String VERSION_CODE = "version_code";
    private static final String SHOW_FLAG = "show_flag";

    // The package name is stored under itself as the key
    public static void saveGamePackageName(Context context, String gamePackage) {
        SharedPreferences sp = context.getSharedPreferences(
                BOXGAME_NATIVE_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The key is the caller's string, so a package name equal to one of the fixed keys above,
        // such as version_name, would share that entry.
        editor.putString(gamePackage, gamePackage);
        editor.apply();
    }

    public static String getGamePackageName(Context context, String gamePackage) {
        SharedPreferences sp = context.getSharedPreferences(
                BOXGAME_NATIVE_CONFIG, Context.MODE_PRIVATE);
        // Returns the package name itself if it was saved, or "" if it was not, so the result
        // works as a saved-or-not test. For example, after saveGamePackageName(ctx, "a.b"), this
        // call with "a.b" gives "a.b".
        return sp.getString(gamePackage, "");
    }

    public static boolean getShowAccessibility(Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                BOXGAME_NATIVE_CONFIG, Context.MODE_PRIVATE);
        // Defaults to true, so the flag reads as set until saveShowAccessibility stores false.
        return sp.getBoolean(SHOW_FLAG, true);
    }

    public static void saveShowAccessibility(Context context, boolean flag) {
        SharedPreferences sp = context.getSharedPreferences(
                BOXGAME_NATIVE_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SHOW_FLAG, flag);
        editor.apply();
    }

    public static void saveChannelPackageName(Context context, String packageName) {
        SharedPreferences sp = context.getSharedPreferences(
                BOXGAME_NATIVE_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(CHANNEL_PACKAGE_NAME, packageName);
        editor.apply();
    }

    public static String getChannelPackageName(Context context) {
        SharedPreferences sp = context.getSharedPreferences(BOXGAME_NATIVE_CONFIG, Context.MODE_PRIVATE);
        // Gives "" until saveChannelPackageName has run.
        return sp.getString(CHANNEL_PACKAGE_NAME, "");
    }

    public static void saveVersionName(Context context, String versionName) {
        SharedPreferences sp = context.getSharedPreferences(
                BOXGAME_NATIVE_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(VERSION_NAME, versionName);
        editor.apply();
    }

    public static String getVersionName(Context context) {
        SharedPreferences sp = context.getSharedPreferences(BOXGAME_NATIVE_CONFIG, Context.MODE_PRIVATE);
        return sp.getString(VERSION_NAME, "");
    }

    public static void saveVersionCode(Context context, int code) {
        SharedPreferences sp = context.getSharedPreferences(
                BOXGAME_NATIVE_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(VERSION_CODE, code);
        editor.apply();
    }

    public static int getVersionCode(Context context) {
        SharedPreferences sp = context.getSharedPreferences(BOXGAME_NATIVE_CONFIG, Context.MODE_PRIVATE);
        // Gives 0 when no version code has been saved.
        return sp.getInt(VERSION_CODE, 0);
    }

    public static void remove(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(BOXGAME_NATIVE_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Accepts any key, whether one of the fixed keys or a package name stored by
        // saveGamePackageName. Removing a key that is absent changes nothing.
        editor.remove(key);
        editor.apply();
    }
}
