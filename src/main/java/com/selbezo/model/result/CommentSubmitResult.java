/*
 * Wraps the CommentResource from a submit response. It is null until deserialization sets it.
 */
package com.selbezo.model.result;

import com.selbezo.model.entity.CommentResource;

import java.io.Serializable;

public class CommentSubmitResult implements Serializable {
	private CommentResource comment;

	public CommentResource getComment() {
		return comment;
	}
}
