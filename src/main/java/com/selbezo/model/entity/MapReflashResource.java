/*
 * Serializable page of ResourceDetailEntity items plus a timestamp; both have getters and setters.
 */
package com.selbezo.model.entity;

import java.io.Serializable;
import java.util.List;

public class MapReflashResource implements Serializable {
	private List<ResourceDetailEntity> dataItems;
	/**
	 * Held as a String, not a numeric type.
	 */
	private String timestamp;

	public List<ResourceDetailEntity> getDataItems() {
		return dataItems;
	}

	public void setDataItems(List<ResourceDetailEntity> dataItems) {
		this.dataItems = dataItems;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
}
