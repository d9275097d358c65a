/*
 * Holds shared launcher constants: the dex cache folder name and the mutable current user id.
 */
package com.selbezo.pesdk.launcher;

public class LauncherConstants {
    /**
     * 插件dex优化输出目录名(应用数据目录下)
     */
    public static final String DEX_CACHE_FOLDER_NAME = "launcher_dex";

    /**
     * 当前登录用户id, 未登录为-1; 加密资源校验属主时使用
     */
    public static Long USER_ID = -1L;
}
