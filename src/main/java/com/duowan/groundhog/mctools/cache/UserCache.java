/*
 * Gives the game's data root under default storage and deletes files or folders there for
 * CacheManager. Package name and root folder are read from the game install settings when the
 * object is built.
 */
package com.duowan.groundhog.mctools.cache;

import android.content.Context;

import com.google.gson.Gson;
import com.selbezo.app.util.StorageUtil;
import com.selbezo.core.prefs.GameInstallUtil;
import com.selbezo.util.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UserCache {
    public final String usersDir = "/storge/stream/users/";
    public final String lastUserIdPath = usersDir + "last_user_id";
    public final String lastPlayPathFormat = usersDir + "%s/last_play_data";
    public String packageName = "com.netease";
    public Map<String, String> stringCache = new HashMap<>();
    public Map<String, String> objectCache = new HashMap<>();
    public Gson gson = new Gson();
    public Context context;
    public String rootDir;


    public UserCache(Context context) {
        this.context = context;
        this.packageName = GameInstallUtil.getGamePackageName();
        // rootDir is fixed here, while getRootDir recomputes the path on each call, so the two can
        // differ if the storage path or game data folder changes later.
        this.rootDir = StorageUtil.getDefaultStoragePath() + GameInstallUtil.getGameDataDir();
    }

    public String getRootDir() {
        return StorageUtil.getDefaultStoragePath() + GameInstallUtil.getGameDataDir();
    }
    public void deleteFile(File file) {
        // Removes the file or, for a folder, its whole contents.
        FileUtils.deleteRecursively(file);
    }
}
