/*
 * Checked exception whose constructor only passes the message through to Exception.
 */
package com.selbezo.pesdk.launcher.exception;

/**
 * 启动器插件加载/初始化失败
 */
public class LauncherMgrInitException extends Exception {

    public LauncherMgrInitException(String message) {
        super(message);
    }
}
