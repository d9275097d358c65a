package com.selbezo.app.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * dp/px 换算与屏幕尺寸. dip2px、dpToPx 等为同一换算的不同叫法.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * @return {宽, 高} 像素
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static int dipToPx(Context context, float dp) { return dip2px(context, dp); }
    public static int dpToPx(Context context, float dp) { return dip2px(context, dp); }
    public static int toPixels(Context context, float dp) { return dip2px(context, dp); }
    public static int toPx(Context context, float dp) { return dip2px(context, dp); }
}
