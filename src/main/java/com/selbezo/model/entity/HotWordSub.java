/*
 * Serializable keyword group: a HotWordItem list tagged with an int subType.
 */
package com.selbezo.model.entity;

import java.io.Serializable;
import java.util.List;

public class HotWordSub implements Serializable {
	public List<HotWordItem> items;
	public int subType;
}
