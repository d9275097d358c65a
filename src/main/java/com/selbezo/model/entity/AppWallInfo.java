/*
 * Serializable app-wall entry read through getters: orgUrl, code, id, image URL, name, mcDesc and
 * size. exitApp is the only field with a setter, and isDownloading is a public flag callers change
 * directly.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class AppWallInfo implements Serializable {
	private String orgUrl;
	private boolean exitApp;
	private String code;
	private long id;
	public boolean isDownloading;
	private String imgUrl;
	private String name;
	private String mcDesc;
	/**
	 * size is held as text, not a number.
	 */
	private String size;

	public String getOrgUrl() {
		return orgUrl;
	}

	public boolean isExitApp() {
		return exitApp;
	}

	public void setExitApp(boolean exitApp) {
		this.exitApp = exitApp;
	}

	public String getCode() {
		return code;
	}

	public long getId() {
		return id;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getName() {
		return name;
	}

	public String getMcDesc() {
		return mcDesc;
	}

	public String getSize() {
		return size;
	}
}
