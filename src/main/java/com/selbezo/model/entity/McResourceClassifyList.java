/*
 * Serializable holder for a list of classification types and a list of attribute entries, each
 * with a getter and setter.
 */
package com.selbezo.model.entity;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("serial")
public class McResourceClassifyList implements Serializable {
	private static final long serialVersionUID = 8729813341009827165L;
	private List<McResourceClassifyEntity> types;
	/**
	 * This field is public and also has accessors, so a direct write and setItems change the same
	 * field.
	 */
	public List<McResourceAttrsEntity> items;// 所有标签
	public List<McResourceClassifyEntity> getTypes() {
		return types;
	}
	public List<McResourceAttrsEntity> getItems() {
		return items;
	}
	public void setItems(List<McResourceAttrsEntity> items) {
		this.items = items;
	}
	public void setTypes(List<McResourceClassifyEntity> types) {
		this.types = types;
	}
	
}
