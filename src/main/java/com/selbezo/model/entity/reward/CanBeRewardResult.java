package com.selbezo.model.entity.reward;

import com.selbezo.model.ZZ;

import java.io.Serializable;

public class CanBeRewardResult implements Serializable {
	public Item item;

	public static class OrderUsers implements Serializable {
		public String avatarUrl;
	}

	public static class Item implements Serializable {
		public ZZ tipUser;
		public ZZ orderUsers;
		public ZZ orderCount;
		public ZZ endTime;
	}
}
