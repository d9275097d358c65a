/*
 * Community group record: name, images, counts, description, PostType list, rule text, ids and
 * update time. RoleUserList wraps one UserInfo list, so apiTiebaRoleUserList is a list of lists.
 */
package com.selbezo.model.entity.community;

import com.selbezo.model.entity.loginentity.UserInfo;

import java.io.Serializable;
import java.util.List;

public class Forum implements Serializable {
	public String name;
	public String iconUrl;
	public String borderImage;
	public int memberCounts;
	public String memberName;
	public int tieCounts;
	public String subjectName;
	/**
	 * Integer, unlike the int counts, so it may be null and needs a null check before unboxing.
	 */
	public Integer member;
	public String brief;
	public List<PostType> tieTypes;
	public List<RoleUserList> apiTiebaRoleUserList;
	public String tiebaManagerRule;
	public int replyCounts;
	public long id;
	public int dailyTieCounts;
	public long updatedTime;
	public int typeId;

	public static class RoleUserList implements Serializable {
		public List<UserInfo> userList;
	}
}
