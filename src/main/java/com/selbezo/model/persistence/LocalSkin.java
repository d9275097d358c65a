/*
 * Stores a locally imported skin as a row of tb_local_skin and turns it into an McResources entry
 * for resource lists. Callers fill the fields through setters before insert, and ORMLite assigns
 * the id. toMCResources copies the row into a new McResources marked as local.
 */
package com.selbezo.model.persistence;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.selbezo.model.Constant;

import java.io.Serializable;

@DatabaseTable(tableName = "tb_local_skin")
public class LocalSkin implements Serializable {
	/**
	 * Generated on insert, so it stays null until the row is saved; toMCResources passes it on
	 * unchanged.
	 */
	@DatabaseField(generatedId = true)
	private Long id;
	@DatabaseField
	private String name;
	@DatabaseField
	private String address;
	@DatabaseField
	private long createTime;
	@DatabaseField
	private long updateTime;
	@DatabaseField
	private String sex;
	/**
	 * Boxed so that an unset value stays null; toMCResources maps null to 0.
	 */
	@DatabaseField
	private Integer encryptType;
	@DatabaseField
	public String md5;

	public Long getId() {
		return id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public Integer getEncryptType() {
		return encryptType;
	}

	public void setEncryptType(Integer encryptType) {
		this.encryptType = encryptType;
	}

	/**
	 * 本地皮肤转成资源列表的条目，类型为 Constant.RESOURCE_TYPE_LOCAL_SKIN
	 */
	public McResources toMCResources() {
		McResources resources = new McResources(id);
		resources.setBaseTypeId(Constant.RESOURCE_TYPE_LOCAL_SKIN);
		resources.setTypeName(Constant.RESOURCE_TYPE_LOCAL_SKIN_DESC);
		resources.setTitle(name);
		resources.setAddress(address);
		resources.setCreateTime(createTime);
		// updateTime fills the resource's database time, not a field named for updates.
		resources.setDatabaseTime(updateTime);
		// Unboxes with a guard: a row saved without encryptType converts with 0, while one with 3
		// keeps 3.
		resources.setEncryptType(encryptType == null ? 0 : encryptType);
		resources.setMd5(md5);
		resources.setSex(sex);
		// isLocal is assigned directly on the field, after all the setters.
		resources.isLocal = true;
		return resources;
	}
}
