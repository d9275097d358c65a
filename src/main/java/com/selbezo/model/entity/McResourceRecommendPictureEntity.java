package com.selbezo.model.entity;

import com.selbezo.model.ZZ;

import java.io.Serializable;

public class McResourceRecommendPictureEntity implements Serializable {
	private ZZ url;

	public ZZ getUrl() {
		return url;
	}
}
