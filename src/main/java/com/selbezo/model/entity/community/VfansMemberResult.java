package com.selbezo.model.entity.community;

import com.selbezo.model.ZZ;

import java.io.Serializable;

public class VfansMemberResult implements Serializable {
	public ZZ items;
}
