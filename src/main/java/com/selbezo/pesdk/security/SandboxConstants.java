/*
 * Name prefixes the JS sandbox keeps out of script reach: process launching, reflection, class
 * loading, dalvik.system and two package roots.
 */
package com.selbezo.pesdk.security;

/**
 * JS脚本沙箱: 脚本不可见的类名前缀
 */
public class SandboxConstants {
    public static final String[] blackoutNames = {
            "java.lang.Runtime",
            "java.lang.ProcessBuilder",
            "java.lang.reflect",
            "java.lang.ClassLoader",
            "dalvik.system",
            "android.app.ActivityManager",
            "com.selbezo",
            "com.duowan"
    };
}
