/*
 * Notify summary: Index reuses MessageListNotifyResult's MessageNotifyItems for the newest item
 * and adds an int count. The outer object adds a long timestamp.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class MessageCenterNotifyResult implements Serializable {
	public Index index;
	public long timestamp;

	public static class Index implements Serializable {
		public MessageListNotifyResult.MessageNotifyItems latestMessage;
		public int counts;
	}
}
