/*
 * Serializable response whose getter returns its list of ResourceDetailEntity items; there is no
 * setter.
 */
package com.selbezo.model.entity;

import java.io.Serializable;
import java.util.List;

public class MapResourceListItemRespone implements Serializable {
	private List<ResourceDetailEntity> dataItems;

	public List<ResourceDetailEntity> getDataItems() {
		return dataItems;
	}
}
