/*
 * Sender and message body pair, the same shape as MessagePrivateEntity but a distinct type.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class MessagePublicEntity implements Serializable {
	public MessageSendUserEntity sendUser;
	public MessageNotifyMsgEntity message;
}
