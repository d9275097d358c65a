/*
 * Reply record: author, images, floor and index numbers, times, ids, owning post id and title, and
 * the Forum.
 */
package com.selbezo.model.entity.community;

import com.selbezo.model.entity.ImageUrl;
import com.selbezo.model.entity.loginentity.UserInfo;

import java.io.Serializable;
import java.util.List;

public class PostReply implements Serializable {
	public int status;
	public String content;
	public String parsedContent;
	public UserInfo user;
	public List<ImageUrl> imageList;
	/**
	 * Points to the reply being answered, so replies form a chain that ends at null. Any walk
	 * along the chain must stop there.
	 */
	public PostReply beComment;
	public UserInfo beUser;
	public int floorCount;
	public long publishTime;
	public long commentId;
	public int forbid;
	public long tieId;
	public int index;
	public int tieReplyCounts;
	public Forum tieba;
	public String tieTitle;
}
