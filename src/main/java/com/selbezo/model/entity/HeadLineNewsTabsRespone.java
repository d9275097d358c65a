package com.selbezo.model.entity;

import com.selbezo.model.ZZ;

import java.io.Serializable;

public class HeadLineNewsTabsRespone implements Serializable {
	private NewsTabs newsTabs;

	public NewsTabs getNewsTabs() {
		return newsTabs;
	}

	public static class NewsTabs implements Serializable {
		private ZZ item;

		public ZZ getItem() {
			return item;
		}
	}
}
