/*
 * Plain data holder for the launcher plugin's numeric version code and display name.
 */
package com.selbezo.pesdk.launcher;

/**
 * 启动器插件的版本信息
 */
public class LauncherVersion {
    public int versionCode;
    public String versionName;
}
