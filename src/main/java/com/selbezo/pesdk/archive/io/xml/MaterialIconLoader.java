/*
 * Runnable that scans a fixed assets folder for PNG files named "<id>-<damage>.png", decodes each
 * one and stores it in the shared MaterialIcon.icons map under a MaterialKey with TYPE_NONE.
 * Running it again replaces entries with the same key.
 */
package com.selbezo.pesdk.archive.io.xml;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.selbezo.pesdk.archive.material.MaterialKey;
import com.selbezo.pesdk.archive.material.icon.MaterialIcon;

import java.io.InputStream;

/**
 * 读物品图标: assets/material_icons/&lt;id&gt;-&lt;damage&gt;.png
 */
public class MaterialIconLoader implements Runnable {
    private static final String DIR = "material_icons";
    private final Context context;

    public MaterialIconLoader(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        AssetManager assets = context.getAssets();
        try {
            String[] names = assets.list(DIR);
            // A missing listing ends the scan quietly.
            if (names == null) {
                return;
            }
            for (String name : names) {
                if (!name.endsWith(".png")) {
                    continue;
                }
                // Strips ".png" and splits on "-", so "35-14.png" gives ["35","14"]; names with
                // any other number of parts are skipped.
                String[] parts = name.substring(0, name.length() - 4).split("-");
                if (parts.length != 2) {
                    continue;
                }
                InputStream in = assets.open(DIR + "/" + name);
                try {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // Undecodable images are skipped without adding an entry.
                    if (bitmap != null) {
                        // A non-numeric part throws NumberFormatException; it is caught below,
                        // which ends the whole scan rather than just this file.
                        MaterialIcon.icons.put(new MaterialKey(Short.parseShort(parts[0]), Short.parseShort(parts[1])),
                                new MaterialIcon(bitmap));
                    }
                } finally {
                    in.close();
                }
            }
        } catch (Exception e) {
            Log.e("MaterialIconLoader", "load icons error: " + e);
        }
    }
}
