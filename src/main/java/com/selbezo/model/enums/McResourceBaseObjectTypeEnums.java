/*
 * Maps the two base object codes, 2 and 100, to display labels.
 */
package com.selbezo.model.enums;

public enum McResourceBaseObjectTypeEnums {

	artical(2,"文章"),
	resource(100,"资源");

    private String name;

    private int code;

    McResourceBaseObjectTypeEnums(int code, String name) {
        this.name = name;
        this.code = code;
    }

    /**
     * Checks each constant's code and returns its label; every other code, including 1, yields
     * null.
     */
    public static String getName(int code) {
        for (McResourceBaseObjectTypeEnums item : McResourceBaseObjectTypeEnums.values()) {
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
