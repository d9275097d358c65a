/*
 * Serializable favorite resource: long id, title, cover image, base type id, brief description and
 * a ResourceStatModel in statDl, all read through getters. encryptType and refCount are public
 * fields with no accessors.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class FavoriteResources implements Serializable {
	private long id;
	private String title;
	private String coverImage;
	private ResourceStatModel statDl;
	private int baseTypeId;
	private String briefDesc;
	public int encryptType;
	public int refCount;

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getCoverImage() {
		return coverImage;
	}

	public ResourceStatModel getStatDl() {
		return statDl;
	}

	public int getBaseTypeId() {
		return baseTypeId;
	}

	public String getBriefDesc() {
		return briefDesc;
	}
}
