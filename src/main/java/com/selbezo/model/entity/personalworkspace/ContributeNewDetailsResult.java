package com.selbezo.model.entity.personalworkspace;

import com.selbezo.model.ZZ;

import java.io.Serializable;

public class ContributeNewDetailsResult implements Serializable {
	public ResourcesProgress apiPerwResourcesProgress;

	public static class ResourcesProgress implements Serializable {
		public ZZ id;
		public ZZ title;
		public ZZ isContribute;
		public ZZ baseTypeId;
		public ZZ publishTime;
		public ZZ lastUpdateTime;
		public ZZ verifyOpinion;
		public ZZ verifyStatus;
	}
}
