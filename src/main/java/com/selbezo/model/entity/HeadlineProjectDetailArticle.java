/*
 * Serializable article in a project detail: cover image, title, introduction, ResourceStatModel
 * statPv, video flag, publish time, id and type id, all read through getters. redirectUrl is
 * public and has no accessor.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class HeadlineProjectDetailArticle implements Serializable {
	private String coverImage;
	private String title;
	private String introduction;
	private ResourceStatModel statPv;
	/**
	 * An int rather than a boolean, so callers compare its value.
	 */
	private int videoFlag;
	private long publishTime;
	public String redirectUrl;
	private int id;
	private int typeId;

	public String getCoverImage() {
		return coverImage;
	}

	public String getTitle() {
		return title;
	}

	public String getIntroduction() {
		return introduction;
	}

	public ResourceStatModel getStatPv() {
		return statPv;
	}

	public int getVideoFlag() {
		return videoFlag;
	}

	public long getPublishTime() {
		return publishTime;
	}

	public int getId() {
		return id;
	}

	public int getTypeId() {
		return typeId;
	}
}
