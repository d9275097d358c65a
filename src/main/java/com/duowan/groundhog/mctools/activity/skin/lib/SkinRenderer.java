/*
 * Checks a rectangle of a skin bitmap for any visible pixel, and treats a null bitmap as
 * transparent.
 */
package com.duowan.groundhog.mctools.activity.skin.lib;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * 皮肤贴图的像素检查。
 */
public class SkinRenderer {

    /**
     * True when every pixel of the w x h region at (x, y) is fully transparent; a region outside
     * the bitmap counts as transparent.
     */
    public static boolean isRegionTransparent(Bitmap bitmap, int x, int y, int w, int h) {
        if (bitmap == null) {
            return true;
        }
        for (int i = x; i < x + w; i++) {
            for (int j = y; j < y + h; j++) {
                // Coordinates past the right or bottom edge are skipped, not read, so a region
                // running off a 64x32 texture is judged only by its in-bounds pixels.
                if (i < bitmap.getWidth() && j < bitmap.getHeight() && Color.alpha(bitmap.getPixel(i, j)) != 0) {
                    return false;
                }
            }
        }
        return true;
    }
}
