/*
 * Polls an order's payment status on a Handler until it reaches a final state, an error or a
 * timeout. The constructor schedules timeoutTask after timeoutMs. start registers a PollListener
 * in ListenerRegistry and schedules pollTask after pollIntervalMs, and each query result that
 * reaches the listener either schedules another poll or posts a notify task. Clearing the registry
 * entry stops polling, because schedulePoll returns when no listener is registered.
 */
package com.belnevik.sdk.kpay.status;

import android.app.Activity;
import android.os.Handler;

import com.belnevik.sdk.kpay.api.ListenerRegistry;
import com.belnevik.sdk.kpay.entity.order.Order;
import com.belnevik.sdk.kpay.listener.QueryPayOrderStatusListener;

public class OrderStatusPoller {

	Handler handler;
	String orderId;
	long timeoutMs;
	long startTime;
	private long pollIntervalMs;

	private Activity activity;
	private PollListener statusListener;

	private Runnable pollTask;
	private Runnable timeoutTask;

	public OrderStatusPoller(Activity activity, Handler handler,
			String orderId, long timeoutMs, long pollIntervalMs) {

		pollTask = new PollRunnable(this);
		timeoutTask = new TimeoutRunnable(this);

		this.handler = handler;
		this.orderId = orderId;
		this.activity = activity;
		this.timeoutMs = timeoutMs;
		this.pollIntervalMs = pollIntervalMs;
		startTime = System.currentTimeMillis();

		handler.postDelayed(timeoutTask, timeoutMs);

	}

	/**
	 * Removes both pending tasks and closes the activity but keeps the references, whereas destroy
	 * also nulls them and clears the registered listener.
	 */
	final void finish() {
		if (handler != null) {
			handler.removeCallbacks(timeoutTask);
			handler.removeCallbacks(pollTask);
		}
		if (activity != null) {
			activity.finish();
		}
	}

	public void start() {
		timeoutTask.run();
		if (statusListener == null) {
			statusListener = new PollListener();
		}
		ListenerRegistry.setQueryStatusListener(statusListener);
		statusListener.schedulePoll();
	}

	public void unregisterListener() {
		ListenerRegistry.setQueryStatusListener((QueryPayOrderStatusListener) null);
	}

	public void destroy() {
		if (handler != null) {
			handler.removeCallbacks(timeoutTask);
			handler.removeCallbacks(pollTask);
		}
		activity = null;
		handler = null;
		ListenerRegistry.setQueryStatusListener((QueryPayOrderStatusListener) null);
	}

	/**
	 * Receives query results and uses the outer poller's handler and pollTask, which is why every
	 * use of handler is null-checked for the case after destroy.
	 */
	class PollListener implements QueryPayOrderStatusListener {

		private PollListener() {
		}

		OrderStatusPoller getPoller() {
			return OrderStatusPoller.this;
		}

		@Override
		public void onSuccess(final String orderId, int status, String msg) {

			Order.Status orderStatus = Order.Status.valueOf(status);

			// Intermediate states schedule another poll. NOTICE_BUSINESS_SUCCESS_PAY_SUCCESS and
			// unknown statuses clear the listener before posting a task, while the two failure
			// states post FailureNotifyTask and leave the listener registered.
			switch (orderStatus) {

			case START_ORDER:
			case CARD_PAY_START:
			case PENDING:
			case PAY_SUCCESS:
			case NOTICE_CURRENCY_SUCCESS:
				schedulePoll();
				break;
			case NOTICE_BUSINESS_SUCCESS_PAY_SUCCESS:
				ListenerRegistry.setQueryStatusListener((QueryPayOrderStatusListener) null);
				if (handler != null) {
					handler.post(new SuccessNotifyTask(this, orderId));
				}
				break;
			case NOTICE_CURRENCY_FAIL:
			case NOTICE_BUSINESS_FAIL:
				if (handler != null) {
					handler.post(new FailureNotifyTask(this, orderId));
				}
				break;
			default: // 未预料到的其他状态
				ListenerRegistry.setQueryStatusListener((QueryPayOrderStatusListener) null);
				if (handler != null) {
					handler.post(new UnexpectedStatusTask(this, orderId, status,
							msg));
				}
				break;
			}

		}

		@Override
		public void onError(final String orderId, int errCode,
				final String errMsg) {

			// a network failure (-10000) keeps polling
			if (errCode == -10000) {
				schedulePoll();
			} else {
				ListenerRegistry.setQueryStatusListener((QueryPayOrderStatusListener) null);
				if (handler != null) {
					handler.post(new QueryErrorTask(this, orderId, errCode,
							errMsg));
				}
			}

		}

		/**
		 * Schedules a poll only while a listener is registered, so clearing it in onSuccess or
		 * onError ends the cycle; after destroy the handler is null and nothing is scheduled.
		 */
		public void schedulePoll() {
			QueryPayOrderStatusListener l = ListenerRegistry.getQueryStatusListener();
			if (l == null) {
				return;
			}
			if (handler != null) {
				handler.postDelayed(pollTask,
						pollIntervalMs);
			}
		}

	}

}
