package com.selbezo.model.entity.sign;

import com.selbezo.model.ZZ;

import java.io.Serializable;

public class SignActivityResult implements Serializable {
	public ZZ dataItems;
}
