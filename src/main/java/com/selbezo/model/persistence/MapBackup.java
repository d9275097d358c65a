/*
 * Records a map backup as a row of tb_map_backup with its names, folder, archive name, size as
 * text, a type code and two timestamps; all fields are public and used directly.
 */
package com.selbezo.model.persistence;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "tb_map_backup")
public class MapBackup implements Serializable {
	@DatabaseField(generatedId = true)
	public Integer id;
	@DatabaseField
	public String name;
	@DatabaseField
	public String mapName;
	@DatabaseField
	public String mapFolder;
	@DatabaseField
	public String zipName;
	@DatabaseField
	public String size;
	@DatabaseField
	public int type;	// 0 自动备份 1 手动备份 2 自动备份时间记录
	@DatabaseField
	public long createTime;
	@DatabaseField
	public long autoTime;
}
