package com.selbezo.model.entity;

import com.selbezo.model.entity.cloud.McType;
import com.selbezo.model.entity.loginentity.UserInfo;

import java.io.Serializable;
import java.util.List;

public class ContributeReviewDetailsEntity implements Serializable {
	private String address;
	public UserInfo user;
	private int id;
	private int encryptType;
	public int verifyStatus;
	private String title;
	private McType mcType;
	private String description;
	private Long objectSize;
	private String coverImage;
	private String authorUserName;
	public int verify;
	private boolean zipSkin;
	private String skinZipUrl;
	private int createTime;
	public int approvedCounts;
	public int unapprovedCounts;
	public List<ResourcesImages> resourcesImages;

	public String getAddress() {
		return address;
	}

	public int getId() {
		return id;
	}

	public int getEncryptType() {
		return encryptType;
	}

	public String getTitle() {
		return title;
	}

	public McType getMcType() {
		return mcType;
	}

	public String getDescription() {
		return description;
	}

	public Long getObjectSize() {
		return objectSize;
	}

	public String getCoverImage() {
		return coverImage;
	}

	public String getAuthorUserName() {
		return authorUserName;
	}

	public boolean isZipSkin() {
		return zipSkin;
	}

	public String getSkinZipUrl() {
		return skinZipUrl;
	}

	public int getCreateTime() {
		return createTime;
	}
}
