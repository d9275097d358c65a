package com.selbezo.model.entity;

import com.selbezo.model.ZZ;

import java.io.Serializable;

public class HelpConfigResult implements Serializable {
	public ZZ items;
	public ZZ onlineflag;
}
