/*
 * Lists the game install states, each with a code and a display label.
 */
package com.selbezo.model.enums;

public enum InstallGameTypeEnums {

	unInstalled(0,"没有装过任何游戏"),
	internationalGame(1,"国际版"),
	ChinaGame(2,"中国版"),
	coexistGame(3,"共存");
	
    private String name;

    private int code;

    InstallGameTypeEnums(int code, String name) {
        this.name = name;
        this.code = code;
    }

    /**
     * Scans values() linearly; 0 is a real code here, so getName(0) returns a label, and only
     * unlisted codes such as 4 give null.
     */
    public static String getName(int code) {
        for (InstallGameTypeEnums item : InstallGameTypeEnums.values()) {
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
