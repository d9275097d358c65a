/*
 * Serializable contribution item. themeName and lastUpdateTime are public fields. Id, base type
 * id, auditing position, title, creation time and verify status are private, readable through
 * getters, with no setters.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class ContributeThemeDataItem implements Serializable {
	public String themeName;
	private long id;
	private int baseTypeId;
	private int auditingPos;
	private String title;
	public long lastUpdateTime;
	private long createTime;
	private int verifyStatus;

	public long getId() {
		return id;
	}

	public int getBaseTypeId() {
		return baseTypeId;
	}

	public int getAuditingPos() {
		return auditingPos;
	}

	public String getTitle() {
		return title;
	}

	public long getCreateTime() {
		return createTime;
	}

	public int getVerifyStatus() {
		return verifyStatus;
	}
}
