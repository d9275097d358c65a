/*
 * Serializable description of one image: a title, a large-image URL, pixel width and height, and a
 * creation time kept as a String, each stored and returned unchanged by its accessor.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class ContributeImageItem implements Serializable{
	private static final long serialVersionUID = -7813353040441415395L;
	private String imageTitle;
	private String bigImageUrl;
	/**
	 * Width and height are Integer and null until set, so any arithmetic on them must check both
	 * first.
	 */
	private Integer imageWidth;
	private Integer imageHeight;
	/**
	 * Kept as text rather than a numeric timestamp, so no parsing happens here.
	 */
	private String imageCreateTime;
	
	public String getImageTitle() {
		return imageTitle;
	}
	public void setImageTitle(String imageTitle) {
		this.imageTitle = imageTitle;
	}
	public String getBigImageUrl() {
		return bigImageUrl;
	}
	public void setBigImageUrl(String bigImageUrl) {
		this.bigImageUrl = bigImageUrl;
	}
	public Integer getImageWidth() {
		return imageWidth;
	}
	public void setImageWidth(Integer imageWidth) {
		this.imageWidth = imageWidth;
	}
	public Integer getImageHeight() {
		return imageHeight;
	}
	public void setImageHeight(Integer imageHeight) {
		this.imageHeight = imageHeight;
	}
	public String getImageCreateTime() {
		return imageCreateTime;
	}
	public void setImageCreateTime(String imageCreateTime) {
		this.imageCreateTime = imageCreateTime;
	}
}
