/*
 * Maps one row of the video_play_records table through ORMLite annotations, with each public field
 * stored as a column and id as the primary key. The class is Serializable, so a whole record can
 * be passed between components.
 */
package com.selbezo.model.persistence;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "video_play_records")
public class VideoPlayRecord implements Serializable {
	@DatabaseField(id = true)
	public long id;
	@DatabaseField
	public String title;
	@DatabaseField
	public String coverImage;
	@DatabaseField
	public String introduction;
	@DatabaseField
	public int totalCount;
	@DatabaseField
	public long publishTime;
	@DatabaseField
	public long createTime;
	@DatabaseField
	public long updateTime;
	@DatabaseField
	public long viewTime;
}
