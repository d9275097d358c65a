/*
 * Serializable record of an app's display name, package name and icon Drawable, filled through
 * setters.
 */
package com.selbezo.model.entity;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class AppInfo implements Serializable {
	private String appName;
	/**
	 * Write-only here: set through setPackageName, with no getter in this class.
	 */
	private String packageName;
	private Drawable appIcon;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public Drawable getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}
}
