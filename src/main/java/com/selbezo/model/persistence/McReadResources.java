/*
 * Records a read resource as a row of tb_read_resources with a name, a type code and a creation
 * time. ResourceReadType holds the codes a caller passes to setType through getCode.
 */
package com.selbezo.model.persistence;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "tb_read_resources")
public class McReadResources implements Serializable {
	@DatabaseField(generatedId = true)
	private Integer id;
	@DatabaseField
	private String name;
	@DatabaseField
	private int type;
	@DatabaseField
	private long createTime;

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public enum ResourceReadType {
		/**
		 * The codes are not consecutive: skin is 2 but script is 6 while its ordinal is 2, so
		 * store getCode() and never ordinal().
		 */
		map(1), skin(2), script(6), review(10), post(12), caricature(13);

		private int code;

		ResourceReadType(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}
}
