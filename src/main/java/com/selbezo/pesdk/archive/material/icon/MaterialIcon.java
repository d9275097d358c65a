/*
 * Wraps a decoded bitmap, while the static icons map, filled by MaterialIconLoader, looks icons up
 * by MaterialKey.
 */
package com.selbezo.pesdk.archive.material.icon;

import android.graphics.Bitmap;

import com.selbezo.pesdk.archive.material.MaterialKey;

import java.util.HashMap;
import java.util.Map;

/**
 * 物品图标, 由 MaterialIconLoader 读入
 */
public class MaterialIcon {
    public static final Map<MaterialKey, MaterialIcon> icons = new HashMap<MaterialKey, MaterialIcon>();

    public final Bitmap bitmap;

    public MaterialIcon(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
