/*
 * Search category entry: a title string and an int typeId.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class SearchClassify implements Serializable {
	public String title;
	public int typeId;
}
