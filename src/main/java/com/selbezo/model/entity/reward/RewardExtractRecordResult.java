/*
 * Lists extract records with a banner text; each RecordlItem keeps apply and account times as
 * strings, pick and fee amounts as doubles, and a status code.
 */
package com.selbezo.model.entity.reward;

import java.io.Serializable;
import java.util.List;

public class RewardExtractRecordResult implements Serializable {
	public List<RewardExtractRecordResult.RecordlItem> items;
	public String pickBannerText;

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
