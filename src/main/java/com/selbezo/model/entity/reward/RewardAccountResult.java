package com.selbezo.model.entity.reward;

import com.selbezo.model.ZZ;

import java.io.Serializable;

public class RewardAccountResult implements Serializable {
	public Item item;

	public static class Item implements Serializable {
		public ZZ tipUserDetail;
	}
}
