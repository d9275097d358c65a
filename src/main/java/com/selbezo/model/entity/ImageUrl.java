/*
 * Serializable image with small, normal and big URLs, width, height, a scaled flag and tieImageId.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class ImageUrl implements Serializable {
	public String smallImageUrl;
	public boolean scaled;
	public int height;
	public int width;
	public String imageUrl;
	public String bigImageUrl;
	public int tieImageId;
}
