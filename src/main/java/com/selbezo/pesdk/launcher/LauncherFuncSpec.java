package com.selbezo.pesdk.launcher;

/**
 * 启动器插件的特殊功能开关
 */
public interface LauncherFuncSpec {

    /**
     * 启用 dwpkg(盒子mod包) 支持
     */
    void supportDwpkg();
}
