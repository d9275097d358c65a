package com.selbezo.model.result;

import com.selbezo.model.ZZ;

import java.io.Serializable;

public class AdResult implements Serializable {
	private ZZ data;

	public ZZ getData() {
		return data;
	}
}
