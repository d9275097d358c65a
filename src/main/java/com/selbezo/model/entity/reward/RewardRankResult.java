package com.selbezo.model.entity.reward;

import com.selbezo.model.ZZ;

import java.io.Serializable;

public class RewardRankResult implements Serializable {
	public ZZ userMoneySwitch;
	public ZZ tags;
	public ZZ orderCount;
	public ZZ users;
}
