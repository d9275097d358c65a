/*
 * Serializable project list entry: header image, title, introduction, an int isNewFlag and an int
 * id, each private and exposed only by a getter.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class HeadlineProjectEntity implements Serializable {
	private String headerImage;
	private String title;
	private String introduction;
	private int isNewFlag;
	private int id;

	public String getHeaderImage() {
		return headerImage;
	}

	public String getTitle() {
		return title;
	}

	public String getIntroduction() {
		return introduction;
	}

	public int getIsNewFlag() {
		return isNewFlag;
	}

	public int getId() {
		return id;
	}
}
