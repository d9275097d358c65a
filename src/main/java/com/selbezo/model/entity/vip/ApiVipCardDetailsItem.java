package com.selbezo.model.entity.vip;

import java.io.Serializable;

public class ApiVipCardDetailsItem implements Serializable {
	public String name;
	private boolean hebiCard;
	public int hebi;
	public long ticketEntityId;

	public boolean isHebiCard() {
		return hebiCard;
	}
}
