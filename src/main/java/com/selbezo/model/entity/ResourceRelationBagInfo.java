/*
 * Read-only holder of a single title string.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class ResourceRelationBagInfo implements Serializable {
	private String title;

	public String getTitle() {
		return title;
	}
}
