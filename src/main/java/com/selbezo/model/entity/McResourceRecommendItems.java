/*
 * Serializable recommendation entry that combines an id entity with a list of picture entities;
 * HeadlineBoxEntity keeps a list of these as its top items. Both fields are stored and returned
 * unchanged and are null until set.
 */
package com.selbezo.model.entity;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("serial")
public class McResourceRecommendItems implements Serializable {
	private static final long serialVersionUID = 6625151474667924602L;

	private McResourceRecommendIdEntity contentRecModuleItems; //推荐id

	/**
	 * No empty list is supplied by default, so check for null before iterating.
	 */
	private List<McResourceRecommendPictureEntity> extFieldValueShowViews; //推荐图片

	public McResourceRecommendIdEntity getContentRecModuleItems() {
		return contentRecModuleItems;
	}

	public void setContentRecModuleItems(McResourceRecommendIdEntity contentRecModuleItems) {
		this.contentRecModuleItems = contentRecModuleItems;
	}

	public List<McResourceRecommendPictureEntity> getExtFieldValueShowViews() {
		return extFieldValueShowViews;
	}

	public void setExtFieldValueShowViews(List<McResourceRecommendPictureEntity> extFieldValueShowViews) {
		this.extFieldValueShowViews = extFieldValueShowViews;
	}

}
