/*
 * Holds extract details: an item with a canPick int flag, last and current period labels and
 * texts, plus the TipUser it applies to.
 */
package com.selbezo.model.entity.reward;

import java.io.Serializable;

public class RewardExtractDetailResult implements Serializable {
	public Item item;
	public TipUser tipUser;

	public static class Item implements Serializable {
		public int canPick;
		public String lastPeriods;
		public String currentPeriods;
		public String pickText;
		public String tipText;
	}
}
