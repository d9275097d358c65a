/*
 * Wrapper around one Medal, which is null when unset.
 */
package com.selbezo.model.entity.loginentity;

import java.io.Serializable;

public class UserMedal implements Serializable {
	public Medal medal;
}
