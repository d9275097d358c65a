/*
 * Serializable pair of a long creation time and content text.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class CommentBeCommentEntity implements Serializable {
	public long createTime;
	public String content;
}
