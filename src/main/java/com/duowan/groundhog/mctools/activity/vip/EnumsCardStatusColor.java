/*
 * Pairs each card status code with a background colour for its label, taking the codes from
 * EnumsCardStatus so the two tables stay aligned.
 */
package com.duowan.groundhog.mctools.activity.vip;

/**
 * 卡片状态标签的底色（"#RRGGBB"），按 EnumsCardStatus 的状态码取。
 */
public enum EnumsCardStatusColor {

    unused(EnumsCardStatus.unused.getCode(), "#80C269"),
    used(EnumsCardStatus.used.getCode(), "#999999"),
    expired(EnumsCardStatus.expired.getCode(), "#BBBBBB"),
    give(EnumsCardStatus.give.getCode(), "#F5A623"),
    forbidden(EnumsCardStatus.forbidden.getCode(), "#CCCCCC");

    private int code;
    private String color;

    EnumsCardStatusColor(int code, String color) {
        this.code = code;
        this.color = color;
    }

    /** Colour of a status code; grey for an unknown one. */
    public static String getName(int code) {
        // Despite its name, this returns the colour: getName(4) gives "#F5A623", and an unknown
        // code falls back to the same grey used for used cards.
        for (EnumsCardStatusColor item : values()) {
            if (item.code == code) {
                return item.color;
            }
        }
        return "#999999";
    }
}
