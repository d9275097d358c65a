/*
 * Serializable favorite article read only through getters: id, cover image, title, description,
 * video flag, type id and type name, plus a ResourceStatModel in statPv.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class FavoriteArtical implements Serializable {
	/**
	 * Boxed Integer, unlike the int fields, so getId may return null.
	 */
	private Integer id;
	private String coverImage;
	private String title;
	private String description;
	private int videoFlag;
	private int typeId;
	private ResourceStatModel statPv;
	private String typeName;

	public Integer getId() {
		return id;
	}

	public String getCoverImage() {
		return coverImage;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public int getVideoFlag() {
		return videoFlag;
	}

	public int getTypeId() {
		return typeId;
	}

	public ResourceStatModel getStatPv() {
		return statPv;
	}

	public String getTypeName() {
		return typeName;
	}
}
