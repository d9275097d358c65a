/*
 * One work room member: the user and an int member type code.
 */
package com.selbezo.model.entity.workshop;

import com.selbezo.model.entity.loginentity.UserInfo;

import java.io.Serializable;

public class WorkRoomMemebers implements Serializable {
	public UserInfo user;
	public int memberType;
}
