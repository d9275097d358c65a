/*
 * Names the resource action kinds, with codes 1 to 5, each paired with a display label.
 */
package com.selbezo.model.enums;

public enum McResourceBaseStartEnums {

	//资源_行为表 start_id
	pv(1,"人气"),
	light(2,"点赞"),
	dl(3,"下载"),
	down(4,"踩"),
	store(5,"收藏");

    private String name;

    private int code;

    McResourceBaseStartEnums(int code, String name) {
        this.name = name;
        this.code = code;
    }

    /**
     * Returns the label of the constant whose code equals the argument, e.g. getName(3) gives the
     * dl label, while 0 or 6 give null.
     */
    public static String getName(int code) {
        for (McResourceBaseStartEnums item : McResourceBaseStartEnums.values()) {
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
