/*
 * Resolves the skin folder under default storage, deletes stored skin PNGs by id, and computes a
 * skin-records folder under the game data directory. The package name and both folders are fixed
 * when the object is built.
 */
package com.duowan.groundhog.mctools.cache;

import android.content.Context;

import com.google.gson.Gson;
import com.selbezo.app.util.StorageUtil;
import com.selbezo.core.prefs.GameInstallUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SkinCache {
    public final String usersDir = "/storge/stream/users/";
    public final String lastUserIdPath = usersDir + "last_user_id";
    public final String lastPlayPathFormat = usersDir + "%s/last_play_data";
    public String packageName = "com.netease";
    public List<String> records = new ArrayList<>();
    public String separator = "-";
    public String skinDir;
    public String recordDir;

    public Gson gson = new Gson();
    public Context context;


    public SkinCache(Context context) {
        this.context = context;
        this.packageName = GameInstallUtil.getGamePackageName();
        this.skinDir = StorageUtil.getDefaultStoragePath() + "/mctools/skin/";
        // Built from the game data directory, unlike skinDir, which sits directly under default
        // storage.
        this.recordDir = StorageUtil.getDefaultStoragePath() + GameInstallUtil.getGameDataDir()
                + "/storge/stream/resource_management/skin_records/";
    }

    public String getSkinDir() {
        return skinDir;
    }


    public void deleteSkin(String skinId) {
        // Deletes skinDir/<id>.png; the result of delete is ignored, so a missing file passes
        // silently.
        File delSkin = new File(skinDir, skinId + ".png");
        delSkin.delete();
    }
}
