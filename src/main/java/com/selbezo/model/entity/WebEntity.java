/*
 * Read-only web page data: title, description text, share URL and image URL. There are no setters,
 * so values arrive only through reflection or deserialization.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class WebEntity implements Serializable {
	private String title;
	private String descn;
	private String shareUrl;
	private String imageUrl;

	public String getTitle() {
		return title;
	}

	public String getDescn() {
		return descn;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
