/*
 * Counts the cards of one type: the total, the number used and the type id.
 */
package com.selbezo.model.entity.sign;

import java.io.Serializable;

public class SignCard implements Serializable {
	public int sumNumber;
	public int usedNumber;
	public int typeId;
}
