package com.selbezo.model.entity;

import com.selbezo.model.ZZ;

import java.io.Serializable;

public class ExpResourceDetailResult implements Serializable {
	public ZZ resources;
	public ZZ items;
}
