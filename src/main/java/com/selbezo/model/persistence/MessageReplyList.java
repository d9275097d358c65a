/*
 * Stores reply notifications in tb_message_reply_list: the sender, both content texts, the object
 * replied to and its context object with their type codes, a floor count, two ext columns and
 * timestamps.
 */
package com.selbezo.model.persistence;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "tb_message_reply_list")
public class MessageReplyList implements Serializable {
	@DatabaseField(generatedId = true)
	public Integer id;
	@DatabaseField
	public long userId;
	@DatabaseField
	public int subType;
	@DatabaseField
	public int messageId;
	@DatabaseField
	public long senderUserId;
	@DatabaseField
	public String nickName;
	@DatabaseField
	public String avatarUrl;
	@DatabaseField
	public String content;
	@DatabaseField
	public String replyContent;
	@DatabaseField
	public int commentSubjectType;
	/**
	 * The object ids are longs, while their subject and context type codes are ints.
	 */
	@DatabaseField
	public long objectId;
	@DatabaseField
	public long contextObjectId;
	@DatabaseField
	public int contextObjectType;
	@DatabaseField
	public int contextObjectSubType;
	@DatabaseField
	public int floorCount;
	@DatabaseField
	public int ext;
	@DatabaseField
	public String ext2;
	@DatabaseField
	public long sendDate;
	@DatabaseField
	public long createTime;
}
