/*
 * Summarizes a video article: id, text, cover, author, timestamps as longs, a nested statPv and
 * counters; videoFlag and typeId are plain int codes.
 */
package com.selbezo.model.entity.video;

import java.io.Serializable;

public class VideoSimpleInfo implements Serializable {
	public long id;
	public String title;
	public String coverImage;
	public long publishTime;
	public String introduction;
	public VideoPvInfo statPv;
	public long createTime;
	public long updateTime;
	public String userStudioUrl;
	public long contributeUserId;
	public String authorName;
	public int videoFlag;
	public int typeId;
	public int commentCounts;
}
