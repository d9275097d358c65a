package com.selbezo.model.entity.loginentity;

import com.selbezo.model.ZZ;

import java.io.Serializable;

public class MedalListResult implements Serializable {
	public ZZ reachItems;
	public ZZ unreachItems;
}
