/*
 * Reads the secure system settings to tell whether one of this app's accessibility services is
 * enabled. It can also open the system accessibility settings so the user can turn one on.
 */
package com.melvator.boxgamenative.util;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * The accessibility service that installs downloaded games without prompts.
 */
public class AppInstaller {

    /**
     * True when an accessibility service of this app is enabled.
     */
    public static boolean isAccessibilitySettingsOn(Context context) {
        try {
            // A device without the ACCESSIBILITY_ENABLED setting counts as off.
            if (Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED) != 1) {
                return false;
            }
        } catch (Settings.SettingNotFoundException e) {
            return false;
        }
        String services = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(services)) {
            return false;
        }
        // The enabled list holds package/service entries joined by colons. An entry that starts
        // with this app's package and a slash is enough for a match.
        for (String service : services.split(":")) {
            if (service.startsWith(context.getPackageName() + "/")) {
                return true;
            }
        }
        return false;
    }

    public static void toAccessibilityService(Context context) {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        // NEW_TASK is needed because the context passed in may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
