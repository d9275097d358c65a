package com.selbezo.model.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

public class ExpResourceDetailEntity implements Serializable {
	public Set<ResourceDetailEntity> unpaidResEntitys;
	private int encryptType;
	private String title;
	public int refCount;
	private ResourceStatModel statStore;
	public int discount;
	private int status;
	private String description;
	public int payMoney;
	public ResourcesVideo resourcesVideos;
	private List<ResourcesImages> resourcesImages;

	public int getEncryptType() {
		return encryptType;
	}

	public String getTitle() {
		return title;
	}

	public ResourceStatModel getStatStore() {
		return statStore;
	}

	public int getStatus() {
		return status;
	}

	public String getDescription() {
		return description;
	}

	public List<ResourcesImages> getResourcesImages() {
		return resourcesImages;
	}
}
