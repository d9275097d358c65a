/*
 * Mutable id and name pair for one version attribute, with getters and setters. Before any setter
 * runs, the int id defaults to 0 and the name to null.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class McServerVersion implements Serializable {
	private int attributeId;
	private String attributeName;

	public int getAttributeId() {
		return attributeId;
	}

	public void setAttributeId(int attributeId) {
		this.attributeId = attributeId;
	}

	public String getAttributeName() {
		return attributeName;
	}

	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}
}
