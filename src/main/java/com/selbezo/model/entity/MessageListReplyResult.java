package com.selbezo.model.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Page of reply items with a long timestamp. Each item pairs a sender with a
 * MessageNotifyMsgEntity: the same shape as MessageListNotifyResult's items, but a separate type.
 */
public class MessageListReplyResult implements Serializable {
	public List<MessageReplyItems> items;
	public long timestamp;

	public static class MessageReplyItems implements Serializable {
		public MessageSendUserEntity sendUser;
		public MessageNotifyMsgEntity message;
	}
}
