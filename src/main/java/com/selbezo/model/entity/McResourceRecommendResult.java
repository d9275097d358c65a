/*
 * Read-only wrapper for a list of McResourceRecommendItems. getItems returns the stored list
 * itself, or null when it is absent.
 */
package com.selbezo.model.entity;

import java.io.Serializable;
import java.util.List;

public class McResourceRecommendResult implements Serializable {
	private List<McResourceRecommendItems> items;

	public List<McResourceRecommendItems> getItems() {
		return items;
	}
}
