/*
 * Tracks which resource packs the installed game should load, and hands their storage to a
 * ResourcePackStore picked by the installed game version. init builds that store, scans the
 * unpacked pack folders into an identifier-to-path map and loads the saved active list into
 * packNames. Other methods turn a pack path or zip name into an identifier through
 * getPackIdentifier, memoised in nameCache, then read or change packNames and write it back
 * through saveResourcePacks. An enabled flag kept in preferences goes with the list. Static
 * helpers delete pack folders and database records, partly on a background executor.
 */
package com.duowan.groundhog.mctools.activity.texture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import com.duowan.groundhog.mctools.activity.dialog.DialogHelper;
import com.duowan.groundhog.mctools.activity.myresource.MyResourceActivity;
import com.selbezo.app.util.AppUtil;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.core.prefs.AppPreferences;
import com.selbezo.core.prefs.GameInstallUtil;
import com.selbezo.core.prefs.ToolUtils;
import com.selbezo.core.texture.TexturePackManager;
import com.selbezo.model.entity.McServerVersion;
import com.selbezo.model.entity.McVersion;
import com.selbezo.model.entity.ResourceDetailEntity;
import com.selbezo.model.enums.InstallGameTypeEnums;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.model.persistence.LocalTexture;
import com.selbezo.model.persistence.McReadResources;
import com.selbezo.model.persistence.McResources;
import com.selbezo.persistence.LocalTextureDao;
import com.selbezo.persistence.McReadResourcesDao;
import com.selbezo.persistence.McResourcesDao;
import com.selbezo.pesdk.util.McInstallInfoUtil;
import com.selbezo.util.ArgsCallback;
import com.selbezo.util.FileUtils;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;
import com.selbezo.util.ZipUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Facade that routes resource pack handling to a version-specific ResourcePackStore.
 */
public class TextureManager implements ResourcePackStore {

    /**
     * Singleton built with the first Activity passed to getInstance; later calls return it
     * unchanged and ignore their argument.
     */
    private static TextureManager instance;
    /**
     * skins
     */
    private String skinNames;

    /**
     * Absolute path of the texture directory, captured once in init.
     */
    public String texturesPath;

    /**
     * In-memory copy of the "zz_texture_pack_enable" preference; enable and disable write both so
     * they stay in step.
     */
    private boolean enabled = false;

    /**
     * Identifiers of the active packs in saved order; index 0 is the front. init replaces a null
     * result with an empty CopyOnWriteArrayList.
     */
    private List<String> packNames;

    /**
     * Results of applyPack: nothing to apply, pack file present locally, or pack already active.
     */
    public static final Integer STATUS_NONE = 0, STATUS_LOCAL = 1, STATUS_INSTALLED = 2
            ;
    /**
     * Pack identifier mapped to the absolute folder path, rebuilt by scanPackDirectories in init
     * and getPackNameString; null when the folder listing fails.
     */
    private Map<String, String> packPathsByName;
    private Activity activity;
    /**
     * Installed game version parsed in loadGameVersion; applyIfCompatible compares only its major
     * and minor parts.
     */
    private McVersion gameVersion;

    /**
     * Database access for read-resource records, used here only for skin names.
     */
    private McReadResourcesDao store;

    /**
     * Pack path to identifier memo. Keys are absolute paths in getPackName and isActive, but raw
     * path strings elsewhere. Entries are only added, so a folder keeps the first identifier read
     * for it.
     */
    private Map<String, String> nameCache = new HashMap<String, String>();

    // store chosen by the installed game version
    private ResourcePackStore resolver;

    /**
     * Used by currentPackNames; activity, store and resolver stay null, so only methods that
     * create the resolver themselves work on such an instance.
     */
    private TextureManager() {
    }

    /**
     * Runs init at once, so the Activity must be usable for database and preference access.
     */
    private TextureManager(Activity activity) {
        this.activity = activity;
        init();
    }

    /**
     * Synchronized so that two first callers cannot build two instances.
     */
    public static synchronized TextureManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new TextureManager(activity);
        }
        return instance;
    }

    /**
     * Uses a throwaway instance that skips init; getPackNameString then picks the resolver itself
     * and reads the list fresh each time.
     */
    public static String currentPackNames() {
        TextureManager instance = new TextureManager();
        return instance.getPackNameString();
    }

    /**
     * Order matters: the store and paths come first, the resolver must exist before
     * scanPackDirectories and getResourcePacks use it, and the enabled flag is read before enable
     * may overwrite it.
     */
    public void init() {
        store = new McReadResourcesDao(activity);
        this.texturesPath = TexturePackManager.getInstance().getTextureDir().getAbsolutePath();
        loadEnabledFlag();

        if (McInstallInfoUtil.isNewerThan_1_0_4_0()) {
            resolver = new UuidResourcePackStore();
        } else if (McInstallInfoUtil.isNewerThan16()) {
            resolver = new PackIdResourcePackStore();
        } else if (McInstallInfoUtil.isNewerThan15()) {
            resolver = new LegacyResourcePackStore();
        } else {
            resolver = new PackIdResourcePackStore();
        }

        packPathsByName = scanPackDirectories();
        packNames = getResourcePacks();
        loadGameVersion(activity);
        // A non-null list turns the enabled flag on even when the list is empty.
        if (packNames == null) {
            packNames = new CopyOnWriteArrayList();
        } else {
            enable();
        }
    }

    /**
     * Builds a list of the folder names of the active packs. Each identifier is looked up in a
     * freshly scanned map. For a path like "/x/packs/foo", "foo," is appended, so a result reads
     * "foo,bar,". Identifiers with no unpacked folder are skipped. Any exception gives "".
     */
    public String getPackNameString() {
        try {
            StringBuffer sb = new StringBuffer();
            // Same version-based choice as in init, repeated because instances from
            // currentPackNames never ran init.
            if (resolver == null) {
                if (McInstallInfoUtil.isNewerThan_1_0_4_0()) {
                    resolver = new UuidResourcePackStore();
                } else if (McInstallInfoUtil.isNewerThan16()) {
                    resolver = new PackIdResourcePackStore();
                } else if (McInstallInfoUtil.isNewerThan15()) {
                    resolver = new LegacyResourcePackStore();
                } else {
                    resolver = new PackIdResourcePackStore();
                }
            }
            packNames = getResourcePacks();
            if (packNames == null || packNames.size() == 0) {
                return "";
            }
            packPathsByName = scanPackDirectories();
            if (packPathsByName != null) {
                for (String name : packNames) {
                    if (packPathsByName.containsKey(name)) {
                        String path = packPathsByName.get(name);
                        if (path.indexOf(File.separator) > -1) {
                            sb.append(path.substring(path.lastIndexOf(File.separator) + 1, path.length()));
                            sb.append(",");
                        } else {
                            sb.append(path);
                        }
                    }
                }
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Memoised identifier lookup keyed by absolute path. A missing identifier is cached as "",
     * which getPackIdentifier already returns in place of null.
     */
    public String getPackName(File folder) {
        String key = folder.getAbsolutePath();
        if (nameCache.containsKey(key)) {
            return nameCache.get(key);
        }
        String name = getPackIdentifier(folder);
        nameCache.put(key, name == null ? "" : name);
        return name;
    }

    @Override
    public List<String> getResourcePacks() {
        return resolver.getResourcePacks();
    }

    /**
     * A preference read failure leaves enabled at its previous value instead of throwing.
     */
    public void loadEnabledFlag() {
        try {
            SharedPreferences preferences = ToolUtils.getPreferences(0);
            enabled = preferences.getBoolean("zz_texture_pack_enable", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when the flag is on and at least one identifier is in the active list.
     */
    public boolean hasActivePacks() {
        return enabled && packNames != null && packNames.size() > 0;
    }

    /**
     * Decides whether the pack at packPath is in the active list. A name ending in ".zip" becomes
     * the folder of that name without the suffix under the resource pack directory. For example,
     * "12.zip" becomes <packDir>/12. The China game install type, an empty path, a missing folder,
     * an empty identifier or any exception all give false.
     */
    public boolean isActive(String packPath) {
        try {
            if (GameInstallUtil.getInstallGameType() == InstallGameTypeEnums.ChinaGame.getCode()) {
                return false;
            }
            if (StringUtil.isEmpty(packPath)) {
                return false;
            }

            if (packPath.endsWith(".zip")) {
                packPath = TexturePackManager.getInstance().getResourcePackDir() + File.separator + packPath.replace(".zip", "");
            }

            File packFile = new File(packPath);
            if (!packFile.exists() || !packFile.isDirectory()) {
                return false;
            }

            String packName;
            if (nameCache.containsKey(packFile.getAbsolutePath())) {
                packName = nameCache.get(packFile.getAbsolutePath());
            } else {
                packName = getPackIdentifier(packFile);
                nameCache.put(packFile.getAbsolutePath(), packName);
            }

            return !StringUtil.isEmpty(packName) && packNames.contains(packName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the 1-based position of the pack's identifier in packNames, or -1 when it is absent,
     * the list is empty or an error occurs. For example, with packNames [A, B] and a folder whose
     * identifier is B, the counter reaches 2 on the match and 2 is returned. The identifier is
     * read once and then served from nameCache on later turns of the loop.
     */
    public int indexOfPack(String path) {
        try {
            if (path.endsWith(".zip")) {
                path = TexturePackManager.getInstance().getResourcePackDir() + File.separator + path.replace(".zip", "");
            }
            if (packNames != null && packNames.size() > 0) {
                int index = 0;
                for (String name : packNames) {
                    index++;
                    String identifier;
                    if (nameCache.containsKey(path)) {
                        identifier = nameCache.get(path);
                    } else {
                        identifier = getPackIdentifier(new File(path));
                        nameCache.put(path, identifier);
                    }

                    if (identifier.equals(name)) {
                        return index;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Moves the matching identifier to index 0 and saves the list even when nothing matched.
     * Removing and re-inserting during the loop relies on the list's iterator tolerating changes,
     * which the CopyOnWriteArrayList from init does.
     */
    public void moveToFront(String path) {
        try {
            if (path.endsWith(".zip")) {
                path = TexturePackManager.getInstance().getResourcePackDir() + File.separator + path.replace(".zip", "");
            }
            for (String name : packNames) {
                String identifier;
                if (nameCache.containsKey(path)) {
                    identifier = nameCache.get(path);
                } else {
                    identifier = getPackIdentifier(new File(path));
                    nameCache.put(path, identifier);
                }
                if (identifier.equals(name)) {
                    packNames.remove(identifier);
                    packNames.add(0, identifier);
                }
            }
            saveResourcePacks(packNames);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new list with active packs ahead of the rest, keeping the relative order of
     * inactive ones. A pack at position 1 found after other active ones goes to the head. For
     * example, with packNames [A, B] and input [B-res, A-res, C-res], B-res is added first, then
     * A-res (index 1) goes in front, giving [A-res, B-res, C-res]. With no active packs the input
     * order is copied.
     */
    public List<McResources> sortByActive(List<McResources> resources) {
        List<McResources> TemplateList = new ArrayList();

        try {
            if (!hasActivePacks()) {
                TemplateList.addAll(resources);
            } else {
                List<McResources> active = new ArrayList();
                List<McResources> inactive = new ArrayList();
                inactive.addAll(resources);

                for (McResources res : resources) {
                    int index = indexOfPack(TexturePackManager.getInstance().getFileName(res));
                    if (index > -1) {
                        // The first active pack found is always appended, because the head insert
                        // applies only once active already holds an entry.
                        if (active.size() != 0 && index <= 1) {
                            active.add(0, res);
                        } else {
                            active.add(res);
                        }
                        inactive.remove(res);
                    }
                }

                if (active.size() > 0) {
                    TemplateList.addAll(active);
                }
                TemplateList.addAll(inactive);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return TemplateList;
    }

    /**
     * Appends the pack's identifier and saves the list. When more than one pack is active, the
     * front entry is dropped first. packPath is used as given, with no ".zip" conversion. An empty
     * identifier shows a damaged-resource toast and returns false.
     */
    public boolean addPack(String packPath) {
        try {
            if (this.packNames != null && this.packNames.size() > 1) {
                this.packNames.remove(0);
            }

            String name;
            if (nameCache.containsKey(packPath)) {
                name = nameCache.get(packPath);
            } else {
                name = getPackIdentifier(new File(packPath));
                nameCache.put(packPath, name);
            }

            if (!StringUtil.isEmpty(name)) {
                packNames.add(name);
                saveResourcePacks(packNames);

                return true;
            } else {
                ToastUtil.showToast(activity.getApplicationContext(), "该资源已被损坏");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Removes the pack's identifier. When the list becomes empty, the feature is switched off and
     * the index files and preference are cleared through clearPacks, instead of saving an empty
     * list.
     */
    public void removePack(String packPath) {
        if (packPath.endsWith(".zip")) {
            packPath = TexturePackManager.getInstance().getResourcePackDir() + File.separator + packPath.replace(".zip", "");
        }
        String packName;
        if (nameCache.containsKey(packPath)) {
            packName = nameCache.get(packPath);
        } else {
            packName = getPackIdentifier(new File(packPath));
            nameCache.put(packPath, packName);
        }
        packNames.remove(packName);
        if (packNames != null && packNames.size() == 0) {
            disable();
            clearPacks();
        } else {
            saveResourcePacks(packNames);
        }
    }

    public int getPackCount() {
        return packNames == null ? 0 : packNames.size();
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * apply() writes the preference asynchronously; the field is updated right away so later reads
     * see the new state.
     */
    public void enable() {
        SharedPreferences preferences = ToolUtils.getPreferences(0);
        preferences.edit().putBoolean("zz_texture_pack_enable", true).apply();
        enabled = true;
    }

    public void disable() {
        SharedPreferences preferences = ToolUtils.getPreferences(0);
        preferences.edit().putBoolean("zz_texture_pack_enable", false).apply();
        enabled = false;
    }

    @Override
    public void saveResourcePacks(List<String> packNames) {
        resolver.saveResourcePacks(packNames);
    }

    @Override
    public String[] readPackManifest(File packFolder, boolean searchOnly) {
        return resolver.readPackManifest(packFolder, searchOnly);
    }

    /**
     * Deletes the first folder under the resource pack directory whose path starts with
     * "<packPath>_". A bare name is first placed under that directory. For example, "12" becomes
     * the prefix "<packDir>/12_", so a folder "12_abc" is deleted. The loop returns after one
     * deletion.
     */
    public static void deletePackDir(String packPath) {
        try {
            String prefix = !packPath.startsWith(TexturePackManager.getInstance().getResourcePackDir().getAbsolutePath())
                    ? String.format("%s/%s_", TexturePackManager.getInstance().getResourcePackDir().getAbsoluteFile(), packPath)
                    : String.format("%s_", packPath);

            File texturesRoot = TexturePackManager.getInstance().getResourcePackDir();
            if (texturesRoot != null && texturesRoot.exists()) {
                for (File pack : texturesRoot.listFiles()) {
                    if (pack.getAbsolutePath().startsWith(prefix)) {
                        FileUtils.deleteRecursively(pack);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unsets all packs that are "active"
     */
    public void clearPacks() {
        // Deletes the two game index files and blanks the "texturePack" entry in preferences 1. It
        // does not change the enabled flag or call saveResourcePacks.
        try {
            if (packNames != null) {
                packNames.clear();
            }
            deleteLegacyIndexFiles();
            SharedPreferences prefs = ToolUtils.getPreferences(1);
            prefs.edit().putString("texturePack", "").apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes both files from the external storage games folder when they exist; a failed delete
     * is ignored.
     */
    private void deleteLegacyIndexFiles() {
        File file = new File(Environment.getExternalStorageDirectory(),
                "games/com.mojang/minecraftpe/global_resource_packs.json");
        if (file.exists())
            file.delete();
        file = new File(Environment.getExternalStorageDirectory(),
                "games/com.mojang/minecraftpe/resource_packs.txt");
        if (file.exists())
            file.delete();
    }

    /**
     * path is a file name inside the texture directory. An empty path returns STATUS_NONE. An
     * active pack starts the game and returns STATUS_INSTALLED. Otherwise the version dialog
     * decides, and its callback sets pendingResult.
     */
    public Integer applyPack(Activity activity, String path, List<McServerVersion> versions) {
        if (path == null || path.length() == 0) {
            return STATUS_NONE;
        }
        //当前资源包是否正在使用
        if (this.isActive(path)) {
            GameUtils.startGameWithArgs(activity, true);
            return STATUS_INSTALLED;
        }
        // 检查是否是当前版本的资源包
        // A matching version answers at once; while the version dialog waits for the user, null is
        // returned, never a status left by an earlier pack.
        pendingResult = null;
        DialogHelper.checkGameVersion(activity, 4, ToolUtils.joinVersionNames(versions, McResourceBaseTypeEnums.Texture.getCode()),
                new ArgsCallback() {
                    @Override
                    public void handle(Object... args1) {
                        // Only a first argument of "1" continues; any other answer leaves
                        // pendingResult null.
                        if (args1 == null || !args1[0].toString().equals("1")) {
                            return;
                        }

                        // The file is checked in the texture directory, not the resource pack
                        // directory used by isActive.
                        File dir = TexturePackManager.getInstance().getTextureDir();
                        File file = new File(dir, path);
                        if (!file.exists()) {
                            pendingResult = STATUS_NONE;
                        } else {
                            // Passing false opens MyResourceActivity on its texture tab (type 1) rather than
                            // changing the active list.
                            activatePack(path, false);
                            pendingResult = STATUS_LOCAL;
                        }
                    }
                });

        return pendingResult;
    }

    /**
     * Result handed from the dialog callback to applyPack; reset to null before each dialog.
     */
    private Integer pendingResult;

    /**
     * Loaded lazily from the skin read records and fetched again while the cached string is empty.
     */
    public String getSkinNames() {
        if (StringUtil.isEmpty(skinNames)) {
            skinNames = store.getResourceNamesByType(McReadResources.ResourceReadType.skin.getCode());
        }
        return skinNames;
    }

    /**
     * Adds the name with a trailing ";" to the cached string.
     */
    public void appendSkinName(String skinName) {
        skinNames += skinName + ";";
    }

    /**
     * Records the skin as read, stamped with the current time, then updates the cached name
     * string.
     */
    public void saveSkinName(String skinName) {
        McReadResources readResource = new McReadResources();
        readResource.setCreateTime(System.currentTimeMillis());
        readResource.setName(skinName);
        readResource.setType(McReadResources.ResourceReadType.skin.getCode());
        store.addResourceIfAbsent(readResource);
        appendSkinName(skinName);
    }

    public void loadGameVersion(Context context) {
        String version = McInstallInfoUtil.getMCVersion(context);
        gameVersion = McVersion.fromVersionString(version);
    }

    /**
     * Activates pack id + ".zip" when the game version matches versionList. The fixed "通用" value
     * accepts any version. Otherwise the comma list is read as pairs whose second entry holds
     * versions joined by ToolUtils.SEPARATOR, and one major.minor match is enough. For example,
     * "x,0.16" has length 2, and entry 1, "0.16", matches a 0.16.x game. Odd-length or
     * single-entry lists, a missing game version or a negative major return without change.
     */
    public void applyIfCompatible(long id, String versionList) {

        if (gameVersion == null || gameVersion.getMajor() < 0) {
            return;
        }

        if (StringUtil.isEmpty(versionList)) {
            return;
        }


        boolean ok = false;
        if (versionList.equals("通用")) {
            ok = true;
        } else {
            int i = 0;
            String[] verlist = versionList.split(",");
            if (verlist.length % 2 != 0 || verlist.length < 2) {
                return;
            }
            while (i < verlist.length) {
                String[] versions = verlist[i + 1].split(ToolUtils.SEPARATOR);
                for (String verString : versions) {
                    McVersion version = McVersion.fromVersionString(verString);
                    if ((gameVersion.getMajor() == version.getMajor()) && (gameVersion.getMinor() == version
                            .getMinor())) {
                        ok = true;
                        break;
                    }
                }
                if (ok) {
                    break;
                }
                i += 2;
            }
        }

        if (ok) {
            // Safe mode is closed before activation, so the game loads the pack on its next start.
            GameUtils.closeSafeMode(activity);
            activatePack(id + ".zip", true);
        }
    }

    /**
     * Unpacks a texture zip into a same-named folder under the resource pack directory. For
     * example, "12.zip" extracts to <packDir>/12. The zip is resolved inside the texture directory
     * unless it already starts with that path. Entry names are read as GBK, and the folder is then
     * passed to the resolver with searchOnly false. The fileName argument is replaced by the value
     * derived from zipPath.
     */
    public void unzipPack(String zipPath, String fileName) {
        try {
            String texturesDir = TexturePackManager.getInstance().getTextureDir().getAbsolutePath();
            fileName = zipPath.replace(".zip", "");
            if (!zipPath.startsWith(texturesDir)) {
                zipPath = texturesDir + File.separator + zipPath;
            }
            File unzipFolder = new File(TexturePackManager.getInstance().getResourcePackDir(), fileName);
            if (!unzipFolder.exists()) {
                unzipFolder.mkdirs();
            }
            ZipUtils.extractZip(new File(zipPath).getAbsolutePath(), unzipFolder.getAbsolutePath(), "GBK")
            ;
            resolver.readPackManifest(unzipFolder, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With autoUse and fewer than two active packs, the list is replaced by this pack's single
     * identifier, the feature is enabled and the list saved, and true is returned. Without
     * autoUse, the resource screen opens on type 1. With autoUse and two or more active packs,
     * nothing changes and false is returned.
     */
    public boolean activatePack(String packPath, boolean autoUse) {
        if (packNames.size() < 2 && autoUse) {
            packNames.clear();
            try {
                String fileName = packPath.replace(".zip", "");
                String path = String.format("%s/%s", TexturePackManager.getInstance().getResourcePackDir().getAbsoluteFile(), fileName);
                // An identifier-read failure is only logged, but enabling and saving still run
                // below.
                String packName = getPackIdentifier(new File(path));

                packNames.add(packName);

            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!isEnabled()) {
                enable();
            }
            saveResourcePacks(packNames);
            return true;
        } else if (!autoUse) {
            Intent intent = new Intent(activity, MyResourceActivity.class);
            intent.putExtra("type", 1);
            activity.startActivity(intent);
        }

        return false;
    }

    /**
     * Runs only on installs that isV16OlderV1605 accepts and when the game's resource_packs folder
     * exists with non-zero length. The pack manager is cleared, the opened-script state is reset
     * and plugins are disabled on the calling thread. Folder and record deletion runs on the
     * executor, so it can finish after this method returns.
     */
    public static void cleanIncompatiblePacks(Context context) {
        try {
            final File file = new File(Environment.getExternalStorageDirectory(),
                    "games/com.mojang/resource_packs/");
            if (McInstallInfoUtil.isV16OlderV1605() && file.exists() && file.length() > 0) {
                TexturePackManager.getInstance().clearTexturePacks();
                AppUtil.clearJsOpened();
                AppPreferences.setPluginEnable(context, false);
                ToastUtil.showLongToast(context.getApplicationContext(),
                        "为确保0.16稳定性，已关闭并清理不兼容材质");
                ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        FileUtils.deleteRecursively(file);

                        LocalTextureDao localTextureDao = new LocalTextureDao(context);
                        // Each remarked local texture loses its folder first, then all their ids
                        // are deleted from the table in one call.
                        List<LocalTexture> localTextures = localTextureDao.findTexturesByRemark();
                        List<Long> list = new ArrayList<Long>();
                        if (localTextures != null && localTextures.size() > 0) {
                            for (LocalTexture localT : localTextures) {
                                FileUtils.deleteRecursively(new File(localT.getAddress()));
                                list.add(localT.getId());
                            }
                            localTextureDao.deleteTexturesByIds(list);
                        }

                        McResourcesDao mcResourcesDao = new McResourcesDao(context);
                        // Base type 4 records whose version matches "0.15" lose their folder under
                        // mctools/texture, then their rows; the id list is cleared first so the
                        // local texture ids are not reused.
                        List<McResources> mcResources = mcResourcesDao.findByBaseTypeAndVersionLike(4, "0.15");
                        if (mcResources != null && mcResources.size() > 0) {
                            list.clear();
                            for (McResources mcR : mcResources) {
                                FileUtils.deleteRecursively(new File(Environment
                                        .getExternalStorageDirectory(), "mctools/texture" + File.separator + TexturePackManager.getInstance()
                                        .getFileName(mcR)));
                                list.add(mcR.getId());
                            }
                            mcResourcesDao.deleteByIds(list);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every local texture record, every base type 4 resource record, and both the
     * mctools/texture and game resource_packs folders, all on the executor. A null context stops
     * the task before any deletion.
     */
    public static void clearAllPacks(final Context context) {
        try {
            ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    if (context == null) {
                        return;
                    }
                    LocalTextureDao localTextureDao = new LocalTextureDao(context);
                    List<LocalTexture> listAllTextures = localTextureDao.listAllTextures();
                    localTextureDao.deleteTextures(listAllTextures);

                    McResourcesDao mcResourcesDao = new McResourcesDao(context);
                    List<McResources> listTextures = mcResourcesDao.findByBaseType(4);
                    mcResourcesDao.deleteList(listTextures);

                    File file = new File(Environment.getExternalStorageDirectory(),
                            "mctools/texture");
                    FileUtils.deleteRecursively(file);
                    file = new File(Environment.getExternalStorageDirectory(),
                            "games/com.mojang/resource_packs/");
                    FileUtils.deleteRecursively(file);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the download only after the version dialog answers "1"; -1 stands for the user id
     * when the detail has no user.
     */
    public void downloadPack(final Activity activity, final ResourceDetailEntity detail) {
        DialogHelper.checkGameVersion(activity, 4, ToolUtils.joinVersionNames(detail.getVersions(), 4)
                , new ArgsCallback() {
                    @Override
                    public void handle(Object... args) {
                        if (args == null || !args[0].toString().equals("1")) {
                            return;
                        }

                        McLauncherUtil.handleResourceDownload(detail,
                                detail.getUserSimple() != null ? detail.getUserSimple().getUserId() : -1L,
                                "mctools/texture", activity);
                    }
                });
    }

    /**
     * Lists each subfolder of the resource pack directory that yields a non-empty identifier.
     * Folders sharing an identifier keep the last one listed. A missing root gives an empty map,
     * and a failed listing gives null.
     */
    private Map<String, String> scanPackDirectories() {
        Map<String, String> result = new ConcurrentHashMap();

        File rootDirectory = TexturePackManager.getInstance().getResourcePackDir();
        if (rootDirectory.exists() && rootDirectory.isDirectory()) {
            File[] packFolders = rootDirectory.listFiles();
            if (packFolders == null) {
                return null;
            }

            for (File dir : packFolders) {
                if (dir.isDirectory()) {
                    String packId = getPackIdentifier(dir);
                    if (!StringUtil.isEmpty(packId)) {
                        result.put(packId, dir.getAbsolutePath());
                    }
                }
            }
        }
        return result;
    }

    /**
     * A folder holding resources.json is read by the legacy store whatever the installed version;
     * others go to the current resolver, both in search-only mode. Errors give null.
     */
    public String[] readPackFiles(File folder) {
        try {
            if (new File(folder, "resources.json").exists()) {
                LegacyResourcePackStore legacy = new LegacyResourcePackStore();
                return legacy.readPackManifest(folder, true);
            }
            return resolver.readPackManifest(folder, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Callers rely on this never returning null, so they can call equals on the result and cache
     * it directly.
     */
    @Override
    public String getPackIdentifier(File folder) {
        String id = resolver.getPackIdentifier(folder);
        return id == null ? "" : id;
    }
}
