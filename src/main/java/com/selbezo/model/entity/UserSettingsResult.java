/*
 * Wrapper holding one UserSettings, which is null when absent.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class UserSettingsResult implements Serializable {
	public UserSettings userSetting;
}
