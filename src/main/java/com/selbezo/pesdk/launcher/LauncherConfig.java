package com.selbezo.pesdk.launcher;

/**
 * 启动器插件的配置, 由 LauncherManager.init 传入
 */
public class LauncherConfig {
    /**
     * 游戏区服(国内/海外)
     */
    public int region;
}
