/*
 * Wraps a MySignRankResult behind a getter; the class declares no setter.
 */
package com.selbezo.model.entity.sign;

import java.io.Serializable;

public class MySignRankRespone implements Serializable {
	private MySignRankResult result;

	public MySignRankResult getResult() {
		return result;
	}
}
