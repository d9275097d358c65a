/*
 * List of UserInfo records, null until assigned.
 */
package com.selbezo.model.entity;

import com.selbezo.model.entity.loginentity.UserInfo;

import java.io.Serializable;
import java.util.List;

public class UserInfoItems implements Serializable {
	public List<UserInfo> items;
}
