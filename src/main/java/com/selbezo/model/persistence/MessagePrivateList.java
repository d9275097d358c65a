/*
 * Stores private messages in tb_message_private_list, tagged with nativeUserId and userId, a
 * messageId, a messageType code, profile fields, content and two timestamps.
 */
package com.selbezo.model.persistence;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "tb_message_private_list")
public class MessagePrivateList implements Serializable {
	@DatabaseField(generatedId = true)
	public Integer id;
	@DatabaseField
	public long nativeUserId;
	@DatabaseField
	public long userId;
	/**
	 * messageId is an ordinary column; the primary key is the generated id.
	 */
	@DatabaseField
	public int messageId;
	@DatabaseField
	public int messageType;
	@DatabaseField
	public String nickName;
	@DatabaseField
	public String avatarUrl;
	@DatabaseField
	public String content;
	@DatabaseField
	public long sendDate;
	@DatabaseField
	public long createTime;
}
