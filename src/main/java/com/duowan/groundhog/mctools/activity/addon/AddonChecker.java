/*
 * Declares the operations on add-on packs that callers use without knowing the implementation.
 * Lookups return AddonItem records, either one at a time by id or row id, or as maps keyed by
 * PackKey for all packs or for one world.
 */
package com.duowan.groundhog.mctools.activity.addon;

import com.selbezo.pesdk.archive.WorldItem;
import com.selbezo.model.persistence.AddonItem;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Add-on 包的安装、应用到存档、查询与删除；按游戏版本由 AddonFragmentFactory 选实现。
 */
public interface AddonChecker {

    /** 解压下载的 zip 并导入其中的行为包/资源包 */
    boolean installFromZip(AddonItem addonItem);

    /** 把包加入（apply 为 true）或移出存档 */
    void applyToWorld(AddonItem addonItem, WorldItem world, boolean apply);

    Map<PackKey, AddonItem> getAllPacks();

    Map<PackKey, AddonItem> getWorldPacks(WorldItem world);

    AddonItem getPackById(String address);

    AddonItem getPackByRowId(Long rowId);

    boolean isPackInWorld(AddonItem packItem, WorldItem world);

    void deletePacks(List<AddonItem> packItems);

    /** 写入绑定当前用户的 .user.key */
    void writeUserKey(File packFolder);

    boolean hasValidPack(File packFolder);
}
