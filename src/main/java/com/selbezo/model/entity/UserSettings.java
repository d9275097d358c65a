/*
 * Six int message setting fields, each 0 until assigned. No range is checked here.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class UserSettings implements Serializable {
	public int msgBoard;
	public int msgUnknown;
	public int msgPrivateToast;
	public int msgBizToast;
	public int msgSysToast;
	public int msgNotifyToast;
}
