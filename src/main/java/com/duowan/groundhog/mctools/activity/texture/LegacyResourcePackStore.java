/*
 * Keeps the list of active resource packs as a plain text file of pack ids, one per line, in the
 * Minecraft folder on external storage. saveResourcePacks writes the caller's ids and then a
 * closing "Minecraft" line, and getResourcePacks drops that entry and blank lines when reading
 * back. readPackManifest takes the id from a pack folder's resources.json and rewrites that file
 * so its pack_id equals the folder name without ".zip". getPackIdentifier hands back that single
 * id. parseResourcePacks reads a JSON array of pack objects instead and is not called from this
 * class.
 */
package com.duowan.groundhog.mctools.activity.texture;

import android.os.Environment;

import com.selbezo.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LegacyResourcePackStore implements ResourcePackStore {
    @Override
    public List<String> getResourcePacks() {
        // Stays empty when the file is missing or reading fails, so callers get an empty list
        // rather than null.
        List<String> packIds = new CopyOnWriteArrayList<>();
        // This path is the same one written by saveResourcePacks.
        File resourcePacksFile = new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftpe/resource_packs.txt");
        if (resourcePacksFile.exists()) {
            FileInputStream fileIn = null;
            try {
                fileIn = new FileInputStream(resourcePacksFile);
                // The whole file is read into one buffer sized to its length and decoded as UTF-8.
                byte[] buffer = new byte[(int) resourcePacksFile.length()];
                fileIn.read(buffer);
                String resourcePacks = new String(buffer, "UTF-8");
                // Trimming also strips a trailing carriage return, so "pack_a\r\n\nMinecraft\n"
                // yields just ["pack_a"].
                for (String line : resourcePacks.split("\n")) {
                    String packid = line.trim();
                    if (!packid.isEmpty() && !packid.equals("Minecraft")) {
                        packIds.add(packid);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fileIn != null) {
                    try {
                        fileIn.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return packIds;
    }

    /**
     * Invalid JSON is logged and gives an empty list; an object without "pack_id" makes getString
     * throw, and only that element is skipped.
     */
    protected List<String> parseResourcePacks(String resourcePacksJson) {
        List<String> packIds = new CopyOnWriteArrayList<>();
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(resourcePacksJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    String packid = jsonObject.getString("pack_id");
                    if (packid != null && !packid.equals("Minecraft")) {
                        packIds.add(packid);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return packIds;
    }

    @Override
    public String getPackIdentifier(File dir) {
        // readPackManifest here always returns a one-element array, so the result is element 0,
        // which is null when the folder has no readable resources.json.
        String[] identifiers = readPackManifest(dir, false);
        return identifiers != null && identifiers.length == 1 ? identifiers[0] : null;
    }

    @Override
    public void saveResourcePacks(List<String> packIdentAndVersions) {
        try {
            File mcPackFile = new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftpe/resource_packs.txt");
            // A directory sitting at the file's path is removed so createNewFile can create a
            // regular file there.
            if (mcPackFile.exists() && mcPackFile.isDirectory()) {
                mcPackFile.delete();
            }
            if (!mcPackFile.exists()) {
                mcPackFile.createNewFile();
            }
            StringBuffer str = new StringBuffer();

            for (String packIdAndVersion : packIdentAndVersions) {
                str.append(packIdAndVersion);
                str.append("\n");

            }

            // The "Minecraft" line always comes last and is the entry getResourcePacks filters out
            // on the next read.
            str.append("Minecraft").append("\n");

            FileUtils.writeToFile(mcPackFile.getAbsoluteFile(), str.toString(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String[] readPackManifest(File packDir, boolean upgradeCheck) {
        String packId = null;
        try {
            JSONObject resources;
            File manifest = new File(packDir, "resources.json");
            // 独立资源包
            if (manifest.exists()) {
                String fileText = FileUtils.readFileContent(manifest.getAbsolutePath());
                if (fileText == null) {
                    // Unreadable content gives a one-element array holding null.
                    return new String[1];
                }
                resources = new JSONObject(fileText);
                if (resources.has("pack_id")) {
                    packId = resources.getString("pack_id");
                }
                // For a folder "forest.zip" the expected id is "forest", or "L_forest" when
                // upgradeCheck is set.
                String fileName = packDir.getName().replace(".zip", "");
                if (fileName != null) {
                    if (upgradeCheck && !fileName.startsWith("L_")) {
                        fileName = String.format("%s%s", "L_", fileName);
                    }
                    // The manifest is rewritten only when its pack_id is absent or differs, so
                    // repeated calls with the same arguments leave the file alone after the first.
                    if (packId == null || (packId != null && !packId.equals(fileName))) {
                        resources.put("pack_id", fileName);
                        packId = fileName;
                        String json = resources.toString();
                        FileUtils.writeToFile(manifest.getAbsolutePath(), json, false);
                    }
                }
            }
        } catch (Exception ex) {
            // On a parse or write error the id read so far, possibly null, is still returned.
            ex.printStackTrace();
        }

        String[] ret = new String[1];
        ret[0] = packId;
        return ret;
    }
}
