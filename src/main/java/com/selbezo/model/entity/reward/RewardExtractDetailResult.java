package com.selbezo.model.entity.reward;

import com.selbezo.model.ZZ;

import java.io.Serializable;

public class RewardExtractDetailResult implements Serializable {
	public Item item;
	public TipUser tipUser;

	public static class Item implements Serializable {
		public ZZ canPick;
		public ZZ lastPeriods;
		public ZZ currentPeriods;
		public ZZ pickText;
		public ZZ tipText;
	}
}
