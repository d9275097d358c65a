/*
 * Wrapper around one ResourcesProgress record holding ids, title, times, verify status and
 * opinion. baseTypeId is a boxed Long and may be null, unlike the other numbers.
 */
package com.selbezo.model.entity.personalworkspace;

import java.io.Serializable;

public class ContributeNewDetailsResult implements Serializable {
	public ResourcesProgress apiPerwResourcesProgress;

	public static class ResourcesProgress implements Serializable {
		public long id;
		public String title;
		public int isContribute;
		public Long baseTypeId;
		public long publishTime;
		public long lastUpdateTime;
		public String verifyOpinion;
		public int verifyStatus;
	}
}
