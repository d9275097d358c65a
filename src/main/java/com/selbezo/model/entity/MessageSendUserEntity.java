/*
 * User summary attached to messages: avatar URL, nickname, signature and long user id.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class MessageSendUserEntity implements Serializable {
	public String avatarUrl;
	public String nickName;
	public String signature;
	public long userId;
}
