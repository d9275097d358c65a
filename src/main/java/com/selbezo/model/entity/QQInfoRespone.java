/*
 * Read-only pair of an int ret code and a nickname. ret reads 0 when unset.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class QQInfoRespone implements Serializable {
	private int ret;
	private String nickname;

	public int getRet() {
		return ret;
	}

	public String getNickname() {
		return nickname;
	}
}
