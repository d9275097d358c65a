/*
 * Read-only counters pv, comment and light. Each stays zero when the response never sets it.
 */
package com.selbezo.model.result;

import java.io.Serializable;

public class CommentLikeNumResult implements Serializable {
	private int pv;
	private int comment;
	private int light;

	public int getPv() {
		return pv;
	}

	public int getComment() {
		return comment;
	}

	public int getLight() {
		return light;
	}
}
