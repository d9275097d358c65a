/*
 * Serializable wrapper whose getItems returns its ArticalSubTypeItemsEntity list as held.
 */
package com.selbezo.model.entity;

import java.io.Serializable;
import java.util.List;

public class ArticalSubTypeItems implements Serializable {
	private List<ArticalSubTypeItemsEntity> items;

	public List<ArticalSubTypeItemsEntity> getItems() {
		return items;
	}
}
