/*
 * Three int relation fields plus a long attendedTime, all 0 until assigned.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class UserRelative implements Serializable {
	public int black;
	public int attend;
	public int attended;
	public long attendedTime;
}
