package com.selbezo.model.entity.resource;

import com.selbezo.model.ZZ;
import com.selbezo.model.entity.workshop.WorkshopInfo;

import java.io.Serializable;

public class ResourceGroupItemInfo implements Serializable {
	public WorkshopInfo apiStudioSimple;
	public String title;
	public long createTime;
	public ZZ userSimple;
}
