/*
 * Serializable container that pairs a list of recommended top items with a list of article
 * entities; both lists are stored and returned as given and are null until set.
 */
package com.selbezo.model.entity;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("serial")
public class HeadlineBoxEntity  implements Serializable {
	private static final long serialVersionUID = 7149300767850370938L;
	
	private List<McResourceRecommendItems> topItems; // 大家展示的大图
	/**
	 * getEntityList returns this list itself, so changes made through it alter this object.
	 */
	private List<HeadlineEntity> entityList;

	public List<McResourceRecommendItems> getTopItems() {
		return topItems;
	}

	public void setTopItems(List<McResourceRecommendItems> topItems) {
		this.topItems = topItems;
	}

	public List<HeadlineEntity> getEntityList() {
		return entityList;
	}

	public void setEntityList(List<HeadlineEntity> entityList) {
		this.entityList = entityList;
	}
	
}
