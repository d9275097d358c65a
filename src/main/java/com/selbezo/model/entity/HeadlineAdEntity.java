package com.selbezo.model.entity;

import java.io.Serializable;

public class HeadlineAdEntity implements Serializable {
	public String imgUrl;
	public String linkUrl;
	public long adCode;
	public String brief;
	public int position;
	public int showType;
	private long id;
	private String title;

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
