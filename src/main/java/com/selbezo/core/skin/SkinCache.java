/*
 * Holds one shared instance that finds skin file names and locations on external storage and keeps
 * bitmaps in memory keyed by resource id. Skin files live under mctools/skin, and getSkinDir
 * creates that folder when it is missing. The bitmap map is held to ten entries by emptying it all
 * at once.
 */
package com.selbezo.core.skin;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.selbezo.model.persistence.McResources;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SkinCache {

    private static SkinCache instance = new SkinCache();
    private int maxCacheSize = 10;
    private Map<Long, List<Bitmap>> frameCache = new HashMap<Long, List<Bitmap>>();
    private Map<Long, Bitmap> bitmaps = new HashMap<Long, Bitmap>();

    private SkinCache() {

    }

    public static SkinCache getInstance() {

        return instance;
    }

    public File getSkinDir() {
        File dir = new File(
                Environment.getExternalStorageDirectory(), "mctools" + File.separator + "skin");
        if (!dir.exists()) dir.mkdirs();
        return dir;

    }

    public File getCustomPngFile() {
        return new File(
                Environment.getExternalStorageDirectory(), "games" + File.separator + "com.mojang"
                        + File.separator + "minecraftpe" + File.separator + "custom.png");

    }


    /**
     * Type 2 uses id.zip if that file already exists in the skin folder, else id.png. Type 102
     * puts L_ before the title and adds .png if it is missing, so "steve" gives "L_steve.png". Any
     * other type gives an empty string. A null item or a null type gives null.
     */
    public String getFileName(McResources item) {

        if (item != null && item.getBaseTypeId() != null) {
            String fileName = "";
            if (item.getBaseTypeId() == 2) {
                File file = new File(getSkinDir(), item.getId() + ".zip");
                if (file.exists())
                    fileName = item.getId() + ".zip";
                else
                    fileName = item.getId() + ".png";
            }
            else if (item.getBaseTypeId() == 102) {
                fileName = "L_" + item.getTitle();
                if (!fileName.endsWith(".png"))
                    fileName = fileName + ".png";
            }
            return fileName;
        }
        return null;

    }

    public List<Bitmap> getBitmapList(Integer id) {
        // The map keys are Long, so the Integer id is widened first; an Integer key would never
        // match.
        return frameCache.get(id == null ? null : Long.valueOf(id.longValue()));
    }

    /**
     * Caches a bitmap; once the cache is full it is cleared first.
     */
    public void putBitmap(Long id, Bitmap bitmap) {
        // When the map is full, every entry is dropped rather than just one, so the eleventh put
        // leaves a single entry.
        if (bitmaps.size() >= maxCacheSize) {
            bitmaps.clear();
            System.gc();
        }
        bitmaps.put(id, bitmap);
    }

    /**
     * filePath and context are not used here; a miss returns null.
     */
    public Bitmap getBitmap(Long id, String filePath, Context context) {
        return bitmaps.get(id);
    }

}
