/*
 * Lookup interface for mod item data keyed by item id: icon bitmap, plugin name and crafting
 * recipe.
 */
package com.selbezo.pesdk.mcfloat.func;

import android.graphics.Bitmap;

/**
 * 插件(mod)物品信息
 */
public interface DtPlugin {

    Bitmap getDrwId(int itemId);

    String getPluginName(int itemId);

    /**
     * @return 物品的合成配方, 无则null
     */
    String[] getPluginComposed(short itemId);
}
