/*
 * Mutable holder of three image URLs (small, big and plain), each with a getter and setter.
 * Nothing links them, so setting one leaves the others unchanged, and any of them may be null.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class ResourcesImages implements Serializable {
	private String smallImageUrl;
	private String bigImageUrl;
	private String imageUrl;

	public String getSmallImageUrl() {
		return smallImageUrl;
	}

	public void setSmallImageUrl(String smallImageUrl) {
		this.smallImageUrl = smallImageUrl;
	}

	public String getBigImageUrl() {
		return bigImageUrl;
	}

	public void setBigImageUrl(String bigImageUrl) {
		this.bigImageUrl = bigImageUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
