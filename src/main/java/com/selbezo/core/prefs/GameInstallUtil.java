/*
 * Detects which of the two game packages is installed, chooses the one the app works with, and
 * lists the worlds in that game's world folder. refreshInstallState must run first. It fills the
 * static install type, count and last package name, and it sets currentGameType. currentGameType
 * then drives getGamePackageName, getGameDataDir and getGameDir, and through them the folder
 * scanned by getWorldItems and getInstalledIds. All of this state is static and shared by every
 * caller, and worlds are linked to downloaded resources through a marker file name.
 */
package com.selbezo.core.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.selbezo.app.util.StorageUtil;
import com.selbezo.model.enums.InstallGameTypeEnums;
import com.selbezo.pesdk.archive.Level;
import com.selbezo.pesdk.archive.WorldItem;
import com.selbezo.pesdk.archive.io.LevelDataConverter;
import com.selbezo.util.FileSizeFormatUtil;
import com.selbezo.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 已安装的游戏(国际版/中国版)和它们的存档.
 * 存档目录: 外部存储下 games/com.mojang/minecraftWorlds(中国版 games/com.netease/minecraftWorlds);
 * 下载来的存档里有标记文件 &lt;资源id&gt;.yydat(见 ZipUtils.saveWorldMarker).
 */
public class GameInstallUtil {
    private static final String TAG = "GameInstallUtil";
    public static final String INTERNATIONAL_PACKAGE = "com.mojang.minecraftpe";
    public static final String CHINA_PACKAGE = "com.netease.x19";
    private static final String PREFS = "mctools";
    private static final String KEY_LAST_PACKAGE = "last_game_package";
    /**
     * Suffix of the marker file; the part of the name before it must parse as a long id.
     */
    private static final String MARKER = ".yydat";

    /**
     * 当前游戏类型, InstallGameTypeEnums 的code
     */
    public static int currentGameType = InstallGameTypeEnums.internationalGame.getCode();
    /**
     * Remain unInstalled and 0 until refreshInstallState runs.
     */
    private static int installGameType = InstallGameTypeEnums.unInstalled.getCode();
    private static int installedGameCount = 0;
    private static String lastGamePackageName;

    /**
     * Only NameNotFoundException counts as not installed; any other exception from getPackageInfo
     * propagates.
     */
    private static boolean isInstalled(PackageManager pm, String packageName) {
        try {
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 重新检查装了哪些游戏, 记下上次使用的游戏包名
     */
    public static void refreshInstallState(Context context) {
        PackageManager pm = context.getPackageManager();
        boolean international = isInstalled(pm, INTERNATIONAL_PACKAGE);
        boolean china = isInstalled(pm, CHINA_PACKAGE);
        installedGameCount = (international ? 1 : 0) + (china ? 1 : 0);
        // Example: with only the China package present, the count is 1, the type is ChinaGame, and
        // below, currentGameType becomes ChinaGame.
        if (international && china) {
            installGameType = InstallGameTypeEnums.coexistGame.getCode();
        } else if (china) {
            installGameType = InstallGameTypeEnums.ChinaGame.getCode();
        } else if (international) {
            installGameType = InstallGameTypeEnums.internationalGame.getCode();
        } else {
            installGameType = InstallGameTypeEnums.unInstalled.getCode();
        }
        // 两个版本都装了时保留切换版本时选的那个
        if (!international || !china) {
            // With one package or none installed, the choice is forced: China if present,
            // otherwise international, so with no game installed the paths still point at the
            // international folders.
            currentGameType = china ? InstallGameTypeEnums.ChinaGame.getCode()
                    : InstallGameTypeEnums.internationalGame.getCode();
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The stored package must be read before it is overwritten; swapping these lines would
        // make getLastGamePackageName always equal the current package.
        lastGamePackageName = sp.getString(KEY_LAST_PACKAGE, null);
        sp.edit().putString(KEY_LAST_PACKAGE, getGamePackageName()).apply();
    }

    public static int getInstallGameType() {
        return installGameType;
    }

    public static int getInstalledGameCount() {
        return installedGameCount;
    }

    /**
     * Any type other than ChinaGame, including coexistGame and unInstalled, maps to the
     * international package.
     */
    public static String getGamePackageName() {
        return currentGameType == InstallGameTypeEnums.ChinaGame.getCode() ? CHINA_PACKAGE : INTERNATIONAL_PACKAGE;
    }

    /**
     * @return 上次检查时使用的游戏包名, 第一次为null
     */
    public static String getLastGamePackageName() {
        return lastGamePackageName;
    }

    /**
     * 8.0起部分系统要授权才能读取应用列表: 只看得到自己时需要
     */
    public static boolean needInstalledAppsPermission(Context context) {
        try {
            // A count of one or less means only this app is visible, so the permission is taken as
            // needed; any exception is treated the same way.
            return context.getPackageManager().getInstalledPackages(0).size() <= 1;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * @return 游戏数据目录, 相对外部存储, 以"/"开头
     */
    public static String getGameDataDir() {
        // The leading slash lets callers append this to a storage root; getGameDir strips it.
        return currentGameType == InstallGameTypeEnums.ChinaGame.getCode() ? "/games/com.netease" : "/games/com.mojang";
    }

    /**
     * @return 中国版数据目录, 相对外部存储
     */
    public static String getChinaRootPath() {
        return "games/com.netease";
    }

    /**
     * @return 国际版存档目录, 相对外部存储
     */
    public static String getWorldsPath() {
        return "games/com.mojang/minecraftWorlds";
    }

    /**
     * @return 当前游戏的存档目录, 相对外部存储
     */
    public static String getGameDir() {
        // Example: for international, "/games/com.mojang" loses its first character, giving
        // "games/com.mojang/minecraftWorlds".
        return getGameDataDir().substring(1) + "/minecraftWorlds";
    }

    private static File worldsDir() {
        return new File(StorageUtil.getDefaultStoragePath(), getGameDir());
    }

    /**
     * @return 存档目录中的资源标记id, 没有为null
     */
    private static Long markerId(File world) {
        // list returns null when world is not a readable directory, and that case ends in null
        // here.
        String[] names = world.list();
        if (names != null) {
            for (String name : names) {
                if (name.endsWith(MARKER)) {
                    try {
                        // Example: "12345.yydat" gives 12345; the first parsable marker found
                        // wins, and a name with a non-numeric prefix is skipped in favour of the
                        // next one.
                        return Long.valueOf(name.substring(0, name.length() - MARKER.length()));
                    } catch (NumberFormatException e) {
                        // 不是资源id
                    }
                }
            }
        }
        return null;
    }

    /**
     * @return 已安装的存档, 最近改动的在前
     */
    public static ArrayList<WorldItem> getWorldItems(Context context) {
        ArrayList<WorldItem> items = new ArrayList<WorldItem>();
        // listFiles is null when the folder is missing or unreadable, which yields an empty list.
        File[] worlds = worldsDir().listFiles();
        if (worlds == null) {
            return items;
        }
        Arrays.sort(worlds, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Comparing b to a puts the most recent lastModified first.
                return Long.valueOf(b.lastModified()).compareTo(a.lastModified());
            }
        });
        for (File world : worlds) {
            // Only folders holding level.dat count as worlds; stray files and other folders are
            // skipped, and the id below stays null without a usable marker.
            if (!world.isDirectory() || !new File(world, "level.dat").exists()) {
                continue;
            }
            WorldItem item = new WorldItem(world);
            item.setId(markerId(world));
            item.setSize(FileSizeFormatUtil.formatFileSizeString(context, String.valueOf(FileUtils.getFolderSize(world))));
            // Either a world-level behavior pack list or a resource pack list marks the world as
            // having an add-on.
            item.hasAddon = new File(world, "world_behavior_packs.json").exists()
                    || new File(world, "world_resource_packs.json").exists();
            items.add(item);
        }
        return items;
    }


    /**
     * @return 已安装存档对应的资源id
     */
    public static List<Long> getInstalledIds() {
        List<Long> ids = new ArrayList<Long>();
        File[] worlds = worldsDir().listFiles();
        if (worlds != null) {
            for (File world : worlds) {
                // Unlike getWorldItems, this neither sorts nor requires level.dat, and two worlds
                // with the same marker add the id twice.
                Long id = world.isDirectory() ? markerId(world) : null;
                if (id != null) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }

    /**
     * @return 读取失败为null
     */
    public static Level readLevel(File levelDat) {
        try {
            // Any exception while reading, not just an I/O error, is logged and turned into null.
            return LevelDataConverter.read(levelDat);
        } catch (Exception e) {
            Log.e(TAG, "readLevel error: " + e);
            return null;
        }
    }

    public static boolean copyFolder(String source, String dest) {
        File src = new File(source);
        // A missing or non-directory source returns false before anything is copied.
        if (!src.isDirectory()) {
            return false;
        }
        FileUtils.copyRecursively(src, new File(dest));
        // Success is judged only by dest being a directory afterwards.
        return new File(dest).isDirectory();
    }

    /**
     * @return 名为 name 的 drawable 资源, 没有为null
     */
    public static Drawable getDrawableByName(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        // getIdentifier returns 0 for an unknown name, and that maps to null here.
        return id == 0 ? null : context.getResources().getDrawable(id);
    }
}
