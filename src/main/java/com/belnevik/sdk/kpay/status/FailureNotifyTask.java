/*
 * Reports a failed order with code -10003 to the pay result listener, then finishes the poller.
 */
package com.belnevik.sdk.kpay.status;

import com.belnevik.sdk.kpay.listener.PayResultListener;

/**
 * Reports an order whose payment or delivery failed and closes the polling screen.
 */
class FailureNotifyTask implements Runnable {
    final OrderStatusPoller.PollListener listener;
    final String orderId;

    FailureNotifyTask(OrderStatusPoller.PollListener listener, String orderId) {
        this.listener = listener;
        this.orderId = orderId;
    }

    @Override
    public void run() {
        PayResultListener l = SuccessNotifyTask.resultListener();
        // The poller is finished even when no result listener is set.
        if (l != null) {
            l.onError(orderId, -10003, "支付失败");
        }
        listener.getPoller().finish();
    }
}
