/*
 * Two time-window checks share the one lastTime stamp: checkExpired reports whether the previous
 * call came within thresholdMs, and isDoubleTap reports a second tap within the fixed
 * minIntervalMs. Because both methods write lastTime, calling both on one instance makes each see
 * the other's calls.
 */
package com.selbezo.app.util;

/**
 * 频率限制器
 */
public class RateLimiter {
	private long thresholdMs = 500;
	private long minIntervalMs = 300;
	private long lastTime = 0;

	public RateLimiter() {
	}

	public RateLimiter(long thresholdMs) {
		this.thresholdMs = thresholdMs;
	}

	public void setThresholdMs(long thresholdMs) {
		this.thresholdMs = thresholdMs;
	}

	/**
	 * 检查间隔是否超过阈值
	 * @return 超过阈值返回false，否则返回true
	 */
	public boolean checkExpired() {

		long currentTime = System.currentTimeMillis();

		// Every call moves lastTime, so calls spaced under the threshold keep returning true; with
		// 500 ms, a first call and then calls 400 ms apart give false, true, true.
		if (currentTime - lastTime > thresholdMs) {
			lastTime = currentTime;
			return false;
		} else {
			lastTime = currentTime;
			return true;
		}
	}

	/**
	 * 检查双击
	 * @return true双击，false单击
	 */
	public boolean isDoubleTap() {
		long currentTime = System.currentTimeMillis();

		if (currentTime - lastTime < minIntervalMs) {
			// Resetting to -1 makes the next tap count as a first tap, so three quick taps give
			// one double tap, not two.
			lastTime = -1;
			return true;
		} else {
			lastTime = currentTime;
			return false;
		}
	}
}
