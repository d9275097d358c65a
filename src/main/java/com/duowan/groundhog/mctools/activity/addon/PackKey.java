/*
 * Pack id and version held as a value key. equals compares both fields null-safely and requires
 * exactly the same class, and hashCode adds the two field hashes, so ("a","b") and ("b","a") hash
 * alike but are not equal.
 */
package com.duowan.groundhog.mctools.activity.addon;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PackKey implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("pack_id")
    public String packId;
    public String version;

    public PackKey(String packId, String version) {
        this.packId = packId;
        this.version = version;
    }

    @Override
    public boolean equals(Object o) {
        if (null == o || o.getClass() != getClass()) {
            return false;
        }
        PackKey other = (PackKey) o;
        return (this.packId == null ? other.packId == null : this.packId.equals(other.packId))
                && (this.version == null ? other.version == null : this.version.equals(other.version));

    }

    @Override
    public int hashCode() {
        int r = this.packId != null ? this.packId.hashCode() : 0;
        return r + (this.version != null ? this.version.hashCode() : 0);
    }
}
