/*
 * Topic record: title, id, author as UserInfo and as a name, introduction, long pv and comment
 * counters, int total, forum id and cover image.
 */
package com.selbezo.model.entity.community;

import com.selbezo.model.entity.loginentity.UserInfo;

import java.io.Serializable;

public class MTopic implements Serializable {
	public String title;
	public long id;
	public UserInfo userSimple;
	public String authorName;
	public String introduction;
	public long pv;
	public long comment;
	public int total;
	public long tiebaId;
	public String coverImage;
}
