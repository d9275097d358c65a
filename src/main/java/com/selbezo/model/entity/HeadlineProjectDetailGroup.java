/*
 * Serializable project group header: header image, introduction, title and a long lastAddTime, all
 * private with getters only.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class HeadlineProjectDetailGroup implements Serializable {
	private String headerImage;
	private String introduction;
	private String title;
	private long lastAddTime;

	public String getHeaderImage() {
		return headerImage;
	}

	public String getIntroduction() {
		return introduction;
	}

	public String getTitle() {
		return title;
	}

	public long getLastAddTime() {
		return lastAddTime;
	}
}
