/*
 * Serializable project entry with group icon, title, introduction and a long id, all private and
 * read through getters, with no setters.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class McResourceProjectEntity implements Serializable {
	private String groupIcon;
	private String title;
	private String introduction;
	private long id;

	public String getGroupIcon() {
		return groupIcon;
	}

	public String getTitle() {
		return title;
	}

	public String getIntroduction() {
		return introduction;
	}

	public long getId() {
		return id;
	}
}
