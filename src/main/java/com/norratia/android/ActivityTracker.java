/*
 * Keeps one counter per event in the SDK shared preferences, keyed by event number, and logs every
 * event. For example, VIDEO_PLAYED (4) increments activity_4.
 */
package com.norratia.android;

import android.content.SharedPreferences;

/**
 * Counts SDK usage events in the SDK preferences ("activity_<event>").
 */
public final class ActivityTracker {
    public static final int SDK_VIEW_OPENED = 1;
    public static final int REPLAY_PLAYED = 2;
    public static final int DEVICE_NOT_WHITELISTED = 3;
    public static final int VIDEO_PLAYED = 4;
    public static final int VIEW_APPEARED = 5;
    public static final int VIEW_DISAPPEARED = 6;

    public static void track(int event) {
        try {
            SharedPreferences prefs = Norratia.getSharedPreferences();
            String key = "activity_" + event;
            // A missing counter reads as 0, so the first event stores 1. apply writes to disk in
            // the background.
            prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
        } catch (RuntimeException e) {
            // Without an SDK context the event is only logged.
        }
        Norratia.NorratiaLog.debug("ActivityTracker", "event " + event);
    }

    public static void onDeviceNotWhitelisted() {
        track(DEVICE_NOT_WHITELISTED);
    }
}
