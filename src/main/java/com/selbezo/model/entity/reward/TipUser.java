/*
 * Describes a tip user's account, contact and display texts; canSubmit, canSubmitTel and tipSwitch
 * are int flags rather than booleans.
 */
package com.selbezo.model.entity.reward;

import java.io.Serializable;

public class TipUser implements Serializable {
	public String tipText;
	public String rewardText;
	public String tel;
	public String verifyAccountResult;
	public String buttonText;
	public String realName;
	public String accountInfo;
	public int canSubmitTel;
	public int canSubmit;
	public long userId;
	public int tipSwitch;
	public String msgText;
}
