package com.selbezo.model.entity;

import com.selbezo.model.ZZ;

import java.io.Serializable;

public class ResourceRelationBagInfo implements Serializable {
	private ZZ title;

	public ZZ getTitle() {
		return title;
	}
}
