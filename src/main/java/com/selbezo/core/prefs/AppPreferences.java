/*
 * Stores and reads app settings, mostly in the default SharedPreferences store. There is one write
 * to a separate "mctools" file and one clear through ToolUtils. Most methods are setter/getter
 * pairs that go straight to the store. A few flags are mirrored in static int fields where -1
 * means not yet loaded: getters fill these on first use, and setters either reset them to -1 or
 * write the new state in directly. Several options are strings of "<channel>:<flag>" entries
 * matched against getChannel's value, which is cached in channelName for the life of the process.
 * Writes use commit(), which blocks until stored, or apply(), which stores in the background.
 */
package com.selbezo.core.prefs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.selbezo.util.StringUtil;
import com.mcxiaoke.packer.helper.PackerNg;

import java.util.Locale;

public class AppPreferences  {
    /**
     * Cached copy of the "world_location" entry; null until getWorldLocation or setWorldLocation
     * fills it.
     */
    public static String worldLocation;
    /**
     * Key under which setMcToolsValue writes in the "mctools" file; it must hold the intended key
     * before that call.
     */
    public static String mcToolsKey;

    /**
     * Going through the application context reaches the same per-package default store that the
     * other methods reach through the context they are given.
     */
    public static void setAppsRecommend(Context activity, String content) {
        PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit().putString("AppsRecommend", content).commit();
    }

    /**
     * The cachedDefaultWyGameState cache is not reset here, so isDefaultWyGame keeps returning the
     * value it first read in this process.
     */
    public static void setDefaultWyGame(Context activity, String content) {
        PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit().putString("DefaultWyGame", content).commit();
    }

    /**
     * -1 until loaded, 1 when the option is shown, 2 when it is hidden; 2 is used for off rather
     * than 0.
     */
    public static int showNewsOptionState = -1;
    /**
     * Cache for isNaikuaiOptionEnabled: -1 unloaded, 0 disabled, 1 enabled; setNaikuaiOption puts
     * it back to -1 so the next read re-parses the store.
     */
    public static int naikuaiOptionState = -1;
    public static int cachedPluginNewsState = -1;
    /**
     * Public and not final, so reassigning it moves both setNaikuaiOption and
     * isNaikuaiOptionEnabled to a different store entry.
     */
    public static String naikuaiOptionKey = "naikuai_option_key_new";
    public static int cachedState = -1;
    public static String gameboxOptionKey = "gamebox_option_key_new";
    public static String v4v5OptionKey = "v4v5_option_key";
    public static int gameboxOptionState = -1;
    /**
     * Null until getChannel runs; after that it is never re-read.
     */
    public static String channelName;
    public static int mcToolsState = -1;

    /**
     * Cache for isAppsRecommendAllowed: -1 unloaded, 0 blocked, 1 allowed; setAppsRecommendChannel
     * resets it to -1.
     */
    public static int appsRecommendChannelState = -1;
    public static int appsRecommendChannelNewState = -1;

    /**
     * The default "1" makes a missing key count as on. An empty value or "0" is off, and any other
     * string (for example "2") is on. The answer is cached after the first read.
     */
    public static boolean isDefaultWyGame(Context activity) {
        if (cachedDefaultWyGameState == -1) {
            String value = PreferenceManager.getDefaultSharedPreferences(activity).getString("DefaultWyGame", "1");
            if (StringUtil.isEmpty(value) || value.equals("0")) {
                cachedDefaultWyGameState = 0;
            } else {
                cachedDefaultWyGameState = 1;
            }
        }

        return cachedDefaultWyGameState == 1;
    }

    /**
     * The PackerNg result is cached in channelName, and TextUtils.isEmpty catches both null and ""
     * so the fallback "official" is used. Every channel-scoped option below builds its match
     * string from this value.
     */
    public static String getChannel(Context activity) {
        if (channelName == null) {
            channelName = PackerNg.a(activity);
            if (TextUtils.isEmpty(channelName)) {
                channelName = "official";
            }
        }

        return channelName;
    }

    /**
     * Resetting the cache to -1 makes the next isAppsRecommendAllowed call parse the new string
     * instead of returning the old answer.
     */
    public static void setAppsRecommendChannel(Context activity, String content) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("AppsRecommendChannel", content).commit();
        appsRecommendChannelState = -1;
    }

    public static int cachedDefaultWyGameState = -1;

    /**
     * A missing entry means allowed. Otherwise the result is blocked only when "<channel>:0"
     * appears anywhere in the string, as a plain substring. Example: channel "official" with
     * content "x:1,official:0" yields false, which is cached as 0.
     */
    public static boolean isAppsRecommendAllowed(Activity activity) {
        try {
            if (appsRecommendChannelState == -1) {
                String content = PreferenceManager.getDefaultSharedPreferences(activity).getString("AppsRecommendChannel", null);
                if (content == null) {
                    appsRecommendChannelState = 1;
                    return true;
                } else {
                    String temp = getChannel(activity) + ":0";

                    if (content.indexOf(temp) > -1) {
                        appsRecommendChannelState = 0;
                        return false;
                    } else {
                        appsRecommendChannelState = 1;
                        return true;
                    }

                }
            }

            return appsRecommendChannelState == 1;
        } catch (Exception e) {
            e.printStackTrace();
            appsRecommendChannelState = 0;
        }
        return false;
    }

    /**
     * The key is the package name plus "_installed", e.g. "com.example.app_installed". A null
     * context or package does nothing, and this method only ever writes true.
     */
    public static void setAppInstalled(Context activity, String packageName) {
        if (activity == null || packageName == null) return;
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(String.format("%s_installed", packageName), true).commit();
    }

    /**
     * Returns false for a null argument or a package never marked by setAppInstalled.
     */
    public static boolean isAppInstalled(Context activity, String packageName) {
        if (activity == null || packageName == null) return false;
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(String.format("%s_installed", packageName), false);
    }

    public static void setAppReportOpen(Context activity, int report) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("kkcAppReportOpen", report).commit();
    }

    /**
     * Returns 0 when nothing has been stored.
     */
    public static int getAppReportOpen(Context activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity).getInt("kkcAppReportOpen", 0);
    }

    public static void setAppInstalledCounts(Context activity, int counts) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("kkcAppInstalledCounts", counts).commit();
    }

    public static int getAppInstalledCounts(Context activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity).getInt("kkcAppInstalledCounts", 0);
    }

    /**
     * Resets appsRecommendChannelNewState to -1 so any cached answer is dropped after the new
     * value is written.
     */
    public static void setAppsRecommendChannelNew(Context activity, String content) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("AppsRecommendChannelNew", content).commit();
        appsRecommendChannelNewState = -1;
    }

    /**
     * Writes to the private "mctools" file rather than the default store, then resets mcToolsState
     * to -1.
     */
    public static void setMcToolsValue(Context activity, String value) {
        activity.getApplicationContext().getSharedPreferences("mctools", Context.MODE_PRIVATE).edit().putString(mcToolsKey, value).commit();
        mcToolsState = -1;
    }

    public static void setNaikuaiOption(Context activity, String content) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(naikuaiOptionKey, content).commit();
        naikuaiOptionState = -1;
    }

    /**
     * Unlike isAppsRecommendAllowed, a missing entry means disabled here. Only the one character
     * right after "<channel>:" is examined, and the answer is cached.
     */
    public static boolean isNaikuaiOptionEnabled(Activity activity) {
        try {
            if (naikuaiOptionState == -1) {
                String content = PreferenceManager.getDefaultSharedPreferences(activity).getString(naikuaiOptionKey, null);
                if (content == null) {
                    naikuaiOptionState = 0;
                    return false;
                } else {
                    // the stored value holds "<channel>:<flag>" entries; read the flag character after this channel
                    String temp = getChannel(activity) + ":";
                    // If this channel has no entry, the option is cached as disabled; if the
                    // entry ends the string, substring throws and the catch caches the option as
                    // disabled.
                    int start = content.indexOf(temp);
                    if (start < 0) {
                        naikuaiOptionState = 0;
                        return false;
                    }
                    int i = start + temp.length();
                    // Example: with channel "official" and content "official:1,x:0", start is 0
                    // and i is 9, so the character read is "1" and the result is enabled. With
                    // "official:0" it is disabled. With "official:10" only "1" is read, so it is
                    // enabled.
                    if (content.substring(i, i + 1).trim().endsWith("0")) {
                        naikuaiOptionState = 0;
                        return false;
                    } else {
                        naikuaiOptionState = 1;
                        return true;
                    }
                }
            }

            return naikuaiOptionState == 1;
        } catch (Exception e) {
            e.printStackTrace();
            naikuaiOptionState = 0;
        }
        return false;
    }

    public static boolean cachedFlag;
    public static String cachedString;
    public static String cachedText;
    public static String cachedValue;
    /**
     * Resetting gameboxOptionState to -1 drops any cached reading of the old string.
     */
    public static void setGameboxOption(Context activity, String content)
    {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(gameboxOptionKey, content).commit();
        gameboxOptionState = -1;
    }

    /**
     * The cache is updated together with the store, so getWorldLocation returns the new value
     * without reading it back.
     */
    public static void setWorldLocation(Context activity, String content)
    {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("world_location", content).commit();
        worldLocation = content;
    }

    /**
     * The default "" is non-null, so after the first call the cache stays filled even when the key
     * was never written.
     */
    public static String getWorldLocation(Context activity)
    {
        if (worldLocation == null) {
            worldLocation = PreferenceManager.getDefaultSharedPreferences(activity).getString("world_location", "");
        }
        return worldLocation;
    }

    /**
     * False until the "no_ver_0.10_tip" entry has been stored as true.
     */
    public static boolean hasNoVer010Tip(Context activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("no_ver_0.10_tip", false);
    }

    /**
     * The cache is written directly (1 for shown, 2 for hidden), so isShowNewsOption needs no
     * store read afterwards.
     */
    public static void setShowNewsOption(Context context, boolean addNews) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("show_news_option", addNews).commit();
        if (addNews) {
            showNewsOptionState = 1;
        } else {
            showNewsOptionState = 2;
        }
    }

    /**
     * A missing key reads as false, which is cached as 2 and returns false.
     */
    public static boolean isShowNewsOption(Context context) {
        if (showNewsOptionState == -1) {
            boolean result = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_news_option", false);
            if (result) {
                showNewsOptionState = 1;
            } else {
                showNewsOptionState = 2;
            }
        }

        return (showNewsOptionState == 1);
    }

    /**
     * Only ever writes true; isShortcutCreated returns false until this has run.
     */
    public static void setShortcutCreated(Context activity) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("shortcut", true).commit();
    }

    public static boolean isShortcutCreated(Context activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("shortcut", false);
    }

    public static void setNoRemapText(Context activity, boolean noRemapText) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("no_remap_text", noRemapText).commit();
    }

    public static void setZzSafeMode(Context ctx, boolean enable) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("zz_safe_mode", enable).commit();
    }

    public static boolean isZzSafeMode(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("zz_safe_mode", false);
    }



    /**
     * Generic accessors on the same default store. A key passed here shares one namespace with the
     * named keys in this class, so passing e.g. "kkcAppReportOpen" reaches that same entry.
     * Missing keys read as 0.
     */
    public static void setIntValue(Context ctx, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt(key, value).commit();
    }

    public static int getIntValue(Context ctx, String key) {
       return PreferenceManager.getDefaultSharedPreferences(ctx).getInt(key, 0);
    }

    /**
     * Same shared namespace as setIntValue; getLongValue returns 0 for a missing key.
     */
    public static void setLongValue(Context ctx, String key, long value) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putLong(key, value).commit();
    }

    public static long getLongValue(Context ctx, String key) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getLong(key, 0);
    }

    /**
     * -1 until setMapNewsPoint runs, then 1 or 0 mirroring the last value written; the three
     * news-point fields below follow the same pattern.
     */
    public static int mapNewsPointState = -1;

    public static void setMapNewsPoint(Context context,boolean stateValue) {
        // The cache is set before the store write, so it reflects the new value even while commit
        // is still running.
        if(stateValue) mapNewsPointState = 1; else mapNewsPointState = 0;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("setMapNewsPoint", stateValue).commit();
    }

    public static int skinNewsPointState = -1;

    public static void setSkinNewsPoint(Context context,boolean stateValue) {
        if(stateValue) skinNewsPointState = 1; else skinNewsPointState = 0;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("setSkinNewsPoint", stateValue).commit();
    }

    public static int addonNewsPointState = -1;

    public static void setAddonNewsPoint(Context context,boolean stateValue) {
        if(stateValue) addonNewsPointState = 1; else addonNewsPointState = 0;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("setAddonNewsPoint", stateValue).commit();
    }

    public static int textureNewsState = -1;

    public static void setTextureNews(Context context,boolean stateValue) {
        if(stateValue) textureNewsState = 1; else textureNewsState = 0;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("setTextureNews", stateValue).commit();

    }

    /**
     * Mirrors the value into cachedPluginNewsState (1 for true, 0 for false) before storing it.
     */
    public static void setPluginNews(Context context,boolean stateValue) {
        if(stateValue) cachedPluginNewsState = 1; else cachedPluginNewsState = 0;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("setPluginNews", stateValue).commit();
    }

    /**
     * The time is kept as the caller's string; getZixunLastUpdateTime returns "" when none is
     * stored.
     */
    public static void setZixunLastUpdateTime(Context context,String stateValue) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("ZixunLastUpdateTime", stateValue).commit();
    }

    public static String getZixunLastUpdateTime(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getString("ZixunLastUpdateTime", "");
    }

    public static int cachedOptionState = -1;
    public static int cachedSwitchState = -1;
    public static int zixunNewsPointState = -1;

    public static void setZixunNewsPoint(Context context,boolean stateValue) {
        if(stateValue) zixunNewsPointState = 1; else zixunNewsPointState = 0;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("setZixunNewsPoint", stateValue).commit();
    }

    public static int cachedToggleState = -1;
    public static String cachedContent;
    public static String cachedConfig;

    /**
     * The store key is "setFloatingWindowStatue", and the reader uses the same spelling, so both
     * must change together.
     */
    public static void setFloatingWindowStatus(Context context, boolean isOpen) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("setFloatingWindowStatue", isOpen).commit();
    }

    /**
     * The default is true, so the window counts as open until false has been stored.
     */
    public static boolean isFloatingWindowStatus(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("setFloatingWindowStatue", true);
    }

    public static void setWin10UiSwitch(Context context, boolean isOpen) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("setWin10UiSwitch", isOpen).commit();
    }


    public static void setUnlockOfficalSkin(Context context,boolean isOpen ) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("unlockOfficalSkin", isOpen).commit();
    }
    public static void setUnlockOfficalSkinEnable(Context context,boolean isOpen ) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("unlockOfficalSkinEnable", isOpen).commit();
    }


    /**
     * Clears "enabledScripts" in the store returned by ToolUtils.getPreferences(1), not the
     * default store, and applies the change in the background.
     */
    @SuppressLint("NewApi")
    public static void clearEnabledScripts() {
        ToolUtils.getPreferences(1).edit().putString("enabledScripts","").apply();
    }

    public static void setPluginEnable(Context context, boolean enable) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pluginEnable", enable).commit();
    }

    public static void setMcCurrentVersion(Context context, String version) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("mc_current_version", version).commit();
    }

    /**
     * Null when no version has been stored.
     */
    public static String getMcCurrentVersion(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("mc_current_version", null);
    }

    /**
     * Each user has its own key, e.g. userId 42 uses "last_attended_time_for_id_42". The result is
     * 0 when that user has no entry.
     */
    public static long getLastAttendedTime(Context context, long userId) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("last_attended_time_for_id_" + userId, 0);
    }

    /**
     * apply() returns before the write reaches disk, though a read through the same store sees the
     * new value at once.
     */
    public static void setLastAttendedTime(Context context, long userId, long attendedTime) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("last_attended_time_for_id_" + userId, attendedTime).apply();
    }



    public static String getMapBackupPath(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("mapbackupPath", null);
    }

    public static void setMapBackupPath(Context context, String path) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("mapbackupPath", path).commit();
    }

    /**
     * The two widths go through separate editors, each applied on its own.
     */
    public static void setCommunityWidths(Context context, int width1, int width2) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("community_width_large", width1).apply();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("community_width_small", width2).apply();
    }

    /**
     * -1 means no width has been stored yet.
     */
    public static int getCommunityWidthLarge(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("community_width_large", -1);
    }

    public static int getCommunityWidthSmall(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("community_width_small", -1);
    }

    public static void setStarTabInfo(Context context, String json) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("star_tab_info", json).apply();
    }

    public static String getStarTabInfo(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("star_tab_info", "");
    }

    /**
     * Defaults to true until a value is stored.
     */
    public static boolean isTopicViewPositive(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("topic_view_positive", true);
    }

    public static void setTopicViewPositive(Context context, boolean isPositive) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("topic_view_positive", isPositive).apply();
    }

    /**
     * Defaults to 5 when nothing is stored.
     */
    public static int getFloatMaxConnection(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("FloatMaxConnection", 5);
    }

    public static void setFloatMaxConnection(Context context, int max) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("FloatMaxConnection", max).apply();
    }

    public static boolean isJsEnableFilter(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("JsEnableFilter", false);
    }

    public static void setJsEnableFilter(Context context, boolean enable) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("JsEnableFilter", enable).apply();
    }

    public static void setForbiddenLoadPlugins(Context context, String ids) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("ForbiddenLoadPlugins", ids).apply();
    }

    /**
     * The stored value is a comma-separated id list, padded so every id sits between commas.
     * Example: "12,345" becomes ",12,345,". Id 34 searches for ",34," and is not found, while id
     * 345 is found. A null id or an empty or missing list returns false.
     */
    public static boolean isPluginForbidden(Context context, Long id) {
        if (id == null) return false;
        String forginPlugins = PreferenceManager.getDefaultSharedPreferences(context).getString("ForbiddenLoadPlugins", null);
        if (forginPlugins == null || forginPlugins.isEmpty()) return  false;

        if (!forginPlugins.startsWith(",")) forginPlugins = "," + forginPlugins;
        if (!forginPlugins.endsWith(",")) forginPlugins += ",";

        int index = forginPlugins.indexOf("," + id.toString() + ",");
        return index >= 0;
    }

    /**
     * The key "McOnlineServerListGuid" defaults to true, so the guide shows until false is stored.
     */
    public static boolean isMcOnlineServerListGuide(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("McOnlineServerListGuid", true);
    }

    public static void setMcOnlineServerListGuide(Context context, boolean guide) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("McOnlineServerListGuid", guide).apply();
    }

    public static boolean isMcOnlineServerFriendGuide(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("McOnlineServerFriendGuid", true);
    }

    public static void setMcOnlineServerFriendGuide(Context context, boolean guide) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("McOnlineServerFriendGuid", guide).apply();
    }

    public static void setForbidSelbezoAutoDown(Context context, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("forbid_selbezo_auto_down", value).commit();
    }

    public static void setSelbezoGamePositionChanged(Context context, boolean isNew) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("selbezo_game_position_changed", isNew).commit();
    }

    public static boolean isSelbezoGamePositionChanged(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("selbezo_game_position_changed", false);
    }

    public static void setResourceDisplayNewIcon(Context context, boolean display) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("resource_display_new_icon", display).commit();
    }

    public static boolean isResourceDisplayNewIcon(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("resource_display_new_icon", true);
    }

    /**
     * A null context is ignored. The key is "guide_signin1", and isGuideSignin reads the same key
     * with default false.
     */
    public static void setGuideSignin(Context mContext, boolean guide) {
        if(mContext==null) return;
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean("guide_signin1", guide).commit();
    }

    public static boolean isGuideSignin(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("guide_signin1", false);
    }

    public static void setVipResourceConfig(Context context, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("vip_resource_config", value).apply();
    }

    public static String getVipResourceConfig(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("vip_resource_config", null);
    }

    public static void setExpandPackageConfig(Context context, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("expand_package_config", value).apply();
    }

    public static String getExpandPackageConfig(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("expand_package_config", null);
    }

    public static void setRecommendTabConfig(Context context, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("recommend_tab_config", value).apply();
    }

    public static String getRecommendTabConfig(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("recommend_tab_config", null);
    }

    public static void setBuyResourceChargeMode(Context context, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("buy_resource_charge_mode", value).apply();
    }

    public static String getBuyResourceChargeMode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("buy_resource_charge_mode", null);
    }

    /**
     * Only the text "1" counts, after trimming: " 1 " gives true, while "01", "true" or a missing
     * value give false.
     */
    public static boolean isBuyResourceChargeEnabled(Context context) {
        final String mode = getBuyResourceChargeMode(context);
        return mode != null && mode.trim().equals("1");
    }

    public static void setCodemaoDisabled(Context context, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("codemao_disabled", value).apply();
    }

    public static String getCodemaoDisabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("codemao_disabled", null);
    }

    /**
     * Uses the same rule as isBuyResourceChargeEnabled: only a trimmed "1" returns true.
     */
    public static boolean isCodemaoDisabled(Context context) {
        final String mode = getCodemaoDisabled(context);
        return mode != null && mode.trim().equals("1");
    }

    /**
     * The isShow argument is stored unchanged under "minibox_tip_disabled".
     */
    public static void setMiniboxTipDisabled(Context context, boolean isShow){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("minibox_tip_disabled", isShow).apply();
    }

    /**
     * The tip state is part of the key, e.g. state 3 uses "calsania_tip_3_disabled"; Locale.ENGLISH
     * keeps the digits ASCII on every device locale.
     */
    public static boolean isCalsaniaTipDisabled(Context context, int tipstate){
        String key=String.format(Locale.ENGLISH,"calsania_tip_%d_disabled",tipstate);
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    /**
     * Builds the same per-state key as isCalsaniaTipDisabled, so the reader and writer always
     * address one entry.
     */
    public static void setCalsaniaTipDisabled(Context context, int tipstate, boolean isShow){
        String key=String.format(Locale.ENGLISH,"calsania_tip_%d_disabled",tipstate);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, isShow).apply();
    }

    public static void setSuccessPayChannelId(Context context, int payChannelId) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("success_pay_channel_id", payChannelId).apply();
    }

    public static int getSuccessPayChannelId(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("success_pay_channel_id", 0);
    }

    public static void setGameUpdateVersion(Context context, int versionId) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("game_update_version", versionId).apply();
    }

    /**
     * -1 means no version id has been stored.
     */
    public static int getGameUpdateVersion(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("game_update_version", -1);
    }

    public static void setBoxGameNew(Context context, boolean isNew) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("box_game_new", isNew).commit();
    }

    public static boolean isBoxGameNew(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("box_game_new", false);
    }

    public static void setDebugModeSwitch(Context context,boolean isOpen ) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("debugModeSwitch", isOpen).commit();
    }

    public static boolean isDebugModeSwitch(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("debugModeSwitch", false);
    }

    public static void setWyResourceToast(Context context,boolean isOpen ) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("IsWyResourceToast", isOpen).commit();
    }

    /**
     * Defaults to true until a value is stored.
     */
    public static boolean isWyResourceToast(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IsWyResourceToast", true);
    }

    /**
     * Generic boolean accessors on the shared default store; getBooleanValue reads false for a
     * missing key.
     */
    public static void setBooleanValue(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static boolean getBooleanValue(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }


    public static String showDownloadMcUiKey = "show_download_mc_ui";
    public static void setShowDownloadMcUi(Context activity, String content)
    {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(showDownloadMcUiKey, content).commit();
    }
    /**
     * Not cached, so it reads the store on every call. The result is true only when the string
     * contains "<channel>:1". Example: channel "official" with "official:1,x:0" gives true, while
     * a missing entry or "official:0" gives false.
     */
    public static boolean isShowDownloadMcUi(Context activity) {
            String content = PreferenceManager.getDefaultSharedPreferences(activity).getString(showDownloadMcUiKey, null);
            String temp = getChannel(activity) + ":1";
            if (content != null && content.contains(temp))
            {
                return true;
            }
            else
            {
                return false;
            }
    }
}
