/*
 * Caches a reviewed resource as a row of tb_review, keyed by an id the caller supplies rather than
 * one the database generates. Every column except verify is private with a getter and setter pair.
 * The boxed columns stay null when unset, while createTime and publishTime are primitive longs
 * that read as 0.
 */
package com.selbezo.model.persistence;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "tb_review")
public class TBReview implements Serializable {
	/**
	 * Marked id = true, not generatedId, so ORMLite assigns nothing and setId must be called
	 * before insert.
	 */
	@DatabaseField(id = true)
	private Long id;
	@DatabaseField
	private Integer baseTypeId;
	@DatabaseField
	private Integer typeId;
	@DatabaseField
	private String title;
	@DatabaseField
	private String coverImage;
	@DatabaseField
	private String briefDesc;
	@DatabaseField
	private String description;
	@DatabaseField
	private String address;
	@DatabaseField
	private long createTime;
	@DatabaseField
	private long publishTime;
	/**
	 * Boxed, unlike createTime and publishTime, so getDatabaseTime can return null, and unboxing
	 * that null into a long throws a NullPointerException.
	 */
	@DatabaseField
	private Long databaseTime;
	/**
	 * A boxed Long with the same null caveat as databaseTime when unboxed.
	 */
	@DatabaseField
	private Long objectSize;
	/**
	 * A boxed status code that is null when never set.
	 */
	@DatabaseField
	private Integer status;
	@DatabaseField
	private String typeName;
	@DatabaseField
	private String resVersion;
	/**
	 * Public and without accessors, unlike the other columns, so callers read and write it
	 * directly.
	 */
	@DatabaseField
	public Integer verify;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getBaseTypeId() {
		return baseTypeId;
	}

	public void setBaseTypeId(Integer baseTypeId) {
		this.baseTypeId = baseTypeId;
	}

	public Integer getTypeId() {
		return typeId;
	}

	public void setTypeId(Integer typeId) {
		this.typeId = typeId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCoverImage() {
		return coverImage;
	}

	public void setCoverImage(String coverImage) {
		this.coverImage = coverImage;
	}

	public String getBriefDesc() {
		return briefDesc;
	}

	public void setBriefDesc(String briefDesc) {
		this.briefDesc = briefDesc;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(long publishTime) {
		this.publishTime = publishTime;
	}

	public Long getDatabaseTime() {
		return databaseTime;
	}

	public void setDatabaseTime(Long databaseTime) {
		this.databaseTime = databaseTime;
	}

	public Long getObjectSize() {
		return objectSize;
	}

	public void setObjectSize(Long objectSize) {
		this.objectSize = objectSize;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getResVersion() {
		return resVersion;
	}

	public void setResVersion(String resVersion) {
		this.resVersion = resVersion;
	}
}
