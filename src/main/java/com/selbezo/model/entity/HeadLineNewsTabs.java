/*
 * Serializable news tab with title, show flag, code, banner URL, type and URL, all private and
 * read only through getters.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class HeadLineNewsTabs implements Serializable {
	private String title;
	private int show;
	/**
	 * Boxed Integer, unlike the int fields, so getVersionCode may return null.
	 */
	private Integer versionCode;
	private String code;
	private String bannerUrl;
	private int type;
	private String url;

	public String getTitle() {
		return title;
	}

	public int getShow() {
		return show;
	}

	public Integer getVersionCode() {
		return versionCode;
	}

	public String getCode() {
		return code;
	}

	public String getBannerUrl() {
		return bannerUrl;
	}

	public int getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}
}
