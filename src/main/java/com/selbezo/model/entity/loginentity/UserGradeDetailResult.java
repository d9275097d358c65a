/*
 * A UserInfo with the next grade number, its score and its icon URL.
 */
package com.selbezo.model.entity.loginentity;

import java.io.Serializable;

public class UserGradeDetailResult implements Serializable {
	public UserInfo user;
	public int nextGradeScore;
	public int nextGrade;
	public String nextGradeIcon;
}
