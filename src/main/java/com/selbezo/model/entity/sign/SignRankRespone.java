package com.selbezo.model.entity.sign;

import com.selbezo.model.ZZ;

import java.io.Serializable;

public class SignRankRespone implements Serializable {
	private Result result;

	public Result getResult() {
		return result;
	}

	public static class Result implements Serializable {
		private ZZ items;

		public ZZ getItems() {
			return items;
		}
	}
}
