package com.selbezo.model.entity;

import com.selbezo.model.ZZ;

import java.io.Serializable;

public class UserDownloadItems implements Serializable {
	private ResourceDetailEntity dlObject;
	public UserDl userDl;

	public ResourceDetailEntity getDlObject() {
		return dlObject;
	}

	public static class UserDl implements Serializable {
		private ZZ createTime;

		public ZZ getCreateTime() {
			return createTime;
		}
	}
}
