/*
 * Manages addon packs on disk for a world. applyToWorld can copy a pack's behavior folder, and its
 * dependent texture folder, into the world's behavior and resource dirs, then records the choice
 * through updateWorldPackLists. scanPacks lists the folders of a behavior dir (the default one or
 * a world's) and reads each manifest with readManifest. It keeps only packs that addonDao already
 * knows by pack id and version, keyed by PackKey. readManifest looks for three manifest names in a
 * fixed order, and a header without format_version is converted by parseManifest into a new
 * manifest.json written next to it.
 */
package com.duowan.groundhog.mctools.activity.addon;

import android.content.Context;

import com.selbezo.model.persistence.AddonItem;
import com.selbezo.pesdk.archive.WorldItem;
import com.selbezo.util.FileUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Addon包管理器
 */

public class AddonPackManager extends AddonRepository {

    public AddonPackManager(Context context) {
        super(context);
    }

    /**
     * 填充资源包
     *
     * @param addon     资源包Entity
     * @param worldItem 存档对象
     * @param isolated  是否隔离，如若隔离，则将资源包从库中拷贝至存档当中
     */
    @Override
    public void applyToWorld(AddonItem addon, WorldItem worldItem, boolean isolated) {
        // A missing addon, world or source path makes the call a no-op, so nothing is copied and
        // the world's pack lists are not touched.
        if (addon == null || worldItem == null || addon.getPath() == null) {
            return;
        }
        //存档专属
        if (isolated) {
            // The copy keeps the source folder's name, so applying the same pack twice targets the
            // same folder inside the world.
            File srcFile = new File(addon.getPath());
            //拷贝行为（数据）基础包
            FileUtils.copyRecursively(srcFile, new File(getBehaviorDir(worldItem), srcFile.getName()));
            //拷贝资源（材质）基础包
            if (addon.getDependentTexturePath() != null) {
                // The texture pack is optional: when the addon records no dependent texture path,
                // only the behavior folder is copied.
                srcFile = new File(addon.getDependentTexturePath());
                FileUtils.copyRecursively(srcFile, new File(getResourceDir(worldItem), srcFile.getName()));
            }
        }
        //更新存档选用的包版本列表
        updateWorldPackLists(addon, worldItem, isolated);
    }

    @Override
    public Map<PackKey, AddonItem> getAllPacks() {
        // A null world makes scanPacks read the default behavior dir instead of a world's dir.
        return scanPacks(null);
    }

    /**
     * 判断是否为行为包文件夹
     */
    @Override
    public boolean isBehaviorPackFolder(File file) {
        // Either manifest name is accepted, but the folder must also hold an "entities" entry;
        // e.g. a folder with manifest.json and textures but no entities is not a behavior pack.
        List<String> values = Arrays.asList(file.list());
        if ((values.contains("pack_manifest.json") || values.contains("manifest.json")) && values.contains("entities")) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否为材质包文件夹
     */
    @Override
    public boolean isResourcePackFolder(File file) {
        // Same manifest rule as isBehaviorPackFolder, but "textures" is the required entry, so a
        // folder holding both entities and textures passes both checks.
        List<String> values = Arrays.asList(file.list());
        if ((values.contains("pack_manifest.json") || values.contains("manifest.json")) && values.contains("textures")) {
            return true;
        }
        return false;
    }

    /**
     * 选用包保存为json文件
     */
    @Override
    protected void writePackKeys(File listFile, List<PackKey> packKeyList) {
        // A null list writes nothing and leaves any existing file as it was; an empty list writes
        // "[]".
        if (packKeyList == null) {
            return;
        }
        JSONArray packKeyArray = new JSONArray();
        for (PackKey packKey : packKeyList) {
            JSONObject obj = new JSONObject();
            try {
                obj.putOpt("pack_id", packKey.packId);
                // Each key becomes {"pack_id": ..., "version": [...]}. If building the version
                // array throws JSONException, that key is logged and left out, and the remaining
                // keys are still written.
                obj.putOpt("version", new JSONArray(packKey.version));
                packKeyArray.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The whole array is written at once and replaces any earlier content of listFile.
        writeText(listFile, packKeyArray.toString());
    }

    /**
     * 扫描指定存档的包
     *
     * @param worldItem if null, scan addons in the default dir
     */
    @Override
    public Map<PackKey, AddonItem> scanPacks(WorldItem worldItem) {
        String scanDir = getDefaultBehaviorDir();
        if (worldItem != null) {
            scanDir = getBehaviorDir(worldItem);
        }
        Map<PackKey, AddonItem> addons = new HashMap<>();
        File file = new File(scanDir);
        // listFiles gives null when the dir is missing or unreadable, and that case returns an
        // empty map.
        File[] files = file.listFiles();
        if (files != null && files.length > 0) {
            for (File packFile : files) {
                File packJsonFile = new File(packFile, "pack_manifest.json");
                File jsonFile = new File(packFile, "manifest.json");
                File packMCJsonFile = new File(packFile, "pack_manifest.json-mc");
                // Any of the three manifest names qualifies, matching the names readManifest looks
                // for; the entities/textures check of the folder tests is not applied here.
                if (packFile.isDirectory() && (jsonFile.exists() || packJsonFile.exists() || packMCJsonFile.exists())) {
                    // Scanning can rewrite files on disk, because readManifest converts legacy
                    // manifests as it reads them.
                    PackManifest packManifest = readManifest(packFile);
                    if (packManifest != null) {
                        // Only folders whose manifest id and version match a row in addonDao are
                        // returned; folders with no matching row are skipped.
                        AddonItem addonItem = addonDao.findByPackIdAndVersion(packManifest.getPackId(), packManifest.getPacksVersion());
                        if (addonItem != null) {
                            // The key is built from the stored item's id and version, not from the
                            // manifest object.
                            addons.put(new PackKey(addonItem.getAddonPackId(), addonItem.getAddonPackVersion()), addonItem);
                        }
                    }
                }
            }
        }
        return addons;
    }

    @Override
    public PackManifest readManifest(File packFolder) {
        String jsonText = null;
        File manifestJsonFile = new File(packFolder, "manifest.json");
        File packJsonFile = new File(packFolder, "pack_manifest.json");
        File packMCJsonFile = new File(packFolder, "pack_manifest.json-mc");
        // legacy is set only when pack_manifest.json is the file actually read.
        boolean legacy = false;
        // Lookup order is manifest.json, then pack_manifest.json-mc, then pack_manifest.json, so a
        // converted manifest.json wins on later reads.
        if (manifestJsonFile.exists() && manifestJsonFile.isFile()) {
            jsonText = readFileText(manifestJsonFile);
        } else if (packMCJsonFile.exists() && packMCJsonFile.isFile()) {
            jsonText = readFileText(packMCJsonFile);
        } else if (packJsonFile.exists() && packJsonFile.isFile()) {
            jsonText = readFileText(packJsonFile);
            legacy = true;
        }
        if (jsonText != null) {
            // manifest.json is passed even when the text came from another file, because
            // parseManifest writes converted output there and takes the default pack name from its
            // parent folder.
            PackManifest packManifest = parseManifest(manifestJsonFile, jsonText);
            //旧格式文件改名保留，转换后的内容写入manifest.json
            if (legacy && manifestJsonFile.exists()) {
                // The legacy file is renamed with an "_old" suffix only once manifest.json exists,
                // i.e. after the converted manifest was written.
                packJsonFile.renameTo(new File(packJsonFile.getParent(),packJsonFile.getName()+"_old"));
            }
            return packManifest;
        }
        return null;
    }

    private PackManifest parseManifest(File manifestJsonFile, String jsonText) {
        // Null input gives a null manifest without reading or writing anything.
        if (manifestJsonFile == null || jsonText == null) {
            return null;
        }
        PackManifest packManifest = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonText);
            // The mere presence of format_version selects the new format; its value is not
            // checked.
            if (jsonObject.has("format_version")) {
                //新版本Manifest
                JSONObject headerObject = jsonObject.optJSONObject("header");
                if (headerObject != null) {
                    String uuid = headerObject.optString("uuid");
                    JSONArray versionJsonArray = headerObject.optJSONArray("version");
                    if (uuid != null && versionJsonArray != null) {
                        packManifest = new PackManifest();
                        packManifest.setPackId(uuid);
                        // The version is kept as JSON array text, e.g. "[1,0,0]".
                        packManifest.setPacksVersion(versionJsonArray.toString());
                    }
                }
            } else {
                //旧版本pack_manifest
                String packFolderName = manifestJsonFile.getParentFile().getName();
                JSONObject headerObject = jsonObject.optJSONObject("header");
                if (headerObject != null) {
                    String name = headerObject.optString("name", packFolderName);
                    // A fresh random UUID is generated on every conversion, so the pack id is new
                    // each time a legacy manifest is converted.
                    String uuid = UUID.randomUUID().toString();
                    String description = headerObject.optString("description", "");
                    // A missing packs_version becomes "0.0.1", which parseVersion turns into
                    // [0,0,1].
                    String packsVersion = headerObject.optString("packs_version", "0.0.1");
                    JSONObject headerData = new JSONObject();
                    headerData.putOpt("description", description);
                    headerData.putOpt("name", name);
                    headerData.putOpt("uuid", uuid);
                    headerData.putOpt("version", parseVersion(packsVersion));
                    JSONArray modulesArray = headerObject.optJSONArray("modules");
                    JSONArray moduleData = new JSONArray();
                    if (modulesArray != null) {
                        for (int i = 0; i < modulesArray.length(); i++) {
                            // Module objects are edited in place, and each gets a new uuid and a
                            // version array. A non-object entry throws, which ends the conversion
                            // in the outer catch with a null result.
                            JSONObject object = modulesArray.getJSONObject(i);
                            object.put("uuid", UUID.randomUUID().toString());
                            object.put("version", parseVersion(object.optString("version", "0.0.1")));
                            moduleData.put(object);
                        }
                    } else {
                        //创建一个新的module
                        JSONObject moduleObject = new JSONObject();
                        moduleObject.putOpt("description", description);
                        // The module type comes only from the manifest's path: "data" when it
                        // contains "behavior", otherwise "resources".
                        if(readManifestText(manifestJsonFile)) {
                            moduleObject.putOpt("type", "data");
                        } else {
                            moduleObject.putOpt("type", "resources");
                        }
                        moduleObject.putOpt("uuid", UUID.randomUUID().toString());
                        moduleObject.putOpt("version", new JSONArray("[ 1, 0, 0 ]"));
                        moduleData.put(moduleObject);
                    }
                    JSONObject manifestData = new JSONObject();
                    // format_version 1 marks the written file as new format, so the next parse
                    // takes the first branch.
                    manifestData.putOpt("format_version", 1);
                    manifestData.putOpt("header", headerData);
                    manifestData.putOpt("modules", moduleData);

                    // Only the presence of "dependencies" is checked. Its content is replaced by
                    // one dependency on this pack's own new uuid and version.
                    if(headerObject.has("dependencies")){
                        JSONArray dependencies = new JSONArray();
                        JSONObject dependency = new JSONObject();
                        dependency.put("uuid", uuid);
                        dependency.put("version",parseVersion(packsVersion));
                        dependencies.put(dependency);
                        manifestData.putOpt("dependencies",dependencies);
                    }
                    // writeText logs IO failures instead of throwing, so a manifest is still
                    // returned even if the file was not written.
                    writeText(manifestJsonFile, manifestData.toString());
                    packManifest = new PackManifest();
                    packManifest.setPackId(uuid);
                    // The version text is the JSON array form, e.g. "[0,0,1]" for packs_version
                    // "0.0.1".
                    packManifest.setPacksVersion(headerData.opt("version").toString());
                }
            }
        } catch (Exception ex) {
            // Any error before writeText leaves manifest.json untouched and returns null.
            ex.printStackTrace();
        }
        return packManifest;
    }

    //根据文件路径判断是否为数据包
    private boolean readManifestText(File manifestJsonFile) {
        // This is a case-sensitive substring test on the whole absolute path; e.g.
        // ".../behavior_packs/x/manifest.json" counts as data, and a path with only "Behavior"
        // does not.
        if(manifestJsonFile.getAbsolutePath().contains("behavior")) {
            return true;
        }
        return false;
    }

    /**
     * Replaces the file's content. IOException is only logged, so callers cannot tell that a write
     * failed.
     */
    protected void writeText(File file, String text) {
        FileWriter fw = null;
        try {
            fw = new FileWriter(file);
            fw.write(text);
            fw.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // close runs after both the success and the failure path of the write.
        if (fw != null) {
            try {
                fw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 解析manifest.json文件里的版本号
     *
     * @param VersionStr eg,1.0.0
     * @return 三位版本号数组，格式不符时为[1,0,0]
     */
    private JSONArray parseVersion(String VersionStr) {
        JSONArray jsonArray = new JSONArray();
        // Splits on a literal dot and drops non-numeric parts; e.g. "1.2.3" gives [1,2,3], and
        // "1.x.3.4" keeps 1, 3 and 4 and so gives [1,3,4].
        for (String str : VersionStr.split("\\.")) {
            try {
                jsonArray.put(Integer.valueOf(str));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // Any count other than three falls back to [1,0,0]; e.g. "1.2" gives [1,0,0].
        if (jsonArray.length() != 3) {
            jsonArray = new JSONArray();
            jsonArray.put(1);
            jsonArray.put(0);
            jsonArray.put(0);
        }
        return jsonArray;
    }
}
