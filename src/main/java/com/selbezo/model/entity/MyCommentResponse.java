package com.selbezo.model.entity;

import com.selbezo.model.ZZ;

import java.io.Serializable;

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
		private ZZ comments;
		private ZZ page;

		public ZZ getComments() {
			return comments;
		}

		public ZZ getPage() {
			return page;
		}
	}
}
