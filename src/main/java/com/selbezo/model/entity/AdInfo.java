/*
 * Serializable ad record: public title, brief, showType and position fields, plus private imgUrl,
 * orgUrl, id and name that have getters but no setters.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class AdInfo implements Serializable {
	public String title;
	public String brief;
	public int showType;
	public int position;
	private String imgUrl;
	private String orgUrl;
	private int id;
	private String name;

	public String getImgUrl() {
		return imgUrl;
	}

	public String getOrgUrl() {
		return orgUrl;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
