/*
 * Pairs a string key with a display label for each headline section and maps labels back to their
 * keys.
 */
package com.selbezo.model.enums;

public enum McResourceHeadlineUmengEnums {

	head("head","头条"),
	video("video","视频"),
	strategy("strategy","攻略"),
	live("live","直播"),
	project("project","专题"),
	cartoon("cartoon","漫画"),
	information("information","资讯");


    private String name;

    private String title;

    McResourceHeadlineUmengEnums(String title, String name) {
        this.name = name;
        this.title = title;
    }

    /**
     * Matches the label against each constant's name with equals and returns its key, held in
     * title; a null or unknown label returns null.
     */
    public static String getTitle(String name) {
        for (McResourceHeadlineUmengEnums item : McResourceHeadlineUmengEnums.values()) {
            if (item.getName().equals(name)) {
                return item.getTitle();
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }

	public String getTitle() {
		return title;
	}

	/**
	 * Changes the title on the shared enum constant, so every user of that constant sees the new
	 * value.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

}
