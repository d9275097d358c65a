/*
 * Version attribute with a settable name but a getter-only int id, so outside code can rename an
 * entry but has no method to change its id.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class VersionItemsEntity implements Serializable {
	private String attributeName;
	private int attributeId;

	public String getAttributeName() {
		return attributeName;
	}

	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	public int getAttributeId() {
		return attributeId;
	}
}
