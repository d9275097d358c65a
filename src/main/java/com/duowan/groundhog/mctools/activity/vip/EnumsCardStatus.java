/*
 * Maps card status codes 1 to 5 to display labels, both as constants and through a lookup by code.
 */
package com.duowan.groundhog.mctools.activity.vip;

/**
 * 道具卡/抵扣券的状态码（ApiVipCardListItem.status）。
 */
public enum EnumsCardStatus {

    unused(1, "未使用"),
    used(2, "已使用"),
    expired(3, "已过期"),
    give(4, "已赠送"),
    forbidden(5, "不可用");

    private int code;
    private String name;

    EnumsCardStatus(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /** Label of a status code, empty for an unknown one. */
    public static String getName(int code) {
        // Linear scan over the five values; getName(3) returns the expired label and getName(0)
        // the empty string.
        for (EnumsCardStatus status : values()) {
            if (status.code == code) {
                return status.name;
            }
        }
        return "";
    }
}
