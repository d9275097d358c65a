/*
 * Mutable holder for a labelled entry with minimum and maximum levels, boxed as Integer so either
 * may be null when unset, plus an enabled flag that has a setter.
 */
package com.duowan.groundhog.mctools.activity.item;

public class AnimalItemInfo {
    private String label;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    private Integer minLevel;

    public Integer getMinLevel() {
        return minLevel;
    }

    public void setMinLevel(Integer minLevel) {
        this.minLevel = minLevel;
    }

    private Integer maxLevel;

    public Integer getMaxLevel() {
        return maxLevel;
    }

    public void setMaxLevel(Integer maxLevel) {
        this.maxLevel = maxLevel;
    }

    private boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
