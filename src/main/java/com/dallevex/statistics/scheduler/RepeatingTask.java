/*
 * Runnable that, once started, reposts itself on a Handler every intervalMillis and passes a
 * counter to a listener, moving the counter up or down by one on each tick.
 */
package com.dallevex.statistics.scheduler;

import android.os.Handler;

/**
 *
 * 重复执行的任务
 *
 */
public class RepeatingTask implements Runnable {

	public static interface OnTickListener {
		void onTick(int tick);
	}

	/**
	 * Default listener that ignores ticks, so run never needs a null check.
	 */
	private static final OnTickListener NO_OP_LISTENER = new OnTickListener() {
		@Override
		public void onTick(int tick) {

		}
	};

	private final Handler handler;
	private OnTickListener listener = NO_OP_LISTENER;
	private int count;
	private final long intervalMillis;
    private final int step;
    private boolean running = false;

	public RepeatingTask(Handler handler, int initTick,
			long intervalMillis, boolean isAsc) {
		this.handler = handler;
		this.count = initTick;
		this.intervalMillis = intervalMillis;
		this.step = isAsc ? 1 : -1;
	}

	/**
	 * Removing any queued run first means repeated start calls never make two repost chains. The
	 * first tick comes after delayMillis.
	 */
	public RepeatingTask start(long delayMillis) {
	    handler.removeCallbacks(this);
		running = true;
		handler.postDelayed(this, delayMillis);
		return this;
	}

	public RepeatingTask stop() {
	    handler.removeCallbacks(this);
		// With running false, a run that still fires does nothing and does not repost.
		running = false;
		return this;
	}

	public void setListener(OnTickListener listener) {
		this.listener = listener == null ? NO_OP_LISTENER : listener;
	}

	@Override
	public void run() {
		if (running) {
			// The listener gets the current count, and then count moves by step: initTick 10
			// counting down gives 10, 9, 8 and so on.
			listener.onTick(count);
			count += step;
			handler.postDelayed(this, intervalMillis);
		}
	}

}
