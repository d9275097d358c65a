/*
 * Response envelope: int code, message text, and a Result holding the MyComment list and its Page.
 * Reads go through getResult().getComments(), and each level may be null when unset.
 */
package com.selbezo.model.entity;

import java.io.Serializable;
import java.util.List;

public class MyCommentResponse implements Serializable {
	private int code;
	private Result result;
	private String msg;

	public int getCode() {
		return code;
	}

	public Result getResult() {
		return result;
	}

	public String getMsg() {
		return msg;
	}

	public static class Result implements Serializable {
		private List<MyComment> comments;
		private Page page;

		public List<MyComment> getComments() {
			return comments;
		}

		public Page getPage() {
			return page;
		}
	}
}
