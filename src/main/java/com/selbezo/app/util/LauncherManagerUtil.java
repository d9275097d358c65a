/*
 * Obtains the launcher manager as McLauncherUtil's plugin instance and loads the launcher plugin
 * using the session key from ServerParams. Any exception during loading is printed and rethrown as
 * LauncherMgrInitException, so callers of initLauncher need handle only that type.
 */
package com.selbezo.app.util;

import android.content.Context;

import com.selbezo.pesdk.launcher.LauncherManager;
import com.selbezo.pesdk.launcher.exception.LauncherMgrInitException;

public class LauncherManagerUtil {
    public static LauncherManager getLauncherManager(Context context) {
        // The plugin instance is cast without a check, so an object of another type fails here
        // with ClassCastException.
        return (LauncherManager) McLauncherUtil.createPluginInstance(context);
    }

    /**
     * 初始化Launcher
     *
     * @param context
     * @throws LauncherMgrInitException 初始化失败时抛出
     */
    public static void initLauncher(Context context) throws LauncherMgrInitException {
        try {
            McLauncherUtil.loadLauncherPlugin(context, ServerParams.getSessionKey());
        } catch (Exception e) {
            e.printStackTrace();
            throw new LauncherMgrInitException("Fail to load p!");
        }
    }
}
