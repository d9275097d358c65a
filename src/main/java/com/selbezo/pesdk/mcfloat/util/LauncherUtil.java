package com.selbezo.pesdk.mcfloat.util;

import android.content.SharedPreferences;

import com.selbezo.core.prefs.ToolUtils;

/**
 * 启动器设置
 */
public class LauncherUtil {

    /**
     * @param type 0 默认设置, 1 启动器设置(mcpelauncherprefs), 2 安全模式计数
     */
    public static SharedPreferences getPrefs(int type) {
        return ToolUtils.getPreferences(type);
    }
}
