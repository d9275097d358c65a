/*
 * Page of notify items with a long timestamp. Each item pairs the sending user with a
 * MessageNotifyMsgEntity, and either may be null.
 */
package com.selbezo.model.entity;

import java.io.Serializable;
import java.util.List;

public class MessageListNotifyResult implements Serializable {
	public List<MessageNotifyItems> items;
	public long timestamp;

	public static class MessageNotifyItems implements Serializable {
		public MessageSendUserEntity sendUser;
		public MessageNotifyMsgEntity message;
	}
}
