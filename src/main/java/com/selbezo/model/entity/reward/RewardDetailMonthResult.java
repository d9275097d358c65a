package com.selbezo.model.entity.reward;

import com.selbezo.model.ZZ;

import java.io.Serializable;

public class RewardDetailMonthResult implements Serializable {
	public ZZ items;
}
