/*
 * Static store of SDK settings: the host application context and credentials, which are written
 * through Norratia.init, plus default share texts and voice overlay switches. Nothing here is
 * synchronized, so init should run before other threads read these values.
 */
package com.norratia.android;

import android.content.Context;

import com.norratia.android.devicewhitelist.DeviceWhitelist;

/**
 * Settings of the SDK: the host app's context and developer credentials (set by Norratia.init),
 * the default share texts (null: none) and the voice overlay switches.
 */
public final class NorratiaConfig {
    private static Context applicationContext;
    private static String developerKey;
    private static String developerSecret;
    private static String appName;
    /**
     * Starts at 0, and this class has no setter for it.
     */
    private static long appId = 0L;

    private static String defaultTitle;
    private static String defaultDescription;

    /**
     * Ids of the share targets offered, in order (see ShareTargets): Facebook, Twitter, YouTube
     * and email.
     */
    private static int[] shareTargetIds = new int[] {0, 1, 2, 3};

    /**
     * Private, starts false and has no setter here, so isVoiceOverlayDeveloperEnabled always
     * reports false.
     */
    private static boolean voiceOverlayDeveloperEnabled = false;

    public static void setContext(Context context) {
        // Prefers the application context so the stored context outlives any activity passed in;
        // it falls back to the given context when that is null.
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * Package-private, so code outside the package sets credentials only through Norratia.
     */
    static void setCredentials(String key, String secret, String name) {
        developerKey = key;
        developerSecret = secret;
        appName = name;
    }

    public static String getDeveloperKey() {
        return developerKey;
    }

    public static String getDeveloperSecret() {
        return developerSecret;
    }

    public static String getAppName() {
        return appName;
    }

    /**
     * The game's name is the app name given at init.
     */
    public static String getGameName() {
        return appName;
    }

    public static long getAppId() {
        return appId;
    }

    public static int[] getShareTargetIds() {
        return shareTargetIds;
    }

    public static String getDefaultTitle() {
        return defaultTitle;
    }

    public static String getDefaultDescription() {
        return defaultDescription;
    }

    /**
     * The email, Twitter and KakaoTalk titles all share defaultTitle, and every description getter
     * shares defaultDescription.
     */
    public static String getDefaultEmailTitle() {
        return defaultTitle;
    }

    public static String getDefaultEmailDescription() {
        return defaultDescription;
    }

    public static String getDefaultFacebookDescription() {
        return defaultDescription;
    }

    public static String getDefaultNicoNicoDescription() {
        return defaultDescription;
    }

    public static String getDefaultTwitterTitle() {
        return defaultTitle;
    }

    public static String getDefaultTwitterDescription() {
        return defaultDescription;
    }

    public static String getDefaultYouTubeDescription() {
        return defaultDescription;
    }

    public static String getDefaultKakaoTalkTitle() {
        return defaultTitle;
    }

    /**
     * Voice overlay needs a device whose recording settings are known.
     */
    public static boolean isVoiceOverlaySupported() {
        // Asks the device whitelist on every call; nothing is cached.
        return DeviceWhitelist.isDeviceWhitelisted();
    }

    /**
     * Whether the game offers voice overlay at all.
     */
    public static boolean isVoiceOverlayDeveloperEnabled() {
        return voiceOverlayDeveloperEnabled;
    }

    /**
     * The player's own voice overlay switch, kept in the SDK preferences.
     */
    public static boolean isVoiceOverlayPlayerEnabled() {
        // Reads false until setVoiceOverlayEnabled stores a value. It needs init first because it
        // goes through Norratia.getSharedPreferences.
        return Norratia.getSharedPreferences().getBoolean("voiceOverlayEnabled", false);
    }

    public static void setVoiceOverlayEnabled(boolean enabled) {
        // apply writes to disk in the background, but the new value is visible to reads at once.
        Norratia.getSharedPreferences().edit().putBoolean("voiceOverlayEnabled", enabled).apply();
    }
}
