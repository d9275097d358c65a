/*
 * Converts a dimension in a TypedValue unit to pixels with the context's display metrics, so a
 * value in dp or sp can be used as a pixel size.
 */
package com.selbezo.app.widget.actionsheet;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts a value in a TypedValue unit (dip, sp ...) to pixels.
 */
public final class DimensionUtil {

    private DimensionUtil() {
    }

    public static float applyDimension(Context context, int unit, float value) {
        return TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics());
    }
}
