/*
 * Serializable reply record: reply id and comment id, the replying user and the user replied to as
 * UserInfo, the text, floor number, creation time and a light count. lightCounts is the only field
 * with a setter.
 */
package com.selbezo.model.entity;

import com.selbezo.model.entity.loginentity.UserInfo;

import java.io.Serializable;

public class CommentReplyItem implements Serializable {
	private long replyId;
	private int lightCounts;
	private UserInfo userSimple;
	private UserInfo beUser;
	private String replyContent;
	/**
	 * Boxed, so getFloorCount may return null, and unboxing it would then throw
	 * NullPointerException.
	 */
	private Integer floorCount;
	private long createTime;
	private long commentId;

	public long getReplyId() {
		return replyId;
	}

	public int getLightCounts() {
		return lightCounts;
	}

	public void setLightCounts(int lightCounts) {
		this.lightCounts = lightCounts;
	}

	public UserInfo getUserSimple() {
		return userSimple;
	}

	public UserInfo getBeUser() {
		return beUser;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public Integer getFloorCount() {
		return floorCount;
	}

	public long getCreateTime() {
		return createTime;
	}

	public long getCommentId() {
		return commentId;
	}
}
