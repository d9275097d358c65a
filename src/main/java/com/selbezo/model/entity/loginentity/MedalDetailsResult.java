/*
 * One Medal together with a toNextMedalScoreDesc text.
 */
package com.selbezo.model.entity.loginentity;

import java.io.Serializable;

public class MedalDetailsResult implements Serializable {
	public Medal medal;
	public String toNextMedalScoreDesc;
}
