/*
 * Serializable attribute: a private name read by a getter, and a public icon.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class Definitions implements Serializable {
	private String attributeName;
	public String attributeIcon;

	public String getAttributeName() {
		return attributeName;
	}
}
