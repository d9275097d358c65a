/*
 * Keeps active packs in global_resource_packs.json as a JSON array of {pack_id, version} objects.
 * In memory each pack is one string that joins the id and the version with the separator
 * "#@#!!#@#". getResourcePacks reads the file through parseResourcePacks, skipping the "Minecraft"
 * entry, and saveResourcePacks splits each string back into an object. Reading resolves the path
 * against StorageUtil.getDefaultStoragePath, while saving uses
 * Environment.getExternalStorageDirectory. readPackManifest returns [pack_id, packs_version] from
 * a pack folder's manifest header, filling gaps from the folder name and writing them back, and
 * getPackIdentifier joins the two with the same separator.
 */
package com.duowan.groundhog.mctools.activity.texture;

import android.os.Environment;

import com.selbezo.app.util.StorageUtil;
import com.selbezo.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackIdResourcePackStore implements ResourcePackStore {
    @Override
    public List<String> getResourcePacks() {
        List<String> packIdAndVersions = new CopyOnWriteArrayList<>();
        File resourcePacksFile = new File(StorageUtil.getDefaultStoragePath(), "games/com.mojang/minecraftpe/global_resource_packs.json");
        if (resourcePacksFile.exists()) {
            FileInputStream fileIn = null;
            try {
                fileIn = new FileInputStream(resourcePacksFile);
                byte[] buffer = new byte[(int) resourcePacksFile.length()];
                fileIn.read(buffer);
                String resourcePacks = new String(buffer, "UTF-8");
                // The parsed list replaces the empty one; on a read error the empty list is
                // returned.
                packIdAndVersions = parseResourcePacks(resourcePacks);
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

        return packIdAndVersions;
    }

    /**
     * For [{"pack_id":"abc","version":"1.2"}] the result is ["abc#@#!!#@#1.2"]. Invalid JSON gives
     * an empty list, and an element lacking either key throws, so only that element is skipped.
     */
    protected List<String> parseResourcePacks(String resourcePacksJson) {
        List<String> packIdAndVersions = new CopyOnWriteArrayList<>();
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
                    String packVersion = jsonObject.getString("version");
                    if (packid != null && packVersion != null && !packid.equals("Minecraft")) {
                        packIdAndVersions.add(packid + "#@#!!#@#" + packVersion);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return packIdAndVersions;
    }

    @Override
    public String getPackIdentifier(File dir) {
        String[] packIdentAndVer = readPackManifest(dir, false);
        // readPackManifest here always returns two elements, so a pack joins into one string even
        // when parts are missing; a missing part appears as the text "null".
        if (packIdentAndVer != null && packIdentAndVer.length == 2) {
            return packIdentAndVer[0] + "#@#!!#@#" + packIdentAndVer[1];
        }
        return null;
    }

    @Override
    public void saveResourcePacks(List<String> packIdentAndVersions) {
        try {
            File mcPackFile = new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftpe/global_resource_packs.json");
            // Parent folders are created first so createNewFile does not fail on a fresh device.
            if (!mcPackFile.getParentFile().exists()) {
                mcPackFile.getParentFile().mkdirs();
            }
            if (!mcPackFile.exists()) {
                mcPackFile.createNewFile();
            }

            JSONArray resourcePacks = new JSONArray();

            for (String packIdAndVersion : packIdentAndVersions) {
                // An entry without the separator makes spl[1] throw; the outer catch logs it and
                // nothing is written for any entry.
                String[] spl = packIdAndVersion.split("#@#!!#@#");
                JSONObject packElement = new JSONObject();
                packElement.putOpt("pack_id", spl[0]);
                packElement.putOpt("version", spl[1]);
                resourcePacks.put(packElement);
            }

            FileUtils.writeToFile(mcPackFile.getAbsoluteFile(), resourcePacks.toString(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String[] readPackManifest(File packDir, boolean upgradeCheck) {
        // Always two slots, [id, version]; both stay null when no folder or manifest is found.
        String[] packIdAndVersion = new String[2];
        try {
            if (packDir == null || !packDir.exists()) {
                return packIdAndVersion;
            }
            // Manifest names are tried in this order, and the first that exists is used.
            File packManifest = new File(packDir, "pack_manifest-mc.json");
            if (!packManifest.exists()) {
                packManifest = new File(packDir, "manifest-mc.json");
            }
            if (!packManifest.exists()) {
                packManifest = new File(packDir, "pack_manifest.json");
            }
            if (!packManifest.exists()) {
                packManifest = new File(packDir, "manifest.json");
            }

            if (!packManifest.exists()) {
                return packIdAndVersion;
            }
            String fileText = FileUtils.readFileContent(packManifest.getAbsolutePath());
            if (fileText == null) {
                return packIdAndVersion;
            }

            JSONObject root = new JSONObject(fileText);
            JSONObject header = null;
            if (root.has("header")) {
                header = root.getJSONObject("header");
            }
            // When the root has no "header", header is null and this throws; the catch below then
            // returns the still-empty array.
            if (header.has("pack_id")) {
                packIdAndVersion[0] = header.getString("pack_id");
            }
            if (header.has("packs_version")) {
                packIdAndVersion[1] = header.getString("packs_version");
            }

            String packName = packDir.getName();
            // A missing id is taken from the folder name and the version defaults to "0.1", so
            // folder "stone" with an empty header yields ["stone", "0.1"]. The manifest is then
            // rewritten with these values.
            if (packName != null && packIdAndVersion[0] == null) {
                packIdAndVersion[0] = packName;
                header.put("pack_id", packName);
                if (packIdAndVersion[1] == null) {
                    packIdAndVersion[1] = "0.1";
                    header.put("packs_version", "0.1");
                }
                String json = root.toString();
                if (json != null) {
                    FileUtils.writeToFile(packManifest.getAbsolutePath(), json, false);
                }
            }
        } catch (Exception ex) {
            // Errors are logged, and whatever slots were filled before the failure are returned.
            ex.printStackTrace();
        }

        return packIdAndVersion;
    }
}
