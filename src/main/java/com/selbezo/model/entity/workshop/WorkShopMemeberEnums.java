/*
 * Maps numeric workshop member roles to display names and offers a lookup from code to name.
 */
package com.selbezo.model.entity.workshop;

public enum WorkShopMemeberEnums {

	chief(1,"室长"),
	secondChief(2,"副室长"),
	nomal(100,"普通成员");
	
    private String name;

    private int code;

    WorkShopMemeberEnums(int code, String name) {
        this.name = name;
        this.code = code;
    }

    /**
     * Scans the constants in order and returns the first name whose code matches, or null for a
     * code such as 3 that no constant uses.
     */
    public static String getName(int code) {
        for (WorkShopMemeberEnums item : WorkShopMemeberEnums.values()) {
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
