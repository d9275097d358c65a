package com.selbezo.model.entity.reward;

import com.selbezo.model.ZZ;

import java.io.Serializable;

public class RewardExtractRecordResult implements Serializable {
	public ZZ items;
	public ZZ pickBannerText;

	public static class RecordlItem implements Serializable {
		public String applyTime;
		public String accountTime;
		public String applyPickId;
		public String pickAccount;
		public int status;
		public double pickMoney;
		public double feeMoney;
	}
}
