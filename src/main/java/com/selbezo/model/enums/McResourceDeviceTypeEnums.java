/*
 * Each constant pairs a platform code (1, 2, 4, 9 or 100) with a display label, which getName
 * looks up by code.
 */
package com.selbezo.model.enums;

/**
 * 资源适用的设备平台
 */
public enum McResourceDeviceTypeEnums {

    android(1,"安卓"),
    iphone(2,"苹果"),
    pc(4,"PC"),
    pe(9,"PE通用"),
    all(100,"全平台");

    private String name;

    private int code;

    McResourceDeviceTypeEnums(int code, String name) {
        this.name = name;
        this.code = code;
    }

    /**
     * Returns null for any other code, e.g. 3, so callers should check the result before using it.
     */
    public static String getName(int code) {
        for (McResourceDeviceTypeEnums item : McResourceDeviceTypeEnums.values()) {
            if (item.getCode() == code) {
                return item.name;
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public int getCode() {
        return code;
    }

}
