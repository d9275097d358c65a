/*
 * Adds image and link URLs, ad code, brief, position and show type to HeadlineEntity as public
 * fields.
 */
package com.selbezo.model.entity;

/**
 * 插在资讯列表里的广告条目
 */
public class HeadlineAdEntity extends HeadlineEntity {
	public String imgUrl;
	public String linkUrl;
	public long adCode;
	public String brief;
	public int position;
	public int showType;
}
