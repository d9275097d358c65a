/*
 * Generic envelope for API replies, holding a status code, a message, a typed payload and optional
 * paging info, with success judged from the code alone.
 */
package com.selbezo.netapi.response;

import com.selbezo.model.entity.Page;

/**
 * @desc 接口返回的通用结构: {code, msg, result}
 */
public class ApiResponse<T> {

	public static final int sucessCode = 200;

	private int code;

	private String msg;

	private T result;

	/**
	 * 分页信息(列表接口)
	 */
	private Page page;

	public ApiResponse() {
	}

	public ApiResponse(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public T getResult() {
		return result;
	}

	public void setResult(T result) {
		this.result = result;
	}

	public Page getPage() {
		return page;
	}

	/**
	 * Only an exact 200 counts as success; any other code, including 0 from the no-argument
	 * constructor, is a failure.
	 */
	public boolean isSuccess() {
		return code == sucessCode;
	}
}
