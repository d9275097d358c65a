/*
 * Read-only record of one comment: ids, creation time, text, an int count, and the commented
 * object's type, title and sub type.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class MyComment implements Serializable {
	private int commentId;
	private long createTime;
	private String content;
	private int lightCounts;
	private int commentSubjectType;
	private String oTitle;
	private int oSubType;
	private long objectId;

	public int getCommentId() {
		return commentId;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getContent() {
		return content;
	}

	public int getLightCounts() {
		return lightCounts;
	}

	public int getCommentSubjectType() {
		return commentSubjectType;
	}

	/**
	 * The getter name keeps the lowercase o, so a getter-based mapper sees property oTitle.
	 * Renaming it to getOTitle would change that property to OTitle.
	 */
	public String getoTitle() {
		return oTitle;
	}

	public int getoSubType() {
		return oSubType;
	}

	public long getObjectId() {
		return objectId;
	}
}
