/*
 * Public int count plus private code and msg fields, which only the two-argument constructor sets.
 */
package com.selbezo.model.entity.loginentity;

import java.io.Serializable;

public class UserWorkCountRespone implements Serializable {
	private int code;
	private String msg;
	public int count;

	public UserWorkCountRespone() {
	}

	public UserWorkCountRespone(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}
}
