/*
 * Single summary entry holding an int count and the newest MessagePublicEntity, wrapped together
 * with a long timestamp.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class MessageCenterSystemReplyResult implements Serializable {
	public Index index;
	public long timestamp;

	public static class Index implements Serializable {
		public int counts;
		public MessagePublicEntity latestMessage;
	}
}
