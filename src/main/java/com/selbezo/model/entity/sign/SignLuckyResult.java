/*
 * Holds weekly sign state: the current time, days signed and days needed, tip texts and int flags.
 */
package com.selbezo.model.entity.sign;

import java.io.Serializable;

public class SignLuckyResult implements Serializable {
	public long currentTime;
	public int weekSignDays;
	public String tips1;
	public String tips2;
	public int signFlag;
	public int firstFlag;
	public int needSignDays;
	public String tipsBtn;
}
