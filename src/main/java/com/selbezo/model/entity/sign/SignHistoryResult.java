package com.selbezo.model.entity.sign;

import com.selbezo.model.ZZ;

import java.io.Serializable;

public class SignHistoryResult implements Serializable {
	private Items items;

	public Items getItems() {
		return items;
	}

	public static class Items implements Serializable {
		private ZZ sign;
		private ZZ reSignFlag;
		public ZZ cardList;
		private ZZ signFalg;

		public ZZ getSign() {
			return sign;
		}

		public ZZ isReSignFlag() {
			return reSignFlag;
		}

		public ZZ isSignFalg() {
			return signFalg;
		}
	}
}
