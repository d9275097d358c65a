/*
 * Contract for the launcher plugin: the newest supported game version, and starting the game with
 * a floating window.
 */
package com.selbezo.pesdk.launcher;

import android.app.Activity;

/**
 * 启动器插件提供的启动功能
 */
public interface LauncherFunc {

    /**
     * @return 插件支持的最新游戏版本, 如 "1.1.0"
     */
    String getSupportNewestGameVersion();

    void startMcWithFloatWindow(Activity activity);
}
