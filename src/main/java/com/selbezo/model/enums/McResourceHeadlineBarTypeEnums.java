/*
 * Maps headline bar layout codes 1 to 5 to labels that describe each layout.
 */
package com.selbezo.model.enums;

public enum McResourceHeadlineBarTypeEnums {

	Banner(1,"带有Banner的列表"),
	Artical(2,"列表类型"),
	Web(3,"网页"),
	Project(4,"专题"),
	Comic(5,"漫画");

    private String name;

    private int code;

    McResourceHeadlineBarTypeEnums(int code, String name) {
        this.name = name;
        this.code = code;
    }

    /**
     * Matches on code linearly and returns the first matching label, or null when none matches.
     */
    public static String getName(int code) {
        for (McResourceHeadlineBarTypeEnums item : McResourceHeadlineBarTypeEnums.values()) {
            if (item.getCode() == code) {
                return item.name;
            }
        }
        return null;
    }

    /**
     * The no-argument getName returns this constant's label, while the static overload looks one
     * up by code.
     */
    public String getName() {
        return name;
    }

    public int getCode() {
        return code;
    }

}
