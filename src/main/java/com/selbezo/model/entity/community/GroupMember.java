/*
 * Three UserInfo lists (master, manager and activity), each independent and possibly null.
 */
package com.selbezo.model.entity.community;

import com.selbezo.model.entity.loginentity.UserInfo;

import java.io.Serializable;
import java.util.List;

public class GroupMember implements Serializable {
	public List<UserInfo> master;
	public List<UserInfo> manager;
	public List<UserInfo> activity;
}
