/*
 * Maps rows of the ORMLite table tb_items_collect, which hold only a creation time; the database
 * generates the id on insert, and getId reads it back.
 */
package com.selbezo.model.persistence;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "tb_items_collect")
public class ItemCollect implements Serializable {
	@DatabaseField(generatedId = true)
	private Integer id;
	@DatabaseField
	private long createTime;

	public Integer getId() {
		return id;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
}
