/*
 * Reads display metrics from the given context, or from the system resources when the context is
 * null, and converts dp values to pixels. initWindowStyle makes the status bar translucent.
 */
package com.selbezo.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 屏幕尺寸与 dp/px 换算.
 */
public class DisplayUtil {

    /**
     * A null context falls back to the system-wide metrics, so every method here that takes a
     * context accepts null.
     */
    private static DisplayMetrics metrics(Context context) {
        return context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }

    /**
     * Always the system density, never that of a particular context.
     */
    public static float getDensity() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    public static float getDensity(Context context) {
        return metrics(context).density;
    }

    public static float dpToPxF(Context context, float dp) {
        return dp * getDensity(context);
    }

    /**
     * Adds 0.5 before truncating, which rounds to nearest for positive values: 10dp at density
     * 2.75 gives 27.5 + 0.5 = 28.
     */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * getDensity(context) + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /**
     * 状态栏透明(4.4起), 内容延伸到状态栏下
     */
    public static void initWindowStyle(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
