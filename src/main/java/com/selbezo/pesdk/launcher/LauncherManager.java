/*
 * Abstract base for a launcher manager that keeps one process-wide instance, holds the launcher's
 * config and helper objects for subclasses to fill in, and forwards analytics events to an
 * optional extension. Callers register a concrete subclass through createInstance and later read
 * it back with getInstance. Subclasses supply initialization, version checking and external script
 * loading.
 */
package com.selbezo.pesdk.launcher;

import android.content.Context;

import com.selbezo.pesdk.launcher.exception.LauncherMgrInitException;

import java.util.HashMap;
import java.util.Map;

public abstract class LauncherManager
{
    public static String MC_PACKAGE_NAME = "com.selbezo.pesdk.launcher.imp";
    public static String MC_PACKAGE_NAME_ABORD = "net.huya.mcpelauncher";
    /**
     * Shared by all callers; assigned only through createInstance.
     */
    protected static LauncherManager instance;
    protected LauncherConfig launcherConfig;
    protected LauncherExtend launcherExtend;
    protected LauncherFunc launcherFunc;
    protected LauncherFuncSpec launcherFuncSpec;
    protected LauncherRuntime launcherRuntime;
    protected LauncherVersion launcherVersion = null;
    /**
     * Nothing in this class sets this true, so isPluginAvailable reports false until a subclass
     * changes it.
     */
    protected boolean pluginLoaded = false;

    /**
     * The first call with a non-null manager wins: later calls ignore their argument and return
     * the stored instance. Passing null while unset leaves instance null.
     */
    public static LauncherManager createInstance(LauncherManager manager)
    {
    	if(instance == null) {
    		instance = manager;
    	}
        return instance;
    }

    /**
     * Returns null until createInstance has stored a manager.
     */
    public static LauncherManager getInstance()
    {
        return instance;
    }

    public abstract boolean checkVersionChanged(Context context, boolean flag)
        throws LauncherMgrInitException;

    public abstract void init(Context context, LauncherConfig config, LauncherExtend extend, boolean flag);

    public abstract void loadExternalScripts();

    /**
     * launcherConfig must already be set, or this throws NullPointerException; this class never
     * assigns it.
     */
    public void setRegion(int region) {
    	launcherConfig.region = region;
    }

    public LauncherConfig getConfig()
    {
        return this.launcherConfig;
    }

    public void reportEventParams(Context context, String eventId, HashMap<String, String> params)
    {
    	// Parameterized events are not forwarded to the extension.
    	if(launcherExtend != null) {
    	}
    }

    public boolean isPluginAvailable()
    {
        return this.pluginLoaded;
    }

    /**
     * With no extension set, the event is silently dropped.
     */
    public void reportEvent(Context context, String eventId,
            String label) {
        if (launcherExtend != null) {
            launcherExtend.reportEvent(context, eventId, label);
        }
    }

    public void reportCustomEvent(Context context, String eventId,
            Map<String, String> params) {
        if (launcherExtend != null) {
            launcherExtend.reportCustomEvent(context, eventId, params);
        }
    }

    public LauncherFunc getLauncherFunc() {
        return launcherFunc;
    }

    public LauncherFuncSpec getLauncherFuncSpec() {
        return launcherFuncSpec;
    }

    public LauncherRuntime getLauncherRuntime() {
        return launcherRuntime;
    }

    public LauncherVersion getLauncherVersion() {
        return launcherVersion;
    }
    public LauncherExtend getLauncherExtend() {
        return launcherExtend;
    }
    /**
     * Passing null turns both reportEvent and reportCustomEvent into no-ops.
     */
    public void setLauncherExtend(LauncherExtend launcherExtend) {
        this.launcherExtend = launcherExtend;
    }
}
