package com.selbezo.pesdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.selbezo.core.prefs.GameInstallUtil;
import com.selbezo.pesdk.archive.entity.Options;
import com.selbezo.pesdk.archive.util.OptionsUtil;

/**
 * 已安装游戏的版本信息. init 后 mcv 为游戏版本, options 为游戏设置.
 * isNewerThanXX 等按 mcv 判断(未装游戏时按 0.0.0).
 */
public class McInstallInfoUtil {

    public static LauncherMcVersion mcv = new LauncherMcVersion(0, 0, 0, 0);
    /**
     * Filled only by init; null until then.
     */
    public static Options options;

    /**
     * Overwrites both statics on every call, so calling it again picks up a newly installed game
     * version.
     */
    public static void init(Context context) {
        mcv = LauncherMcVersion.fromVersionString(getMCVersion(context));
        options = OptionsUtil.getInstance().getOptions();
    }

    /**
     * Shared lookup for the version getters; any exception, not only NameNotFoundException, maps
     * to null, which callers read as not installed.
     */
    private static PackageInfo packageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return 应用的版本名, 未安装为null
     */
    public static String getVersionName(Context context, String packageName) {
        PackageInfo info = packageInfo(context, packageName);
        return info == null ? null : info.versionName;
    }

    /**
     * @return 应用的版本号, 未安装为0
     */
    public static int getVersionCode(Context context, String packageName) {
        PackageInfo info = packageInfo(context, packageName);
        return info == null ? 0 : info.versionCode;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return packageInfo(context, packageName) != null;
    }

    /**
     * @return 本应用(盒子)的版本名
     */
    public static String getVersion(Context context) {
        return getVersionName(context, context.getPackageName());
    }

    /**
     * @return 当前游戏的版本名, 未安装为null
     */
    public static String getMCVersion(Context context) {
        return getVersionName(context, GameInstallUtil.getGamePackageName());
    }

    public static int getMCVersionCode(Context context) {
        return getVersionCode(context, GameInstallUtil.getGamePackageName());
    }

    /**
     * Unlike init, this parses on demand without touching mcv, and returns null when the game is
     * missing.
     */
    public static LauncherMcVersion getLauncherMcVersion(Context context) {
        String version = getMCVersion(context);
        return version == null ? null : LauncherMcVersion.fromVersionString(version);
    }

    /**
     * @return 最近一次 init 得到的游戏版本
     */
    public static String getVersionFromSo() {
        // Returns the cached value without asking the package manager, so it reflects the last
        // init.
        return mcv == null ? null : mcv.toString();
    }

    /**
     * Refreshes mcv through init before reading, so it also reloads options as a side effect.
     */
    public static String getMCVersionBySo(Context context) {
        init(context);
        return getVersionFromSo();
    }

    public static boolean isInstallMc(Context context) {
        return isAppInstalled(context, GameInstallUtil.getGamePackageName());
    }

    /**
     * Only background processes of the game package are killed; nothing happens when the service
     * is unavailable.
     */
    public static void killMc(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            am.killBackgroundProcesses(GameInstallUtil.getGamePackageName());
        }
    }

    /**
     * Treats a missing version part as 0.
     */
    private static int value(Integer i) {
        return i == null ? 0 : i;
    }

    /**
     * 比较两个版本: 主版本, 次版本, 修订号, 测试号依次比较
     */
    public static int compare(LauncherMcVersion a, LauncherMcVersion b) {
        int[] x = {value(a.getMajor()), value(a.getMinor()), value(a.getPatch()), value(a.getBeta())};
        int[] y = {value(b.getMajor()), value(b.getMinor()), value(b.getPatch()), value(b.getBeta())};
        for (int i = 0; i < x.length; i++) {
            if (x[i] != y[i]) {
                return x[i] < y[i] ? -1 : 1;
            }
        }
        return 0;
    }

    private static boolean atLeast(String version) {
        return compare(mcv, LauncherMcVersion.fromVersionString(version)) >= 0;
    }

    /**
     * Matches only major and minor, so any patch or beta of that line counts.
     */
    private static boolean isMinor(int major, int minor) {
        return value(mcv.getMajor()) == major && value(mcv.getMinor()) == minor;
    }

    /**
     * Strictly older; an equal version returns false.
     */
    public static boolean isOlderThanX(LauncherMcVersion version) {
        return compare(mcv, version) < 0;
    }

    public static boolean isNewerThan15() {
        return atLeast("0.15");
    }

    public static boolean isNewerThan16() {
        return atLeast("0.16");
    }

    /**
     * Negation of the at-least check, so exactly 0.16 counts as not older.
     */
    public static boolean isOlderThan16() {
        return !isNewerThan16();
    }

    public static boolean isNewerThan_1_0_4_0() {
        return atLeast("1.0.4.0");
    }

    public static boolean isNewerThan1104() {
        return atLeast("1.1.0.4");
    }

    /** 0.13.x */
    public static boolean isV3() {
        return isMinor(0, 13);
    }

    /** 0.14.x */
    public static boolean isV4() {
        return isMinor(0, 14);
    }

    /** 0.15.x */
    public static boolean isV6() {
        return isMinor(0, 15);
    }

    /** 0.16.x */
    public static boolean isV16() {
        return isMinor(0, 16);
    }

    /** 0.16.0 到 0.16.0.4 */
    public static boolean isV16OlderV1605() {
        return isV16() && !atLeast("0.16.0.5");
    }

    /** 0.17.x */
    public static boolean isV17() {
        return isMinor(0, 17);
    }

    /** 1.0.x */
    public static boolean isV100() {
        return isMinor(1, 0);
    }
}
