/*
 * Serializable type entry with id, name, icon and total count, each private and exposed only by a
 * getter.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class McResourceClassifyEntity implements Serializable {
	private int id;
	private String typeName;
	private String typeIcon;
	private int totalCount;

	public int getId() {
		return id;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getTypeIcon() {
		return typeIcon;
	}

	public int getTotalCount() {
		return totalCount;
	}
}
