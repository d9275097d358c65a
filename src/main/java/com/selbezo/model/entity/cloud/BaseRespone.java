/*
 * Read-only int code and message pair. code reads 0 when never set.
 */
package com.selbezo.model.entity.cloud;

import java.io.Serializable;

public class BaseRespone implements Serializable {
	private int code;
	private String msg;

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
