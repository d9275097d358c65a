/*
 * Wraps a ranking whose nested Result holds the SignRankItem list; neither level has an
 * initializer, so either getter returns null until populated.
 */
package com.selbezo.model.entity.sign;

import java.io.Serializable;
import java.util.List;

public class SignRankRespone implements Serializable {
	private Result result;

	public Result getResult() {
		return result;
	}

	public static class Result implements Serializable {
		private List<SignRankItem> items;

		public List<SignRankItem> getItems() {
			return items;
		}
	}
}
