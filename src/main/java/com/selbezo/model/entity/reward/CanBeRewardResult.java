/*
 * Wraps one reward item: the tip user, avatars of the users who ordered, an order count and an end
 * time as a long.
 */
package com.selbezo.model.entity.reward;

import java.io.Serializable;
import java.util.List;

public class CanBeRewardResult implements Serializable {
	public Item item;

	public static class OrderUsers implements Serializable {
		public String avatarUrl;
	}

	public static class Item implements Serializable {
		public TipUser tipUser;
		public List<OrderUsers> orderUsers;
		public int orderCount;
		public long endTime;
	}
}
