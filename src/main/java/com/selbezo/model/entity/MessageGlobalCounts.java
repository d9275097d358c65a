/*
 * Flat set of public int counters, a header icon URL and two long time values. Every field starts
 * at 0 or null.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class MessageGlobalCounts implements Serializable {
	public long latestPublishTime;
	public String userHeaderIcon;
	public int unReadCounts;
	public int unUsedTicketCount;
	public int unUsedPackCount;
	public long timestamp;
}
