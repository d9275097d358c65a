/*
 * Four int relation counters and one long lastAttendedTime value.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class UserRelaCount implements Serializable {
	public int followsCount;
	public int fansCount;
	public int perwCount;
	public int tieSubjectCount;
	public long lastAttendedTime;
}
