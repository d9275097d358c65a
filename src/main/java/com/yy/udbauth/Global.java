/*
 * Process-wide static store for the application context, app id and key. AuthSDK.init writes these
 * values, and AuthJNI.runCode and AuthSDK.generateContext read them; the class also has accessors
 * for the Version constants.
 */
package com.yy.udbauth;

import android.content.Context;

/**
 * 全局变量
 */
public class Global {

    /**
     * 获取context
     */
    public static Context getContext() {
        return sContext;
    }

    /**
     * 保存Context
     */
    public static void setContext(Context context) {
        // A null argument is ignored, keeping any earlier context; otherwise only the application
        // context is kept.
        if (context != null) {
            sContext = context.getApplicationContext();
        }
    }

    /**
     * 获取AppId
     */
    public static String getAppId() {
        return sAppId;
    }

    /**
     * 保存AppId
     */
    public static void setAppId(String appid) {
        sAppId = appid;
    }

    /**
     * 获取AppKey
     */
    public static String getAppKey() {
        return sAppKey;
    }

    /**
     * 保存AppKey
     */
    public static void setAppKey(String appkey) {
        sAppKey = appkey;
    }

    /**
     * 获取工程的版本号
     */
    public static String getProjVer() {
        return Version.PROJ_VER;
    }

    /**
     * 获取SVN版本号
     */
    public static String getSVNRev() {
        return Version.SVN_REV;
    }

    /**
     * 获取SDK版本
     */
    public static String getVersion() {
        return Version.NAME;
    }

    private static Context sContext = null;
    /**
     * Empty until setAppId runs, so generateContext called before init yields strings that begin
     * with the timestamp.
     */
    private static String sAppId = "";
    private static String sAppKey = "";
}
