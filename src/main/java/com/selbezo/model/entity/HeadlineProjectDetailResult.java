/*
 * Serializable result that pairs one article group header with a list of items; both are stored
 * and returned as given.
 */
package com.selbezo.model.entity;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("serial")
public class HeadlineProjectDetailResult implements Serializable {
	private static final long serialVersionUID = -626310014776753805L;
	
	private HeadlineProjectDetailGroup articleGroup; //文章专栏
	/**
	 * Null until set; getArticleGroupItems hands back this same list rather than a copy.
	 */
	private List<HeadlineProjectDetailItems> articleGroupItems;

	public List<HeadlineProjectDetailItems> getArticleGroupItems() {
		return articleGroupItems;
	}

	public void setArticleGroupItems(List<HeadlineProjectDetailItems> articleGroupItems) {
		this.articleGroupItems = articleGroupItems;
	}

	public HeadlineProjectDetailGroup getArticleGroup() {
		return articleGroup;
	}

	public void setArticleGroup(HeadlineProjectDetailGroup articleGroup) {
		this.articleGroup = articleGroup;
	}

    
    
}
