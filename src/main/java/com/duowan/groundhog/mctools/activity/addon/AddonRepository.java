/*
 * Installs add-on packs from zip archives into the game's shared behavior and resource pack
 * folders, records them through AddonItemDao, and links them into individual worlds.
 * installFromZip extracts the archive beside itself. importFolder then finds a behavior folder and
 * an optional resource folder, copies each into the shared directories, fills in a missing id or
 * version in their manifests, may write an encrypted key file, saves the item and deletes the
 * extracted copy. applyToWorld copies the installed folders into a world and edits its
 * world_behavior_packs.json and world_resource_packs.json; scanPacks and getWorldPacks read that
 * state back by matching manifest id and version against stored rows. Lookups by address or row id
 * return an item only while its behavior folder still exists on disk.
 */
package com.duowan.groundhog.mctools.activity.addon;

import android.content.Context;

import com.duowan.groundhog.mctools.MyApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selbezo.apiutil.MD5;
import com.selbezo.app.util.GamePaths;
import com.selbezo.model.persistence.AddonItem;
import com.selbezo.persistence.AddonItemDao;
import com.selbezo.persistence.McResourcesDao;
import com.selbezo.pesdk.archive.WorldItem;
import com.selbezo.pesdk.util.LauncherMiscUtil;
import com.selbezo.util.FileUtils;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ZipUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddonRepository implements AddonChecker {
    /**
     * Stored add-on rows; scanPacks looks pack folders up here by pack id and version, and
     * importFolder saves new items here.
     */
    protected AddonItemDao addonDao;
    /**
     * Used only by deletePacks, to remove rows by the ids of items whose getComeFrom() is 0.
     */
    private McResourcesDao itemDao;

    public AddonRepository(Context context) {
        addonDao = new AddonItemDao(context);
        itemDao = new McResourcesDao(context);
    }

    @Override
    public boolean installFromZip(AddonItem addonItem) {
        if (addonItem == null){
            return false;
        }
        String zipPath = addonItem.getZipPath();
        // The suffix check is case-sensitive, so "pack.ZIP" is refused.
        if (zipPath == null || !zipPath.endsWith(".zip")){
            return false;
        }
        File zipFile = new File(zipPath);
        if (!zipFile.exists() || zipFile.isDirectory()){
            return false;
        }

        // Example: "/sd/dl/pack.zip" gives "/sd/dl/pack". replace strips every ".zip" in the name,
        // so "a.zip.zip" becomes "a".
        String addonPath = zipFile.getParent()+File.separator + zipFile.getName().replace(".zip","");
        File  addonDir = new File(addonPath);

        try {
            // Entry names are decoded with the GBK charset; any extraction exception makes the
            // install return false.
            ZipUtils.extractZip(zipPath, addonPath,"GBK");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // The result is importFolder's: true only when a behavior pack was copied, had a readable
        // manifest and was saved.
        return importFolder(addonItem,  addonDir);
    }


    @Override
    public void applyToWorld(AddonItem addonItem, WorldItem world, boolean apply) {

        // The item must already be installed (have a behavior folder path) to be linked to a
        // world.
        if (addonItem == null || world == null || addonItem.getPath() == null ){
            return;
        }
        // Only applying copies folders; with apply false, the folders already copied into the
        // world stay and only the JSON lists change.
        if (apply == true){
            File behaviorFolderSrc = new File(addonItem.getPath());
            // 复制行为文件夹
            File behaviorFolderTarget = new File(getBehaviorDir(world), behaviorFolderSrc.getName());
            // An existing copy in the world is kept as it is, so applying a pack again never
            // refreshes its files there.
            if (!behaviorFolderTarget.exists()) {
                FileUtils.copyRecursively(behaviorFolderSrc, behaviorFolderTarget);
            }
            // 复制材质文件夹
            if (addonItem.getDependentTexturePath() != null){
                File retureFolderSrc = new File(addonItem.getDependentTexturePath());
                File retureFolderTarget = new File(getResourceDir(world), retureFolderSrc.getName());
                if (!retureFolderTarget.exists()) {
                    FileUtils.copyRecursively(retureFolderSrc, retureFolderTarget);
                }
            }
        }
        // Runs for both apply and remove, and it writes the world's pack list files.
        updateWorldPackLists(addonItem, world, apply);
    }


    @Override
    public Map<PackKey, AddonItem> getAllPacks(){
        return scanPacks(null);
    }
    /**
     * With a null world this scans the shared behavior directory; otherwise it scans that world's
     * behavior_packs folder.
     */
    public Map<PackKey, AddonItem> scanPacks(WorldItem world){
        String defaultBehaviorDir = getDefaultBehaviorDir();
        String fromDir = defaultBehaviorDir;
        if (world != null){
            fromDir = getBehaviorDir(world);
        }

        Map<PackKey, AddonItem> allPackItems = new HashMap<>();
        // 扫描行为包管理文件夹下一级目录(即所有已安装的行为包)
        File fromFolder = new File(fromDir);
        File[] files = fromFolder.listFiles();
        if (files == null || files.length <= 0) {
            return allPackItems;
        }
        for (File packFolder : files) {
            File manifestFile = new File(packFolder, "pack_manifest.json");
            File manifestMCFile = new File(packFolder, "pack_manifest.json-mc");
            // Either manifest file name qualifies a subfolder here, but readManifest reads the -mc
            // file first when both exist.
            if (!packFolder.isDirectory() || (!manifestFile.exists() && !manifestMCFile.exists())) {
                continue;
            }
            PackManifest manifest = readManifest(packFolder);
            if (manifest == null) {
                continue;
            }
            // Folders whose manifest id and version match no stored row are left out. Two folders
            // with the same key leave one map entry, the later one in listing order.
            AddonItem packItem = addonDao.findByPackIdAndVersion(manifest.getPackId(), manifest.getPacksVersion());
            if (packItem != null) {
                allPackItems.put(new PackKey(packItem.getAddonPackId(), packItem.getAddonPackVersion()), packItem);
            }

        }
        return allPackItems;
    }
    /**
     * Returns the packs that are both present in the world's behavior_packs folder and listed in
     * its world_behavior_packs.json.
     */
    public Map<PackKey, AddonItem> getWorldPacks(WorldItem world) {
        Map<PackKey, AddonItem> packItems = new HashMap<>();
        Map<PackKey, AddonItem> allPacks = scanPacks(world);
        if (allPacks == null || allPacks.size() <= 0) {
            return packItems;
        }

        // world.getFolder() must be non-null here, although scanPacks itself would fall back to
        // the shared directory.
        File worldBehaviorPacksJson = new File(world.getFolder().getAbsolutePath(), "world_behavior_packs.json");
        List<PackKey> worldBehaviorPacks = readPackKeys(worldBehaviorPacksJson);
        // Lookups depend on PackKey equality, so a listed key matches only if its id and version
        // strings equal those of the stored row.
        for (PackKey packKey : worldBehaviorPacks) {
            AddonItem addonItem = allPacks.get(packKey);
            if (addonItem != null) {
                packItems.put(packKey, addonItem);
            }
        }
        return packItems;
    }
    @Override
    public AddonItem getPackById(String address) {
        // The address must be non-null because it is trimmed. A row whose folder has been deleted
        // is treated as not installed.
        AddonItem addonItem = addonDao.findByAddress(address.trim());
        if (addonItem != null && addonItem.getPath() != null) {
            File validFile = new File(addonItem.getPath());
            if (validFile.exists() && validFile.isDirectory() ) {
                return addonItem;
            }
        }
        return null;
    }

    @Override
    public AddonItem getPackByRowId(Long rowId) {
        // Same existence check as getPackById, but the row is looked up by database id.
        AddonItem addonItem = addonDao.findById(rowId);
        if (addonItem != null && addonItem.getPath() != null) {
            File validFile = new File(addonItem.getPath());
            if (validFile.exists() && validFile.isDirectory() ) {
                return addonItem;
            }
        }
        return null;
    }

    @Override
    public boolean isPackInWorld(AddonItem packItem, WorldItem world) {
        if (packItem == null || world == null) {
            return false;
        }
        Map<PackKey, AddonItem> worldPacks = getWorldPacks(world);
        // Rescans the world's folders and re-reads its JSON list on every call.
        return worldPacks.containsKey(new PackKey(packItem.getAddonPackId(), packItem.getAddonPackVersion()));
    }

    @Override
    public void deletePacks(List<AddonItem> packItems){
        if (packItems == null || packItems.size() <= 0){
            return;
        }
        List<Long> rowIds = new ArrayList();
        for (AddonItem item : packItems){
            // The zip is kept when getComeFrom() is 1; for every other value it is deleted.
            if (item.getZipPath() != null && item.getComeFrom() != 1){
                FileUtils.deleteRecursively(new File(item.getZipPath()));
            }
            if (item.getDependentTexturePath() != null){
                FileUtils.deleteRecursively(new File(item.getDependentTexturePath()));
            }
            if (item.getPath() != null){
                FileUtils.deleteRecursively(new File(item.getPath()));
            }
            // Only items with getComeFrom() 0 also lose their row in itemDao.
            if (item.getComeFrom() == 0){
                //只删除下载的原始mc数据
                rowIds.add(item.getId());
            }
        }
        // Every given item is removed from addonDao, whatever its getComeFrom() value.
        addonDao.deleteAll(packItems);
        itemDao.deleteByIds((Collection) rowIds);
    }
   // 获取行为包总目录
    public String getDefaultBehaviorDir() {
        return getBehaviorDir(null);
    }
    /**
     * Example: a world at "/w/World1" gives "/w/World1/behavior_packs"; a null world, or one
     * without a folder, gives the shared GamePaths directory.
     */
    public String getBehaviorDir(WorldItem world){
        if (world != null && world.getFolder() != null) {
            return world.getFolder().getAbsolutePath() + File.separator + "behavior_packs";
        }
        return GamePaths.behaviorPacksDir;
    }
    // 获取材质包总目录
    public String getDefaultResourceDir() {
        return getResourceDir(null);
    }
    /**
     * Same rule as getBehaviorDir, giving "<world>/resource_packs" or the shared resource
     * directory.
     */
    public String getResourceDir(WorldItem world){
        if (world != null && world.getFolder() != null) {
            return world.getFolder().getAbsolutePath() + File.separator + "resource_packs";
        }
        return GamePaths.resourcePacksDir;
    }

    private boolean importFolder(AddonItem addonItem, File addonFolder)  {

        File[] files = addonFolder.listFiles();

        // listFiles is null for a missing path or a non-directory; on this early return the
        // extracted folder is not deleted.
        if (files == null || !addonFolder.exists() || !addonFolder.isDirectory() || files.length < 1) {
            return false;
        }

        File behaviorFolderSrc = null;
        File retureFolderSrc = null;
        File retureFolderTarget = null;

        // A root that holds pack_manifest.json and entities is used as the behavior pack itself,
        // and no resource pack is searched for.
        if (!isBehaviorPackFolder(addonFolder)) {
            // 如果根目录本身不是行为包
            for (File file : files) {
                // Plain files and the "__MACOSX" folder that macOS archivers add are skipped.
                if (!file.isDirectory()|| file.getName().equals("__MACOSX")) {
                    continue;
                }
                //分别取行为文件夹、材质文件夹
                if (isBehaviorPackFolder(file)) {
                    behaviorFolderSrc = file;
                }
                if (isResourcePackFolder(file)) {
                    retureFolderSrc = file;
                }
            }
        } else {
            behaviorFolderSrc = addonFolder;
        }

        // The resource pack is imported first so that its copy can be removed if the behavior pack
        // turns out to be unusable.
        if (retureFolderSrc != null){
            // 导入材质包的资源文件夹
            retureFolderTarget = resetFile(getDefaultResourceDir(), retureFolderSrc.getName());
            FileUtils.copyRecursively(retureFolderSrc, retureFolderTarget);
            // 读取材质包的描述信息
            String manifestJson = readManifestText(retureFolderTarget);
            PackManifest manifest = readManifest(retureFolderTarget);
            addonItem.setDependentTexturePath(retureFolderTarget.getAbsolutePath());
            if (manifest != null){
                boolean toUpdateManifest = false;
                if (manifest.getPackId() == null){
                    toUpdateManifest = true;
                    // Fallbacks: the folder name becomes the id and "0.1" the version, and the
                    // manifest files are rewritten so later scans find the same key.
                    manifest.setPackId(retureFolderTarget.getName());
                }
                if (manifest.getPacksVersion() == null){
                    toUpdateManifest = true;
                    manifest.setPacksVersion("0.1");
                }
                addonItem.setDependentTexturePackId(manifest.getPackId());
                addonItem.setDependentPackVersion(manifest.getPacksVersion());
                if(toUpdateManifest){
                    // 如果无效则重写此描述文件
                    File behaviorManifestFile = new File(retureFolderTarget, "pack_manifest.json");
                    File behaviorManifestMCFile = new File(retureFolderTarget, "pack_manifest.json-mc");
                    if(behaviorManifestFile.exists()){
                        writeManifest(manifest, manifestJson, behaviorManifestFile);
                    }
                    if(behaviorManifestMCFile.exists()){
                        writeManifest(manifest, manifestJson, behaviorManifestMCFile);
                    }
                }

                // 生成材质包的加密密钥
                if (addonItem.getEncryptType() == 2){
                    writeUserKey(retureFolderTarget);
                }
            }else{
                // An unreadable resource manifest drops the resource copy and cancels the behavior
                // import, so this method returns false. The texture path already set on the item
                // is not saved.
                FileUtils.deleteRecursively(retureFolderTarget);
                behaviorFolderSrc = null;
            }
        }

        if (behaviorFolderSrc != null){
            // 导入行为包的资源文件夹
            File behaviorFolderTarget = resetFile(getDefaultBehaviorDir(), behaviorFolderSrc.getName());
            FileUtils.copyRecursively(behaviorFolderSrc, behaviorFolderTarget);
            // 读取行为包的描述信息并进行注册
            String manifestJson = readManifestText(behaviorFolderTarget);
            PackManifest manifest = readManifest(behaviorFolderTarget);
            // The path is set before parsing, so getPackById and getPackByRowId can find this
            // folder once the item is saved.
            addonItem.setPath(behaviorFolderTarget.getAbsolutePath());
            if (manifest != null){
                boolean toUpdateManifest = false;
                if (manifest.getPackId() == null){
                    toUpdateManifest = true;
                    manifest.setPackId(behaviorFolderSrc.getName());
                }
                if (manifest.getPacksVersion() == null){
                    toUpdateManifest = true;
                    manifest.setPacksVersion("0.1");
                }
                addonItem.setAddonPackId(manifest.getPackId());
                addonItem.setAddonPackVersion(manifest.getPacksVersion());
                if(toUpdateManifest){
                    File behaviorManifestFile = new File(behaviorFolderTarget, "pack_manifest.json");
                    File behaviorManifestMCFile = new File(behaviorFolderTarget, "pack_manifest.json-mc");
                    // pack_manifest.json is always rewritten, and the -mc variant is rewritten too
                    // when present, so later scans see the same key.
                    writeManifest(manifest, manifestJson,behaviorManifestFile);
                    if(behaviorManifestMCFile.exists()){
                        writeManifest(manifest, manifestJson, behaviorManifestMCFile);
                    }
                }
                // 生成行为包的加密密钥
                if (addonItem.getEncryptType() == 2){
                    writeUserKey(behaviorFolderTarget);
                }
                // 包注册
                addonDao.save(addonItem);
            } else {
                //无描述信息，删除复制后的包
                FileUtils.deleteRecursively(behaviorFolderTarget);
                if (retureFolderTarget != null){
                    FileUtils.deleteRecursively(retureFolderTarget);
                }
                behaviorFolderSrc = null;
            }
        }
        // 删除解压后的临时包
        FileUtils.deleteRecursively(addonFolder);
        return behaviorFolderSrc != null;
    }

    @Override
    public void writeUserKey(File packFolder){
        FileOutputStream fo = null;
        try {
            Map<String, Object> userKeyMap = new HashMap<>();
            // The key file is always created; .blur only adds its MD5 to the content when it
            // exists as a file.
            File userKeyFile = new File(packFolder, ".user.key");
            File blurFile = new File(packFolder, ".blur");
            // Marked for deletion when the VM exits normally; createNewFile does nothing if the
            // file exists, and the stream below truncates it.
            userKeyFile.deleteOnExit(); // 退出删除此文件
            userKeyFile.createNewFile();

            // The JSON holds the signed-in user's id, the optional blurMd5 and an empty name. It
            // is encrypted with LauncherMiscUtil before being written.
            userKeyMap.put("userId", String.valueOf(MyApplication.getInstance().getSsoUserId()));
            if(blurFile.exists() && blurFile.isFile()){
                MD5 md5 = new MD5();
                String blurMd5 = md5.getMD5(blurFile);
                userKeyMap.put("blurMd5", blurMd5);
            }
            userKeyMap.put("name", "");

            Gson gson = new Gson();
            String value = gson.toJson(userKeyMap);
            byte[] bytes = value.getBytes();
            byte[] encrypt = LauncherMiscUtil.encryptFileData(bytes);
            fo = new FileOutputStream(userKeyFile);
            fo.write(encrypt);
            userKeyMap.clear();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fo != null){
                try {
                    fo.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean isBehaviorPackFolder(File folder) {
        // folder.list() is null for a non-directory, and Arrays.asList then throws, so callers
        // must pass directories. Only the exact name pack_manifest.json counts here, not the -mc
        // variant.
        List fileList = Arrays.asList(folder.list());
        return fileList.contains("pack_manifest.json") && fileList.contains("entities");
    }

    public boolean isResourcePackFolder(File folder) {
        // Same rule as isBehaviorPackFolder, but it needs a textures entry instead of entities.
        List fileList = Arrays.asList(folder.list());
        return fileList.contains("pack_manifest.json") && fileList.contains("textures");
    }

    public PackManifest readManifest(File packFolder) {
        File  behaviorManifestFile = new File(packFolder, "pack_manifest.json");
        File  behaviorManifestMCFile = new File(packFolder, "pack_manifest.json-mc");
        String manifestJson = null;
        // The -mc manifest takes precedence over pack_manifest.json, matching readManifestText.
        if(behaviorManifestMCFile.exists() && behaviorManifestMCFile.isFile()){
            manifestJson = readFileText(behaviorManifestMCFile);
        } else if(behaviorManifestFile.exists() && behaviorManifestFile.isFile()){
            manifestJson = readFileText(behaviorManifestFile);
        } else {
            return null;
        }

        // readFileText returns null on read errors, which gives a null manifest.
        if (manifestJson != null) {
            try {
                JSONObject manifestObject = new JSONObject(manifestJson);
                JSONObject header = manifestObject.optJSONObject("header");
                if (header != null){
                    Gson gson = new Gson();
                    // Only the header object is mapped onto PackManifest. A missing header or
                    // invalid JSON gives null.
                    return gson.fromJson(header.toString(), new TypeToken<PackManifest>() {}.getType());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    private String readManifestText(File packFolder) {
        File  manifestFile = new File(packFolder, "pack_manifest.json");
        File  manifestMCFile = new File(packFolder, "pack_manifest.json-mc");
        String manifestJson = null;
        // Same file order as readManifest, but the raw text is returned without parsing, or null
        // if neither file exists.
        if(manifestMCFile.exists() && manifestMCFile.isFile()){
            manifestJson = readFileText(manifestMCFile);
        } else if(manifestFile.exists() && manifestFile.isFile()){
            manifestJson = readFileText(manifestFile);
        }
        return manifestJson;
    }

    private void writeManifest(PackManifest manifest, String manifestJson, File sourceFile) {
        FileOutputStream fw = null;

        try {
            // A missing file is created empty. When no text was passed, that empty file is parsed,
            // JSONObject rejects it, and nothing is written.
            if(!sourceFile.exists()){
                sourceFile.createNewFile();
            }
            if(StringUtil.isEmpty(manifestJson)){
                manifestJson = readFileText(sourceFile);// 读取文件数据
            }

            JSONObject manifestObject = new JSONObject(manifestJson);
            JSONObject header = manifestObject.optJSONObject("header");// 读取“header”数据
            // A missing header is not created. put with a null value removes the "header" key in
            // org.json.
            if ( header != null){
                header.put("pack_id", manifest.getPackId());// 更新包ID
                header.put("packs_version", manifest.getPacksVersion());// 更新包版本号
            }
            manifestObject.put("header", header);// 修改“header”数据
            String str = manifestObject.toString();
            // getBytes uses the platform default charset, while readFileText decodes as UTF-8.
            byte[] data = str.getBytes();
            // false truncates the file, so the manifest is replaced rather than appended.
            fw = new FileOutputStream(sourceFile, false);
            fw.write(data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fw != null){
                try {
                    fw.flush();
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    protected  String readFileText(File file) {
        BufferedInputStream bis = null;
        try {
            // The buffer is sized from file.length() and the bytes are decoded as UTF-8. Any IO
            // failure returns null.
            byte[] buffer = new byte[(int) file.length()];// 创建合适文件大小的数组
            bis = new BufferedInputStream(new FileInputStream(file));
            bis.read(buffer, 0, (int) file.length());
            return new String(buffer, "UTF-8");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bis != null){
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    protected void updateWorldPackLists(AddonItem addonItem, WorldItem world, boolean toAdd){
        // 更新../your_world/world_behavior_packs.json 文件
        File worldBehaviorPacksJson = new File(world.getFolder(), "world_behavior_packs.json");
        List<PackKey> worldBehaviorPacks = readPackKeys(worldBehaviorPacksJson);

        File worldResourcePacksJson = new File(world.getFolder(), "world_resource_packs.json");
        List<PackKey> worldResourcePacks = readPackKeys(worldResourcePacksJson);

        PackKey packItem = new PackKey(addonItem.getAddonPackId(), addonItem.getAddonPackVersion());
        // The texture key is only added together with a new behavior entry; if the behavior key is
        // already listed, the resource list is left unchanged.
        if (toAdd && !worldBehaviorPacks.contains(packItem)) {
            worldBehaviorPacks.add(packItem);
            writePackKeys(worldBehaviorPacksJson, worldBehaviorPacks);

            // Example: behavior ("b1","1.0") with texture ("r1","0.1") appends both keys, and each
            // list file is rewritten only if it changed.
            if (addonItem.getDependentTexturePackId() != null && addonItem.getDependentPackVersion() != null){
                PackKey textureItem = new PackKey(addonItem.getDependentTexturePackId(), addonItem.getDependentPackVersion());
                if (!worldResourcePacks.contains(textureItem)) {
                    worldResourcePacks.add(textureItem);
                    writePackKeys(worldResourcePacksJson, worldResourcePacks);
                }
            }
        }
        // Removal mirrors adding: the texture key goes only when the behavior key was present.
        if (!toAdd && worldBehaviorPacks.contains(packItem)) {
            worldBehaviorPacks.remove(packItem);
            writePackKeys(worldBehaviorPacksJson, worldBehaviorPacks);

            // Items without a dependent texture stop after the behavior list has been updated.
            if (addonItem.getDependentTexturePackId() == null || addonItem.getDependentPackVersion() == null) {
                return;
            }
            PackKey textureItem = new PackKey(addonItem.getDependentTexturePackId(), addonItem.getDependentPackVersion());
            if (worldResourcePacks.contains(textureItem)) {
                worldResourcePacks.remove(textureItem);
                writePackKeys(worldResourcePacksJson, worldResourcePacks);
            }
        }
    }
    private List<PackKey> readPackKeys(File sourceFile) {
        List<PackKey> packKeys = new ArrayList<>();
        if (sourceFile.exists()) {
            String packsJson = readFileText(sourceFile);
            if (packsJson != null) {
                try {
                    JSONArray packs = new JSONArray(packsJson);
                    for (int i = 0; i < packs.length(); i++) {
                        JSONObject pack = packs.getJSONObject(i);
                        // optString gives "" for a missing field. A non-object entry throws and
                        // ends the loop, keeping the keys read before it.
                        packKeys.add(new PackKey(pack.optString("pack_id"), pack.optString("version")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return packKeys;
    }
    /**
     * Overwrites the file with Gson's serialization of the keys, as UTF-8.
     */
    protected void writePackKeys(File sourceFile, List<PackKey> packs) {
        FileOutputStream fw = null;
        OutputStreamWriter osw = null;
        try{
            fw = new FileOutputStream(sourceFile);
            osw = new OutputStreamWriter(fw,
                    "UTF-8");
            Gson gson = new Gson();
            osw.write(gson.toJson(packs));
        } catch (IOException e) {
            e.printStackTrace();
        } finally{
            if(osw != null){
                try {
                    osw.flush();
                    osw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(fw != null){
                try {
                    fw.flush();
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Only clears the path; the folder is recreated by the copy that follows.
     */
    private File resetFile(String folderPath, String fileName) {
        File file = new File(folderPath, fileName);
        if (file.exists()) {
            FileUtils.deleteRecursively(file);
        }
        return file;
    }

    /**
     * 判断文件夹里是否有有效的资源包
     * 有效是资源包含有
     * 1. pack_manifest.json 或者 manifest.json
     * 2. packId packsVersion
     */
    @Override
    public boolean hasValidPack(File packFolder) {
        // Only the subfolders one level below packFolder are checked, not packFolder itself.
        if (packFolder == null || !packFolder.exists()) {
            return false;
        }

        File[] subFiles = packFolder.listFiles();
        if (subFiles == null || subFiles.length <= 0) {
            return false;
        }
        for (File subFile : subFiles) {
            File  behaviorManifestFile = new File(subFile, "pack_manifest.json");
            // Unlike scanPacks, this also accepts manifest.json and ignores the -mc variant.
            File  manifestFile = new File(subFile, "manifest.json");
            if (!subFile.isDirectory() || (!behaviorManifestFile.exists() && !manifestFile.exists())) {
                continue;
            }

            PackManifest manifest = readAnyManifest(subFile);
            if (manifest != null) {
                // Empty strings are rejected, so the "" defaults from parseManifest never count.
                // The first qualifying subfolder returns true.
                if (StringUtil.isEmpty(manifest.getPackId())) {
                    continue;
                }
                if (StringUtil.isEmpty(manifest.getPacksVersion())) {
                    continue;
                }
                return true;
            }
        }
        return false;
    }
    private PackManifest readAnyManifest(File packFolder) {
        File  behaviorManifestFile = new File(packFolder, "pack_manifest.json");
        File  manifestFile = new File(packFolder, "manifest.json");
        String manifestJson = null;
        // manifest.json takes precedence over pack_manifest.json here.
        if (manifestFile.exists() && manifestFile.isFile()) {
            manifestJson = readFileText(manifestFile);
        } else if (behaviorManifestFile.exists() && behaviorManifestFile.isFile()) {
            manifestJson = readFileText(behaviorManifestFile);
        } else {
            return null;
        }

        if (manifestJson != null) {
            return parseManifest(manifestJson);
        }
        return null;
    }
    private PackManifest parseManifest(String rawManifest) {
        try {
            JSONObject rawManifestJson = new JSONObject(rawManifest);
            PackManifest manifest;

            // 2 版本数据
            if (rawManifestJson.has("format_version")) {
                JSONObject headerJson = rawManifestJson.optJSONObject("header");
                if (headerJson != null) {
                    // optString returns "" rather than null when uuid is missing, so an empty id
                    // can pass this check and is left for hasValidPack to reject.
                    String uuid = headerJson.optString("uuid");
                    JSONArray version = headerJson.optJSONArray("version");

                    if (uuid != null && version != null) {
                        manifest = new PackManifest();
                        manifest.setPackId(uuid);
                        manifest.setPacksVersion(version.toString());
                        return manifest;
                    }
                }
                // With format_version present but no usable header, the older fields are not
                // tried.
                return null;
            }

            // 1版本数据
            JSONObject headerJson = rawManifestJson.optJSONObject("header");
            if (headerJson != null) {
                // The older layout uses header.pack_id and header.packs_version, each defaulting
                // to "".
                String packId = headerJson.optString("pack_id", "");
                String packsVersion = headerJson.optString("packs_version", "");
                manifest = new PackManifest();
                manifest.setPackId(packId);
                manifest.setPacksVersion(packsVersion);
                return manifest;
            }

            // 一版都不是
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
