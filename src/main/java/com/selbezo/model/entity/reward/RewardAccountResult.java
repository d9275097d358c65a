/*
 * Wraps a single item that holds the tip user's account details.
 */
package com.selbezo.model.entity.reward;

import java.io.Serializable;

public class RewardAccountResult implements Serializable {
	public Item item;

	public static class Item implements Serializable {
		public TipUser tipUserDetail;
	}
}
