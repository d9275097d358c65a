/*
 * Work detail as Item, with recommended ResourceDetailEntity entries, AdInfo and
 * ResourceRelationEntity relations.
 */
package com.selbezo.model.entity.personalworkspace;

import com.selbezo.model.entity.AdInfo;
import com.selbezo.model.entity.ResourceDetailEntity;
import com.selbezo.model.entity.ResourceRelationEntity;

import java.io.Serializable;
import java.util.List;

public class PersonalWorksResult implements Serializable {
	public Item items;
	public List<ResourceDetailEntity> recommend;
	public AdInfo ads;
	public List<ResourceRelationEntity> releations;

	public static class Item extends ResourceDetailEntity {
		public boolean canDelete;
		public long authorUserId;

		/**
		 * Returns this same object, not a copy. Edits through the result change the Item, and
		 * casting back recovers canDelete and authorUserId.
		 */
		public ResourceDetailEntity toResourceDetail() {
			return this;
		}
	}
}
