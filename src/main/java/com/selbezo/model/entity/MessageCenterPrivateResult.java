/*
 * Private-message summary held as a list of entries. Each entry pairs its newest
 * MessagePrivateEntity with an int count, and one long timestamp covers the whole list.
 */
package com.selbezo.model.entity;

import java.io.Serializable;
import java.util.List;

public class MessageCenterPrivateResult implements Serializable {
	public List<MessagePrivateIndex> index;
	public long timestamp;

	public static class MessagePrivateIndex implements Serializable {
		public MessagePrivateEntity latestMessage;
		public int counts;
	}
}
