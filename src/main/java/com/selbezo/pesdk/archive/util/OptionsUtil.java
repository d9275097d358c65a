/*
 * Lazy singleton that reads and writes the options file under the default storage path as lines of
 * "key:value", going through Options in both directions. getOptions never throws: a missing or
 * unreadable file yields whatever was parsed so far. writeOptions rewrites the whole file and
 * reports success as a boolean.
 */
package com.selbezo.pesdk.archive.util;

import android.util.Log;

import com.selbezo.app.util.StorageUtil;
import com.selbezo.pesdk.archive.entity.Options;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;

/**
 * 读写游戏设置文件 games/com.mojang/minecraftpe/options.txt
 */
public class OptionsUtil {
    private static OptionsUtil instance;

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized OptionsUtil getInstance() {
        if (instance == null) {
            instance = new OptionsUtil();
        }
        return instance;
    }

    public File getOptionsFile() {
        return new File(StorageUtil.getDefaultStoragePath(), "games/com.mojang/minecraftpe/options.txt");
    }

    /**
     * @return 文件不存在时为空设置
     */
    public Options getOptions() {
        Options options = new Options();
        File file = getOptionsFile();
        if (!file.isFile()) {
            return options;
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    int colon = line.indexOf(':');
                    // Splits on the first colon only, so "a:b:c" gives key "a" and value "b:c";
                    // lines with no colon, or starting with one, are dropped.
                    if (colon > 0) {
                        options.getValues().put(line.substring(0, colon), line.substring(colon + 1));
                    }
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            Log.e("OptionsUtil", "read options error: " + e);
        }
        return options;
    }

    public boolean writeOptions(Options options) {
        File file = getOptionsFile();
        // Creates missing parent folders; the mkdirs result is ignored, and a real failure shows
        // up when the file is opened below.
        file.getParentFile().mkdirs();
        try {
            Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            try {
                for (Map.Entry<String, String> e : options.getValues().entrySet()) {
                    // Each entry is written as one line ending in "\n", in the map's insertion
                    // order.
                    writer.write(e.getKey() + ":" + e.getValue() + "\n");
                }
            } finally {
                writer.close();
            }
            return true;
        } catch (Exception e) {
            Log.e("OptionsUtil", "write options error: " + e);
            return false;
        }
    }
}
