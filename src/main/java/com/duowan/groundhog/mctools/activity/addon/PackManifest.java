/*
 * Gson model of a pack manifest header that keeps the pack id and packs version as strings.
 */
package com.duowan.groundhog.mctools.activity.addon;

import com.google.gson.annotations.SerializedName;

/**
 * 资源包 manifest 的 header 部分：包 id 与版本。
 */
public class PackManifest {

    /**
     * Gson fills these from the JSON keys pack_id and packs_version, not from the field names.
     */
    @SerializedName("pack_id")
    private String packId;

    @SerializedName("packs_version")
    private String packsVersion;

    public String getPackId() {
        return packId;
    }

    public void setPackId(String packId) {
        this.packId = packId;
    }

    public String getPacksVersion() {
        return packsVersion;
    }

    public void setPacksVersion(String packsVersion) {
        this.packsVersion = packsVersion;
    }
}
