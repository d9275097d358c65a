/*
 * Stores a locally added texture as a row of tb_local_texture and turns it into an McResources
 * entry. It keeps a remark where LocalSkin keeps sex, it exposes getAddress, and the conversion
 * carries the remark over as the resource version.
 */
package com.selbezo.model.persistence;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.selbezo.model.Constant;

import java.io.Serializable;

@DatabaseTable(tableName = "tb_local_texture")
public class LocalTexture implements Serializable {
	/**
	 * Null until ORMLite inserts the row and assigns the id.
	 */
	@DatabaseField(generatedId = true)
	private Long id;
	@DatabaseField
	private String name;
	@DatabaseField
	private String address;
	@DatabaseField
	private String remark;
	@DatabaseField
	private long createTime;
	@DatabaseField
	private long updateTime;
	/**
	 * Nullable; the conversion reads null as 0.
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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setRemark(String remark) {
		this.remark = remark;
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
	 * 本地材质转成资源列表的条目，remark 记的是版本信息
	 */
	public McResources toMCResources() {
		McResources resources = new McResources(id);
		resources.setBaseTypeId(Constant.RESOURCE_TYPE_LOCAL_TEXTURE);
		resources.setTypeName(Constant.RESOURCE_TYPE_LOCAL_TEXTURE_DESC);
		resources.setTitle(name);
		resources.setAddress(address);
		// remark becomes resVersion; this is the only place in the class that reads remark.
		resources.setResVersion(remark);
		resources.setCreateTime(createTime);
		// updateTime fills the database time slot.
		resources.setDatabaseTime(updateTime);
		// For example, a row with a null encryptType converts with 0, and one with 2 keeps 2.
		resources.setEncryptType(encryptType == null ? 0 : encryptType);
		resources.setMd5(md5);
		resources.isLocal = true;
		return resources;
	}
}
