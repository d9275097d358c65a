/*
 * Read-only code, message and UserSimple result. The user is reached through
 * getResult().getUserSimple(), checking each step for null.
 */
package com.selbezo.model.entity.loginentity;

import java.io.Serializable;

public class LoginRespone implements Serializable {
	private int code;
	private UserSimple result;
	private String msg;

	public int getCode() {
		return code;
	}

	public UserSimple getResult() {
		return result;
	}

	public String getMsg() {
		return msg;
	}
}
