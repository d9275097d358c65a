/*
 * Read-only wrapper around one picture URL, which is null until set externally.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class McResourceRecommendPictureEntity implements Serializable {
	private String url;

	public String getUrl() {
		return url;
	}
}
