/*
 * Attribute id and name with a boolean checked flag that starts false.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class ModVersionDataItem implements Serializable {
	public boolean checked;
	public int attributeId;
	public String attributeName;
}
