package com.selbezo.model.entity.resource;

import com.selbezo.model.ZZ;

import java.io.Serializable;

public class ResourceGroupResult implements Serializable {
	public ZZ items;
}
