/*
 * Pairs a UserInfo with its UserRelative relation fields.
 */
package com.selbezo.model.entity;

import com.selbezo.model.entity.loginentity.UserInfo;

import java.io.Serializable;

public class UserItem implements Serializable {
	public UserInfo user;
	public UserRelative userRela;
}
