/*
 * Community post record: ids, title, owning Forum, several int flags, linked MTopic list, author,
 * ImageUrl list, times, counters, PostType, and content in raw, blank and parsed forms. The int
 * flags, such as best, recommend and topest, read 0 when unset.
 */
package com.selbezo.model.entity.community;

import com.selbezo.model.entity.ImageUrl;
import com.selbezo.model.entity.loginentity.UserInfo;

import java.io.Serializable;
import java.util.List;

public class Post implements Serializable {
	public long id;
	public String title;
	public Forum tieba;
	public int best;
	public int recommend;
	public int image;
	public int hotest;
	public int referenceResourceFlag;
	public List<MTopic> topics;
	public String blankContent;
	public UserInfo user;
	public List<ImageUrl> imageList;
	public long publishTime;
	public long lastReplyTime;
	public int replyCounts;
	public long createTime;
	public int pvCounts;
	public int topest;
	public PostType tieType;
	public int lightCounts;
	public String parsedContent;
	public int lockStatus;
	public int forbid;
	public String content;
}
