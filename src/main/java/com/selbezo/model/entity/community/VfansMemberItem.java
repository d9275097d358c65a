/*
 * Member entry pairing a UserInfo with an int heatScore.
 */
package com.selbezo.model.entity.community;

import com.selbezo.model.entity.loginentity.UserInfo;

import java.io.Serializable;

public class VfansMemberItem implements Serializable {
	public UserInfo user;
	public int heatScore;
}
