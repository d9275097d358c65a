/*
 * Reads the uuid and version from the manifest.json inside resource pack zips, and reads and
 * writes the list of packs recorded in a world's world_resource_packs.json. Each pack is passed
 * around as one string, the uuid and the version array text joined by a fixed separator:
 * readManifest builds it, saveRecords splits it and loadRecords rebuilds it, so all three must
 * agree on that separator. Manifest results are cached by zip file name and loaded records by
 * world directory name.
 */
package com.duowan.groundhog.mctools.cache;

import android.content.Context;

import com.selbezo.app.util.StorageUtil;
import com.selbezo.core.prefs.GameInstallUtil;
import com.selbezo.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourcePackCache {

    public Context context;
    public ZipFile zipFile;
    /**
     * Keyed by file name alone, so zips with the same name in different folders share an entry;
     * failed reads are not stored and are retried on each call.
     */
    public Map<String, String> manifestCache = new HashMap<>();
    /**
     * Filled by loadRecords, one list per world directory name.
     */
    public Map<String, List<String>> packRecords = new HashMap<>();

    public ResourcePackCache(Context context) {
        this.context = context;
    }

    public String getImportDir() {
        return StorageUtil.getDefaultStoragePath() + GameInstallUtil.getGameDataDir() + "/importResourcePacks/";
    }

    public String readManifest(File file) {
        String result = null;
        String cacheKey = file.getName();
        result = manifestCache.get(cacheKey);
        if (result != null) {
            return result;
        }
        try {
            zipFile = new ZipFile(file);
            if (zipFile == null) {
                return result;
            }
            ZipEntry entry = zipFile.getEntry("manifest.json");
            if (entry == null) {
                return result;
            }

            InputStream inputstream = zipFile.getInputStream(entry);

            //加载文本
            int size = inputstream.available();
            byte[] buffer = new byte[size];
            inputstream.read(buffer);
            String jsonString = new String(buffer);
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(jsonString);
                // A manifest without format_version, or without a header object, leaves result
                // null.
                if (jsonObject.has("format_version")) {
                    JSONObject headerObjet = jsonObject.optJSONObject("header");
                    if (headerObjet != null) {
                        String uuid = headerObjet.optString("uuid");
                        JSONArray version = headerObjet.optJSONArray("version");
                        if (uuid != null && version != null) {
                            // For a uuid "abc" and version [1,0,0] this yields
                            // "abc#@#!!#@#[1,0,0]".
                            result = uuid + "#@#!!#@#" + version.toString();
                            manifestCache.put(cacheKey, result);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }


    public void saveRecords(File levelDir, List<String> records) {
        // A missing file is created first and then overwritten with the full list.
        File resourceRecordsFile = new File(levelDir, "world_resource_packs.json");
        try {
            if (!resourceRecordsFile.exists()) {
                resourceRecordsFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        JSONArray jsonArray = new JSONArray();
        for (String record : records) {
            // items[0] is the uuid and items[1] the version array text, parsed back into a JSON
            // array; a record whose version text fails to parse is left out of the file.
            String[] items = record.split("#@#!!#@#");
            JSONObject dataObject = new JSONObject();

            try {
                dataObject.putOpt("pack_id", items[0]);
                JSONArray versionArray = new JSONArray(items[1]);
                dataObject.putOpt("version", versionArray);
                jsonArray.put(dataObject);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        FileUtils.writeToFile(resourceRecordsFile.getAbsoluteFile(), jsonArray.toString(), false);
    }

    public void deleteResourcePack(String fileId) {
        // Same folder as getImportDir, with the id used as the zip's base name.
        File packFile = new File(StorageUtil.getDefaultStoragePath(), GameInstallUtil.getGameDataDir() + "/importResourcePacks/" + fileId + ".zip");
        FileUtils.deleteRecursively(packFile);
    }


    public List<String> loadRecords(File mapDir) {
        File resourceRecordsFile = new File(mapDir, "world_resource_packs.json");
        List<String> records = new ArrayList<>();
        try {
            // A missing file is created empty and the world gets an empty list.
            if (!resourceRecordsFile.exists()) {
                resourceRecordsFile.createNewFile();
            } else {
                String content = FileUtils.readFileLines(resourceRecordsFile);
                try {
                    JSONArray dataArray = new JSONArray(content);
                    if (dataArray.length() > 0) {
                        for (int i = 0; i < dataArray.length(); i++) {
                            try {
                                JSONObject item = (JSONObject) dataArray.get(i);
                                String packId = item.getString("pack_id");
                                // The version array is read back as its text so each record
                                // matches the uuid-separator-version form built by readManifest.
                                String version = item.getString("version");
                                if (packId != null && version != null) {
                                    records.add(packId + "#@#!!#@#" + version);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Stored even when empty, replacing any earlier list for that world name.
        packRecords.put(mapDir.getName(), records);
        return records;
    }
}
