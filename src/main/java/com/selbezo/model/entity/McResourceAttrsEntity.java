/*
 * Serializable attribute with public name, icon, int id and total count.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class McResourceAttrsEntity implements Serializable {
	public String attributeName;
	public String attributeIcon;
	public int attributeId;
	public int totalCount;
}
