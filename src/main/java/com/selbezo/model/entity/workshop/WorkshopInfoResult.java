package com.selbezo.model.entity.workshop;

import com.selbezo.model.ZZ;

import java.io.Serializable;

public class WorkshopInfoResult implements Serializable {
	public ZZ studio;
}
