/*
 * Serializable record of an object's size as a long, plus its URL.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class ContributeFileItem implements Serializable {
	private long objectSize;
	private String url;

	public long getObjectSize() {
		return objectSize;
	}

	public String getUrl() {
		return url;
	}
}
