/*
 * Picks a RecorderApi for the running device from its brand, model and SDK level: the device lists
 * are checked first, then the SDK level decides. Callers get null for a blacklisted device and
 * must handle that.
 */
package com.duowan.screenrecorder;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

public class ScreenRecorderFactory {
  public static RecorderApi createScreenRecorder(Activity activity) {
    int v = Build.VERSION.SDK_INT;
    Log.d("ScreenRecorderFactory", "createScreenerRecord:" + Build.BRAND + ", " + Build.MODEL + ", " + Build.VERSION.SDK_INT);
    // Lists are checked in order, so a device on the blacklist gets null even if a white list also
    // names it; each check passes brand, model and the SDK number as a decimal string.
    if(ScreenRecorderUtils.isDeviceListed(Build.BRAND, Build.MODEL, Integer.toString(Build.VERSION.SDK_INT), ScreenRecorderUtils.blackList)) {
      Log.d("ScreenRecorderFactory", "Create null by BlackList");
      return null;
    } else if (ScreenRecorderUtils.isDeviceListed(Build.BRAND, Build.MODEL, Integer.toString(Build.VERSION.SDK_INT), ScreenRecorderUtils.whiteListA)) {
      Log.d("ScreenRecorderFactory", "Create ScreenRecorderA by WhiteListA");
      return new NorratiaScreenRecorder(activity);
    } else if (ScreenRecorderUtils.isDeviceListed(Build.BRAND, Build.MODEL, Integer.toString(Build.VERSION.SDK_INT), ScreenRecorderUtils.whiteListB)) {
      Log.d("ScreenRecorderFactory", "Create ScreenRecorderB by WhiteListB");
      return new ScreenRecorderC(activity);
    } else {
      // Devices on no list get the Norratia recorder below Lollipop, since MediaProjection requires
      // API 21, and ScreenRecorderC from Lollipop on.
      if (v < Build.VERSION_CODES.LOLLIPOP) {
        Log.d("ScreenRecorderFactory", "Create ScreenRecorderA");
        return new NorratiaScreenRecorder(activity);
      } else {
        Log.d("ScreenRecorderFactory", "Create ScreenRecorderB");
        return new ScreenRecorderC(activity);
      }
    }
  }
}
