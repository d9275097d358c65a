/*
 * Holds one user's check-in record: last check-in time, current streak, total days, make-up
 * check-in count, points and a compact history string, with plain getters and setters and no
 * logic.
 */
package com.selbezo.model.entity.sign;

import java.io.Serializable;

/**
 * 签到表
 */
public class McSign  implements Serializable {

    // 用户id
    private long userId;
    // 最后签到时间
    private long lastSignTime;
    // 连续签到天数
    private long continueSignCount;
    // 累计签到天数
    private long allSignCount;
    // 补签次数
    private int reSignCount;
    // 积分金额
    private long signIntegral;
    // 签到历史，存数字 1：表示从这一天开始连续签到，0：表示这一天没有签到，从最近一周的周一开始存，存14个数字
    private String signHistory;
    // 创建时间
    private long createTime;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getLastSignTime() {
		return lastSignTime;
	}

	public void setLastSignTime(long lastSignTime) {
		this.lastSignTime = lastSignTime;
	}

	public long getContinueSignCount() {
		return continueSignCount;
	}

	public void setContinueSignCount(long continueSignCount) {
		this.continueSignCount = continueSignCount;
	}

	public long getAllSignCount() {
		return allSignCount;
	}

	public void setAllSignCount(long allSignCount) {
		this.allSignCount = allSignCount;
	}

	/**
	 * Unlike the other counters, this one is an int, not a long.
	 */
	public int getReSignCount() {
		return reSignCount;
	}

	public void setReSignCount(int reSignCount) {
		this.reSignCount = reSignCount;
	}

	public long getSignIntegral() {
		return signIntegral;
	}

	public void setSignIntegral(long signIntegral) {
		this.signIntegral = signIntegral;
	}

	/**
	 * Returns the stored digit string as is; nothing here checks its 14-digit length or its 0 and
	 * 1 content, so callers parsing it must cope with null or odd lengths.
	 */
	public String getSignHistory() {
		return signHistory;
	}

	public void setSignHistory(String signHistory) {
		this.signHistory = signHistory;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

}
