/*
 * Private-message list with one timestamp, one MessageUserRelaEntity and a list-level sender, kept
 * alongside the per-entry senders.
 */
package com.selbezo.model.entity;

import java.io.Serializable;
import java.util.List;

public class MessageListPrivateResult implements Serializable {
	public List<MessagePrivateEntity> items;
	public long timestamp;
	public MessageUserRelaEntity userRela;
	public MessageSendUserEntity sendUser;
}
