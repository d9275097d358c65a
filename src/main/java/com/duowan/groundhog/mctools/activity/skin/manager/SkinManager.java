/*
 * Tracks the game's current skin path and applies downloaded skins. loadSettings reads the path
 * through ToolUtils. applySkin checks the file and an optional MD5, then writes the new path and
 * caches it. isSkinSelected compares the cached path with a resource id. The cache changes only
 * through loadSettings or a successful applySkin, so load settings before asking what is selected.
 */
package com.duowan.groundhog.mctools.activity.skin.manager;

import android.content.Context;

import com.selbezo.apiutil.MD5;
import com.selbezo.core.prefs.ToolUtils;
import com.selbezo.core.skin.SkinCache;
import com.selbezo.model.persistence.McResources;
import com.selbezo.util.StringUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 已下载皮肤的管理：设为游戏当前皮肤、查询当前皮肤、记录下载完成的皮肤版本。
 * 皮肤文件在 SkinCache 的皮肤目录下，名为 "资源id.png" 或 "资源id.zip"。
 */
public class SkinManager {

    /**
     * Result codes returned by applySkin.
     */
    public static final int RESULT_APPLIED = 1;
    public static final int RESULT_MISSING = 2;
    public static final int RESULT_MD5_MISMATCH = 3;

    private Context context;
    private String currentSkin;
    /**
     * Last version recorded per resource id by selectSkinForVersion; a later call for the same id
     * replaces it.
     */
    private Map<Long, String> downloadedVersions = new HashMap<Long, String>();

    public SkinManager(Context context) {
        this.context = context;
    }

    /**
     * Re-reads the skin the game currently uses.
     */
    public void loadSettings() {
        currentSkin = ToolUtils.getSkin();
    }

    public String getSkinDir() {
        return SkinCache.getInstance().getSkinDir().getAbsolutePath();
    }

    private File skinFile(Long id) {
        File zip = new File(getSkinDir(), id + ".zip");
        // A .zip pack wins over a .png of the same id. When neither exists the .png path is still
        // returned, so callers must test exists().
        return zip.exists() ? zip : new File(getSkinDir(), id + ".png");
    }

    public boolean isSkinEnabled() {
        return !StringUtil.isEmpty(currentSkin);
    }

    /**
     * True when the current skin is the downloaded file of this resource.
     */
    public boolean isSkinSelected(Long id) {
        if (id == null || StringUtil.isEmpty(currentSkin)) {
            return false;
        }
        String name = new File(currentSkin).getName();
        // The id is the file name up to its first dot, so "123.png" and "123.zip" both match id
        // 123; a name with no leading-text dot is compared whole.
        int dot = name.indexOf('.');
        return (dot > 0 ? name.substring(0, dot) : name).equals(String.valueOf(id));
    }

    /** Last change of the downloaded skin file, 0 when there is none. */
    public long getSkinFileModified(Long id) {
        File file = skinFile(id);
        return file.exists() ? file.lastModified() : 0;
    }

    /**
     * Remembers the version of a skin whose download just finished.
     */
    public void selectSkinForVersion(long id, String version) {
        downloadedVersions.put(id, version);
    }

    /**
     * Makes the downloaded skin the game's skin. The file must exist and, when the resource
     * carries an MD5, match it.
     */
    public Integer applySkin(Long id, Integer encryptType, McResources resource) {
        File file = skinFile(id);
        if (!file.exists()) {
            return RESULT_MISSING;
        }
        // The checksum is compared only when the resource has an MD5 and encryptType is null, 0 or
        // 1; from 2 up the file is applied unchecked.
        if (resource != null && !StringUtil.isEmpty(resource.getMd5()) && (encryptType == null || encryptType < 2)) {
            String md5 = new MD5().getMD5(file);
            if (md5 == null || !md5.equalsIgnoreCase(resource.getMd5())) {
                return RESULT_MD5_MISMATCH;
            }
        }
        ToolUtils.setSkin(file.getAbsolutePath(), resource == null ? null : resource.getSex(), context);
        // Cached after the write so isSkinSelected reports the new skin without another
        // loadSettings.
        currentSkin = file.getAbsolutePath();
        return RESULT_APPLIED;
    }
}
