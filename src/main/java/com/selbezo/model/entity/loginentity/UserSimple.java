/*
 * Read-only wrapper around one UserInfo, which is null when unset.
 */
package com.selbezo.model.entity.loginentity;

import java.io.Serializable;

public class UserSimple implements Serializable {
	private UserInfo userSimple;

	public UserInfo getUserSimple() {
		return userSimple;
	}
}
