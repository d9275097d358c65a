/*
 * Serializable resource record with much the same content as ContributeThemeResource, but its
 * image list is named dataItems and it adds submitCount. Most fields are private with getters
 * only; submitCount, versions and definitions are public and written directly, and the last two
 * both hold ModVersionDataItem.
 */
package com.selbezo.model.entity;

import com.selbezo.model.entity.cloud.McType;

import java.io.Serializable;
import java.util.List;

public class DataResource implements Serializable {
	private String verifyOpinion;
	private long id;
	public int submitCount;
	private int verifyStatus;
	private String title;
	public List<ModVersionDataItem> versions;
	private String description;
	/**
	 * Images sit under dataItems here, not under resourcesImages as in ContributeThemeResource.
	 */
	private List<DataImages> dataItems;
	private String coverImage;
	private String address;
	private McType mcType;
	public List<ModVersionDataItem> definitions;

	public String getVerifyOpinion() {
		return verifyOpinion;
	}

	public long getId() {
		return id;
	}

	public int getVerifyStatus() {
		return verifyStatus;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public List<DataImages> getDataItems() {
		return dataItems;
	}

	public String getCoverImage() {
		return coverImage;
	}

	public String getAddress() {
		return address;
	}

	public McType getMcType() {
		return mcType;
	}
}
