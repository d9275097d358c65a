/*
 * Holds reward totals in TipInfo plus orders grouped by period; each RewardDetailItem carries its
 * own OrderItem list with a year, a month and a total.
 */
package com.selbezo.model.entity.reward;

import java.io.Serializable;
import java.util.List;

public class RewardDetailResult implements Serializable {
	public TipInfo tipInfo;
	public List<RewardDetailResult.RewardDetailItem> items;

	public static class OrderItem implements Serializable {
		public String avatarUrl;
		public String nickName;
		public String dealTime;
		public String entranceDescn;
		/**
		 * Money and deal time are strings here, not numbers, so they must be parsed before any
		 * arithmetic.
		 */
		public String payMoney;
		public String entranceLink;
		public long userId;
	}

	public static class RewardDetailItem implements Serializable {
		public List<OrderItem> orders;
		public String periods;
		public String totalMoney;
		public int year;
		public int month;
	}

	public static class TipInfo implements Serializable {
		/**
		 * The balance is a long, but the tip totals beside it are strings.
		 */
		public long balance;
		public String totalTip;
		public String yesterdayTip;
	}
}
