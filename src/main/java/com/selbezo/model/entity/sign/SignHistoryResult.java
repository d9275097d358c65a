/*
 * Nests sign history inside Items, which holds an McSign, two boolean flags and a card list;
 * cardList is the one public field, the others are read through getters only.
 */
package com.selbezo.model.entity.sign;

import java.io.Serializable;
import java.util.List;

public class SignHistoryResult implements Serializable {
	private Items items;

	public Items getItems() {
		return items;
	}

	public static class Items implements Serializable {
		private McSign sign;
		private boolean reSignFlag;
		public List<SignCard> cardList;
		private boolean signFalg;

		public McSign getSign() {
			return sign;
		}

		public boolean isReSignFlag() {
			return reSignFlag;
		}

		public boolean isSignFalg() {
			return signFalg;
		}
	}
}
