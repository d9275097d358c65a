package com.selbezo.model.entity;

import java.io.Serializable;

public class ResourceAdDetailEntity implements Serializable {
	public String brief;
	public int showType;
	public int position;
	public String imgUrl;
	public String linkUrl;
	public long adCode;
	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
