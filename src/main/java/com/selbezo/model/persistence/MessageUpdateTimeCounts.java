/*
 * Maps a row of tb_message_update_time_counts through ORMLite, holding a user id, a long type, a
 * count and an update time.
 */
package com.selbezo.model.persistence;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "tb_message_update_time_counts")
public class MessageUpdateTimeCounts implements Serializable {
	@DatabaseField(generatedId = true)
	public Integer id;
	@DatabaseField
	public long userId;
	@DatabaseField
	public long type;
	@DatabaseField
	public int counts;
	@DatabaseField
	public long updateTime;
}
