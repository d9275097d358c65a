/*
 * Returns a user's own place in the check-in ranking, together with their ranking entry and an
 * overall count.
 */
package com.selbezo.model.entity.sign;

import java.io.Serializable;

public class MySignRankResult implements Serializable {

	private static final long serialVersionUID = 3053340376468764969L;

	/**
	 * Holds one SignRankItem, not a list; it is null until set.
	 */
	private SignRankItem items = null;
	private long myRank;
	private long allCount;
	public SignRankItem getItems() {
		return items;
	}
	public void setItems(SignRankItem items) {
		this.items = items;
	}
	public long getMyRank() {
		return myRank;
	}
	public void setMyRank(long myRank) {
		this.myRank = myRank;
	}
	public long getAllCount() {
		return allCount;
	}
	public void setAllCount(long allCount) {
		this.allCount = allCount;
	}

}
