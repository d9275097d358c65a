/*
 * Stores official messages in tb_message_official_list: sender profile, title, content, image and
 * linkList as text, plus sendDate and createTime as separate longs.
 */
package com.selbezo.model.persistence;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "tb_message_official_list")
public class MessageOfficialList implements Serializable {
	@DatabaseField(generatedId = true)
	public Integer id;
	@DatabaseField
	public long userId;
	@DatabaseField
	public int messageId;
	@DatabaseField
	public String nickName;
	@DatabaseField
	public String avatarUrl;
	@DatabaseField
	public String title;
	@DatabaseField
	public String content;
	@DatabaseField
	public String imageUrl;
	/**
	 * All links share a single string column rather than a list.
	 */
	@DatabaseField
	public String linkList;
	@DatabaseField
	public long sendDate;
	@DatabaseField
	public long createTime;
}
