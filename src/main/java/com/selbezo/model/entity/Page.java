/*
 * Paging numbers: total pages, current index and item count, all ints that stay 0 until filled.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class Page implements Serializable {
	private int pageCount;
	private int pageIndex;
	private int count;

	public int getPageCount() {
		return pageCount;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public int getCount() {
		return count;
	}
}
