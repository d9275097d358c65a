/*
 * Pairs a user with an McSign record as one ranking row, read through getters only.
 */
package com.selbezo.model.entity.sign;

import com.selbezo.model.entity.loginentity.UserInfo;

import java.io.Serializable;

public class SignRankItem implements Serializable {
	private UserInfo user;
	private McSign sign;

	public UserInfo getUser() {
		return user;
	}

	public McSign getSign() {
		return sign;
	}
}
