/*
 * Uses the same global_resource_packs.json file and "#@#!!#@#" separator as the pack-id store, but
 * here the version part is JSON array text such as "[1,0,0]". saveResourcePacks parses that text
 * back into an array before writing. readPackManifest returns the header uuid and version array
 * for manifests that carry format_version. Older manifests are converted once: fresh UUIDs are
 * generated, the old file is renamed with an "_old" suffix, and a new manifest is written in its
 * place. parseVersion turns dotted version text into the integer array used in both paths.
 */
package com.duowan.groundhog.mctools.activity.texture;

import android.os.Environment;

import com.selbezo.app.util.StorageUtil;
import com.selbezo.util.FileUtils;
import com.selbezo.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UuidResourcePackStore implements ResourcePackStore {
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
                // On a read error the empty list created above is returned.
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
                    // An element lacking either key throws, and only that element is skipped.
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
        // readPackManifest can return null here when there is no usable manifest or the JSON fails
        // to parse, and this method then returns null.
        String[] packIdentAndVer = readPackManifest(dir, false);
        if (packIdentAndVer != null && packIdentAndVer.length == 2) {
            // For example, "<uuid>#@#!!#@#[1,0,0]"; the version part is the array text that
            // saveResourcePacks parses back.
            return packIdentAndVer[0] + "#@#!!#@#" + packIdentAndVer[1];
        }
        return null;
    }

    @Override
    public void saveResourcePacks(List<String> packVersions) {
        try {
            File mcPackFile = new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftpe/global_resource_packs.json");
            if (!mcPackFile.getParentFile().exists()) {
                mcPackFile.getParentFile().mkdirs();
            }
            if (!mcPackFile.exists()) {
                mcPackFile.createNewFile();
            }

            JSONArray resourcePacks = new JSONArray();

            for (String packIdAndVersion : packVersions) {
                String[] spl = packIdAndVersion.split("#@#!!#@#");
                JSONObject packElement = new JSONObject();
                packElement.putOpt("pack_id", spl[0]);
                // The version part must be JSON array text; an entry like "id#@#!!#@#1.0" throws,
                // the catch logs it, and no file is written.
                packElement.putOpt("version", new JSONArray(spl[1]));
                resourcePacks.put(packElement);
            }

            FileUtils.writeToFile(mcPackFile.getAbsoluteFile(), resourcePacks.toString(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String[] readPackManifest(File packDir, boolean upgradeCheck) {
        // Filled as [uuid, version array text]; slots stay null when a new-format manifest lacks
        // the needed parts.
        String[] packIdentAndVer = new String[2];
        try {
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
                // Unlike the pack-id store, a missing or empty manifest gives null rather than an
                // empty array.
                return null;
            }

            String fileText = FileUtils.readFileContent(packManifest.getAbsolutePath());
            if (StringUtil.isEmpty(fileText)) {
                return null;
            }

            JSONObject root = new JSONObject(fileText);
            // Presence of format_version alone picks the branch, so a converted manifest takes
            // this path on every later call.
            if (root.has("format_version")) {
                // 新格式（含 format_version）
                JSONObject header = root.optJSONObject("header");
                JSONArray modules = root.optJSONArray("modules");
                // Both header and modules must exist, and the header version must be an array;
                // optString gives "" for a missing uuid, so the id can be empty text.
                if (header != null && modules != null) {
                    String packId = header.optString("uuid");
                    JSONArray packVersion = header.optJSONArray("version");
                    if (packId != null && packVersion != null) {
                        packIdentAndVer[0] = packId;
                        packIdentAndVer[1] = packVersion.toString();
                    }
                }
            } else {
                // 旧格式，转换为新格式
                // Save backup
                String fileName = packManifest.getName();
                // fileName serves as the default pack name and as the base of the "_old" backup
                // name.
                String packManifestPath = packManifest.getAbsolutePath();

                JSONObject header = root.optJSONObject("header");
                if (header != null) {
                    // optString never returns null, so the id check further down passes whenever a
                    // header exists.
                    String packId = header.optString("pack_id");
                    String packName = header.optString("name", fileName);
                    String uuid = UUID.randomUUID().toString();
                    String description = header.optString("description", "");
                    // A missing version defaults to "1.0.0", which parseVersion turns into
                    // [1,0,0].
                    String packVersion = header.optString("version", "1.0.0");

                    JSONObject packHeader = new JSONObject();
                    packHeader.putOpt("description", description);
                    packHeader.putOpt("name", packName);
                    packHeader.putOpt("uuid", uuid);
                    packHeader.putOpt("version", parseVersion(packVersion));

                    // Old manifests keep modules inside the header. Each module keeps its other
                    // keys but gets version [1,0,0] and a fresh uuid, and one default resources
                    // module is built when there are none.
                    JSONArray modules = header.optJSONArray("modules");
                    JSONArray newModules = new JSONArray();
                    if (modules != null) {
                        for (int i = 0; i < modules.length(); i++) {
                            // A non-object module throws here, before any file is touched, so the
                            // method returns null and leaves the disk unchanged.
                            JSONObject module = modules.getJSONObject(i);
                            module.put("version", new JSONArray("[ 1, 0, 0 ]"));
                            module.put("uuid", UUID.randomUUID().toString());
                            newModules.put(module);
                        }
                    } else {
                        // default element
                        JSONObject module = new JSONObject();
                        module.putOpt("description", description);
                        module.putOpt("type", "resources");
                        module.putOpt("uuid", UUID.randomUUID().toString());
                        module.putOpt("version", new JSONArray("[ 1, 0, 0 ]"));
                        newModules.put(module);
                    }

                    JSONObject newPackManifest = new JSONObject();
                    newPackManifest.putOpt("format_version", 1);
                    newPackManifest.putOpt("header", packHeader);
                    newPackManifest.putOpt("modules", newModules);

                    // Renaming first keeps a backup, for example "manifest.json" becomes
                    // "manifest.json_old", and the new content goes to the original path. A later
                    // call therefore reads the converted file, and the random uuid is fixed from
                    // then on.
                    packManifest.renameTo(new File(packManifest.getParent(), fileName + "_old"));
                    FileUtils.writeToFile(packManifestPath, newPackManifest.toString(), false);

                    if (packId != null) {
                        packIdentAndVer[0] = uuid;
                        // The returned version is the same parseVersion array text the header
                        // stores.
                        packIdentAndVer[1] = parseVersion(packVersion).toString();
                    }
                }
            }
        } catch (JSONException e) {
            // JSON errors give null, as a missing manifest does.
            e.printStackTrace();
            return null;
        }
        return packIdentAndVer;
    }

    /**
     * Splits on dots and keeps each part that parses as an integer, so "2.1.beta" gives [2,1].
     * When no part parses, as with "beta" or "", the result is [1,0,0].
     */
    public static JSONArray parseVersion(String version) {
        JSONArray packVersion = new JSONArray();
        String[] spl = version.split("\\.");
        for (String pv : spl) {
            try {
                packVersion.put(Integer.valueOf(pv));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (packVersion.length() <= 0) {
            packVersion.put(1);
            packVersion.put(0);
            packVersion.put(0);
        }

        return packVersion;
    }
}
