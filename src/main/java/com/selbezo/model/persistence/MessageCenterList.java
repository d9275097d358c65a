/*
 * Caches one row of tb_message_center_list with a generated id, nativeUserId and userId, a type
 * code, profile fields, content, a counts value and sendDate as a long.
 */
package com.selbezo.model.persistence;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "tb_message_center_list")
public class MessageCenterList implements Serializable {
	@DatabaseField(generatedId = true)
	public Integer id;
	/**
	 * Stored next to userId, so one table can hold rows for several nativeUserId values.
	 */
	@DatabaseField
	public long nativeUserId;
	@DatabaseField
	public long userId;
	@DatabaseField
	public int type;
	@DatabaseField
	public String nickName;
	@DatabaseField
	public String avatarUrl;
	@DatabaseField
	public String signature;
	@DatabaseField
	public String content;
	@DatabaseField
	public int counts;
	@DatabaseField
	public long sendDate;
}
