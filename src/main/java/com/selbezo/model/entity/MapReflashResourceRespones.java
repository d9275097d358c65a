/*
 * Serializable response holding a list of MapReflashResource pages, read through getAllData.
 */
package com.selbezo.model.entity;

import java.io.Serializable;
import java.util.List;

public class MapReflashResourceRespones implements Serializable {
	private List<MapReflashResource> allData;

	public List<MapReflashResource> getAllData() {
		return allData;
	}
}
