/*
 * Serializable holder of two HeadlineEntity lists: a public dataItems, and a private items read
 * through getItems.
 */
package com.selbezo.model.entity;

import java.io.Serializable;
import java.util.List;

public class HeadlineItemsListEntity implements Serializable {
	public List<HeadlineEntity> dataItems;
	private List<HeadlineEntity> items;

	public List<HeadlineEntity> getItems() {
		return items;
	}
}
