/*
 * Lists money levels, each with a tip text, an integer tip amount and labels; MoneyLabel is also
 * reused by RewardRankResult for its tags.
 */
package com.selbezo.model.entity.reward;

import java.io.Serializable;
import java.util.List;

public class RewardLevelResult implements Serializable {
	public List<MoneyLevel> items;

	public static class MoneyLabel implements Serializable {
		public String name;
		public int tagId;
		public int tagCount;
	}

	public static class MoneyLevel implements Serializable {
		public String tipText;
		public int tipMoney;
		public List<RewardLevelResult.MoneyLabel> tags;
	}
}
