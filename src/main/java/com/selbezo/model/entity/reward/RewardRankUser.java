/*
 * One ranked user with the paid amount as a double, id, avatar and nickname.
 */
package com.selbezo.model.entity.reward;

import java.io.Serializable;

public class RewardRankUser implements Serializable {
	public double payMoney;
	public long userId;
	public String avatarUrl;
	public String nickName;
}
