/*
 * Two int fields, black and attend, both 0 until assigned.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class MessageUserRelaEntity implements Serializable {
	public int black;
	public int attend;
}
