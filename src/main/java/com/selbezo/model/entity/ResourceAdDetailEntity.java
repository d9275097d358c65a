/*
 * As a ResourceDetailEntity subtype it fits the same lists, so entries must be told apart with
 * instanceof.
 */
package com.selbezo.model.entity;

/**
 * 插在资源列表里的广告条目
 */
public class ResourceAdDetailEntity extends ResourceDetailEntity {
	public String imgUrl;
	public String linkUrl;
	public long adCode;
	public String brief;
	public int position;
	public int showType;
}
