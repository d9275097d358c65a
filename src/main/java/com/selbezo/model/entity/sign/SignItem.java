/*
 * Combines a user's check-in record with two flags and a list of SignCard; the card list is a
 * public field with no accessors.
 */
package com.selbezo.model.entity.sign;

import java.io.Serializable;
import java.util.List;

public class SignItem implements Serializable {

	private McSign sign;
	private boolean signFalg;
	private boolean reSignFlag;
	public List<SignCard> cardList;

	public McSign getSign() {
		return sign;
	}

	public void setSign(McSign sign) {
		this.sign = sign;
	}

	/**
	 * Defaults to false when never set.
	 */
	public boolean isSignFalg() {
		return signFalg;
	}

	public void setSignFalg(boolean signFalg) {
		this.signFalg = signFalg;
	}

	public boolean isReSignFlag() {
		return reSignFlag;
	}

	public void setReSignFlag(boolean reSignFlag) {
		this.reSignFlag = reSignFlag;
	}

}
