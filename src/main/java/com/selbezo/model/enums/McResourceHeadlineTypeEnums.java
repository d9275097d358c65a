/*
 * Maps the headline category codes 1, 2, 67 and 70 to display names.
 */
package com.selbezo.model.enums;

public enum McResourceHeadlineTypeEnums {

	// 专题
	ArticleProject(1,"文章专辑"),
	// 头条
	BoxType(2,"盒子头条"),
	// 视频
	VideoType(67, "精彩视频"),
	// 游戏攻略
	GameType(70,"游戏攻略"); 
	
    private String name;

    private int code;

    McResourceHeadlineTypeEnums(int code, String name) {
        this.name = name;
        this.code = code;
    }

    /**
     * Compares the code with each constant in turn; getName(67) returns the video label, while 3
     * through 66 return null.
     */
    public static String getName(int code) {
        for (McResourceHeadlineTypeEnums item : McResourceHeadlineTypeEnums.values()) {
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
