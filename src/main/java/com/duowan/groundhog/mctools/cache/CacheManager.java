/*
 * Keeps one process-wide set of lazily built caches for user data, skins and resource packs, and
 * routes path lookups and deletions to them by numeric resource type. All caches are built from
 * the static context that getInstance stores, so getInstance must run before any cache getter.
 * reset drops every cache and the context, so the next getInstance starts over.
 */
package com.duowan.groundhog.mctools.cache;

import android.content.Context;

import java.io.File;

public class CacheManager {
    public static Context context;
    public static CacheManager instance;

    public static UserCache userCache;
    public static SkinCache skinCache;
    public static ResourcePackCache packCache;

    /**
     * The first caller's context is kept; later ctx values are ignored until reset.
     */
    public static CacheManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new CacheManager(ctx);
        }
        return instance;
    }

    public CacheManager(Context ctx) {
        context = ctx;
    }

    public static UserCache getUserCache() {
        if (userCache == null) {
            userCache = new UserCache(context);
        }
        return userCache;
    }

    public static SkinCache getSkinCache() {
        if (skinCache == null) {
            skinCache = new SkinCache(context);
        }
        return skinCache;
    }

    public static ResourcePackCache getResourcePackCache() {
        if (packCache == null) {
            packCache = new ResourcePackCache(context);
        }
        return packCache;
    }

    /**
     * Types 1, 2 and 4 map to the user, skin and resource-pack caches; any other type gives null.
     */
    public String getPath(int resType) {
        if (resType == 1) {
            return getUserCache().getRootDir();
        } else if (resType == 2) {
            return getSkinCache().getSkinDir();
        } else if (resType == 4) {
            return getResourcePackCache().getImportDir();
        }
        return null;
    }

    /**
     * file is used only for type 1, and id only for types 2 and 4, where it must be non-null.
     */
    public void deleteCache(int resType, File file, Long id) {
        if (resType == 1) {
            getUserCache().deleteFile(file);
        } else if (resType == 2) {
            getSkinCache().deleteSkin(id.toString());
        } else if (resType == 4) {
            getResourcePackCache().deleteResourcePack(id.toString());
        }
    }

    /**
     * 释放所有数据
     */
    public void reset() {
        // After this, cache getters build with a null context until getInstance is called again.
        userCache = null;
        skinCache = null;
        packCache = null;
        instance = null;
        context = null;
    }
}
