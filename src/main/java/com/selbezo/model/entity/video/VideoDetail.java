/*
 * Gathers what one video page shows: the article, playback sources, author, several grouped and
 * related video lists, an ad flag and paging. Page holds the size, index and count.
 */
package com.selbezo.model.entity.video;

import com.selbezo.model.entity.loginentity.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoDetail implements Serializable {
	/**
	 * Declared as ArrayList rather than List, so any assigned value must be an ArrayList.
	 */
	public ArrayList<VideoGroupItemInfo> selectGroupVideos;
	public ArrayList<VideoGroupItemInfo> indexGroupVideos;
	public VideoSimpleInfo article;
	public VideoSourceInfo videoInfo;
	public UserInfo userSimple;
	public boolean showAd;
	public List<GatherGroupedVideo> gatherGroupVideos;
	public Page page;
	public VideoGroupInfo selectGroup;
	public ArrayList<VideoSimpleInfo> relaVideos;

	public static class Page implements Serializable {
		public int pageSize;
		public int pageIndex;
		public int pageCount;
	}
}
