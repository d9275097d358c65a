/*
 * Read-only pair of a related URL and a long related id. When unset, the id reads 0 and the URL
 * null.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class McResourceRecommendIdEntity implements Serializable {
	private String relatedUrl;
	private long relatedId;

	public String getRelatedUrl() {
		return relatedUrl;
	}

	public long getRelatedId() {
		return relatedId;
	}
}
