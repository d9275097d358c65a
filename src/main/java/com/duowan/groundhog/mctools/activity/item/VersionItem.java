/*
 * Mutable list entry that pairs a display name with its checked state and holds no logic.
 */
package com.duowan.groundhog.mctools.activity.item;

/**
 * 选择列表中的一项：名称与是否选中。
 */
public class VersionItem {

    public String name;

    public boolean checked;

    public VersionItem(String name, boolean checked) {
        this.name = name;
        this.checked = checked;
    }
}
