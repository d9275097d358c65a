/*
 * One video in a group with its alias name and order number.
 */
package com.selbezo.model.entity.video;

import java.io.Serializable;

public class VideoGroupItemInfo implements Serializable {
	public VideoSimpleInfo article;
	public String aliasName;
	public int orderNum;
}
