/*
 * Serializable holder of a single public int field, checkComment.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class CommentCheckEntity implements Serializable {
	public int checkComment;
}
