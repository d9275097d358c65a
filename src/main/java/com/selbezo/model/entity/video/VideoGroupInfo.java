/*
 * Describes a video group with an article, id, cover, name and view, comment and video counters.
 */
package com.selbezo.model.entity.video;

import java.io.Serializable;

public class VideoGroupInfo implements Serializable {
	public VideoSimpleInfo article;
	public long id;
	public String coverImage;
	public String name;
	public int pvCounts;
	public int commentCounts;
	public int videoCounts;
}
