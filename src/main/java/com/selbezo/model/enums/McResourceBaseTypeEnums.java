/*
 * Maps resource type codes to display names; the codes are neither contiguous nor in declaration
 * order.
 */
package com.selbezo.model.enums;

public enum McResourceBaseTypeEnums {

	Map(1,"地图"),
	Skin(2,"皮肤"),
	Texture(4,"材质"),
	Script(6,"Mod"),
	Addon(77,"Add-Ons"),
	Server(7,"PE服务器"),
	Seed(8,"地图种子"),
	Sound(9,"音效"),
	ExpandPackage(11,"拓展包");

    private String name;

    private int code;

    McResourceBaseTypeEnums(int code, String name) {
        this.name = name;
        this.code = code;
    }

    /**
     * Walks values() in declaration order, so Addon (77) is checked before Server (7); since the
     * codes are distinct, the order does not change results, and gaps such as 3 or 5 return null.
     */
    public static String getName(int code) {
        for (McResourceBaseTypeEnums item : McResourceBaseTypeEnums.values()) {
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
