/*
 * Two-level wrapper in which UserRelaWrap holds the UserRelative, so reads go through
 * userRelaWrap.userRela, checking each step for null.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class UserRelativeResult implements Serializable {
	public UserRelaWrap userRelaWrap;

	public static class UserRelaWrap implements Serializable {
		public UserRelative userRela;
	}
}
