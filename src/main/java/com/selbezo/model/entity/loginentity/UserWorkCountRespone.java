package com.selbezo.model.entity.loginentity;

import java.io.Serializable;

public class UserWorkCountRespone implements Serializable {
	public int count;
}
