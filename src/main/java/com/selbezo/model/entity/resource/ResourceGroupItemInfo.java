/*
 * Holds the header of a resource group entry: its workshop, title, creation time as a long and the
 * posting user.
 */
package com.selbezo.model.entity.resource;

import com.selbezo.model.entity.loginentity.UserInfo;
import com.selbezo.model.entity.workshop.WorkshopInfo;

import java.io.Serializable;

public class ResourceGroupItemInfo implements Serializable {
	public WorkshopInfo apiStudioSimple;
	public String title;
	public long createTime;
	public UserInfo userSimple;
}
