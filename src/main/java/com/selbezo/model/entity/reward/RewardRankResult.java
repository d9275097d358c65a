/*
 * Holds a reward ranking: an int switch, the shared money labels, an order count and the ranked
 * users.
 */
package com.selbezo.model.entity.reward;

import java.io.Serializable;
import java.util.List;

public class RewardRankResult implements Serializable {
	public int userMoneySwitch;
	public List<RewardLevelResult.MoneyLabel> tags;
	public int orderCount;
	public List<RewardRankUser> users;
}
