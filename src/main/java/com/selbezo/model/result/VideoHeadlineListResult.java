/*
 * Groups video summaries two ways: global is one flat list, and types holds one list per category.
 */
package com.selbezo.model.result;

import com.selbezo.model.entity.ArticalSubTypeItemsEntity;
import com.selbezo.model.entity.video.VideoSimpleInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoHeadlineListResult implements Serializable {
	public ArrayList<VideoSimpleInfo> global;
	public List<ClassifiedVideos> types;

	/**
	 * One category's videos: videoType labels the group and items holds its entries.
	 */
	public static class ClassifiedVideos implements Serializable {
		public ArticalSubTypeItemsEntity videoType;
		public ArrayList<VideoSimpleInfo> items;
	}
}
