/*
 * Serializable response that nests the tab list one level deep. getNewsTabs().getItem() yields the
 * HeadLineNewsTabs list, and either step can be null.
 */
package com.selbezo.model.entity;

import java.io.Serializable;
import java.util.List;

public class HeadLineNewsTabsRespone implements Serializable {
	private NewsTabs newsTabs;

	public NewsTabs getNewsTabs() {
		return newsTabs;
	}

	public static class NewsTabs implements Serializable {
		private List<HeadLineNewsTabs> item;

		public List<HeadLineNewsTabs> getItem() {
			return item;
		}
	}
}
