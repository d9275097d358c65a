/*
 * One download record: the downloaded ResourceDetailEntity behind a getter, and a public UserDl
 * carrying a long creation time. Both levels may be null.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class UserDownloadItems implements Serializable {
	private ResourceDetailEntity dlObject;
	public UserDl userDl;

	public ResourceDetailEntity getDlObject() {
		return dlObject;
	}

	public static class UserDl implements Serializable {
		private long createTime;

		public long getCreateTime() {
			return createTime;
		}
	}
}
