/*
 * Wraps a sign history result with a code and a message; all three fields are private and read
 * only through getters.
 */
package com.selbezo.model.entity.sign;

import java.io.Serializable;

public class SignHistoryRespone implements Serializable {
	private int code;
	private String msg;
	private SignHistoryResult result;

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public SignHistoryResult getResult() {
		return result;
	}
}
