/*
 * Read-only int counters for total, weekly and monthly counts. Each is 0 when never filled.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class ResourceStatModel implements Serializable {
	private int totalCount;
	private int weekCount;
	private int monthCount;

	public int getTotalCount() {
		return totalCount;
	}

	public int getWeekCount() {
		return weekCount;
	}

	public int getMonthCount() {
		return monthCount;
	}
}
