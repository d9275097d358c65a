package com.selbezo.model.entity.loginentity;

import com.selbezo.model.ZZ;

import java.io.Serializable;

public class MedalDetailsResult implements Serializable {
	public ZZ medal;
	public ZZ toNextMedalScoreDesc;
}
