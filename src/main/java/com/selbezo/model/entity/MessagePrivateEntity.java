/*
 * One private message: a sender plus a message body, each a separate nullable reference.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class MessagePrivateEntity implements Serializable {
	public MessageSendUserEntity sendUser;
	public MessageNotifyMsgEntity message;
}
