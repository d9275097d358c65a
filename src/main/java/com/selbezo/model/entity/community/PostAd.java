/*
 * Adds an image URL, a link URL and a long ad code to Post. Use instanceof to tell ads apart
 * within Post lists.
 */
package com.selbezo.model.entity.community;

/**
 * 插在帖子列表里的广告条目
 */
public class PostAd extends Post {
	public String imgUrl;
	public String linkUrl;
	public long adCode;
}
