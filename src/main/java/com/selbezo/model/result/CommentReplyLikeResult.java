/*
 * Wraps the CommentReplyLight from a reply-like response. The field has no setter and is null
 * until filled.
 */
package com.selbezo.model.result;

import com.selbezo.model.entity.CommentReplyLight;

import java.io.Serializable;

public class CommentReplyLikeResult implements Serializable {
	private CommentReplyLight replyLight;

	public CommentReplyLight getReplyLight() {
		return replyLight;
	}
}
