/*
 * Holds one named location in a world as an ORMLite row in tb_player_postion, with a
 * database-generated id and a creation time; the class is only fields with getters and setters.
 */
package com.selbezo.model.persistence;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "tb_player_postion")
public class PlayerLocation implements Serializable{
	/**
	 * Null until the row is inserted, when the database assigns it.
	 */
	@DatabaseField(generatedId = true)
    private Integer id;
	@DatabaseField
	private String worldName;//地图名
	@DatabaseField
	private String localtionName;//坐标点的名称
	/**
	 * Stored as a single string; nothing here parses or validates it.
	 */
	@DatabaseField
	private String location;//坐标点
	/**
	 * Primitive column, so it reads 0 until setCreatTime is called.
	 */
	@DatabaseField
	private long creatTime;
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getWorldName() {
		return worldName;
	}
	public void setWorldName(String worldName) {
		this.worldName = worldName;
	}
	public String getLocaltionName() {
		return localtionName;
	}
	public void setLocaltionName(String localtionName) {
		this.localtionName = localtionName;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public long getCreatTime() {
		return creatTime;
	}
	public void setCreatTime(long creatTime) {
		this.creatTime = creatTime;
	}
}
