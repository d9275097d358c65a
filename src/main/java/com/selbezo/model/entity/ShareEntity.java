/*
 * Mutable holder of share data: image URL, tag URL, content and title. Each has a plain getter and
 * setter with no checks, so nulls and empty strings pass through unchanged.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class ShareEntity implements Serializable {
	private String imgUrl;
	private String tagUrl;
	private String content;
	private String title;

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getTagUrl() {
		return tagUrl;
	}

	public void setTagUrl(String tagUrl) {
		this.tagUrl = tagUrl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
