/*
 * Lists one month's orders, reusing the OrderItem type nested in RewardDetailResult.
 */
package com.selbezo.model.entity.reward;

import java.io.Serializable;
import java.util.List;

public class RewardDetailMonthResult implements Serializable {
	public List<RewardDetailResult.OrderItem> items;
}
