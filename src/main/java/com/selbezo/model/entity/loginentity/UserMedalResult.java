package com.selbezo.model.entity.loginentity;

import com.selbezo.model.ZZ;

import java.io.Serializable;

public class UserMedalResult implements Serializable {
	public ZZ items;
}
