/*
 * Serializable type option with a boxed id and a type name. checked is the only mutable field,
 * changed through setChecked.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class MapTypeDataItem implements Serializable {
	private boolean checked;
	private Integer id;
	private String typeName;

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public Integer getId() {
		return id;
	}

	public String getTypeName() {
		return typeName;
	}
}
