/*
 * A Forum record with an isEditable flag and the acting user as UserInfo.
 */
package com.selbezo.model.entity.community;

import com.selbezo.model.entity.loginentity.UserInfo;

import java.io.Serializable;

public class VfansInfoResult implements Serializable {
	public boolean isEditable;
	public Forum tieba;
	public UserInfo actUser;
}
