/*
 * Reports a status the poller has no case for as onError, passing the status itself as the error
 * code along with the server's text, then finishes the poller.
 */
package com.belnevik.sdk.kpay.status;

import com.belnevik.sdk.kpay.listener.PayResultListener;

/**
 * Reports an order status the poller does not know, with the server's status and text.
 */
class UnexpectedStatusTask implements Runnable {
    final OrderStatusPoller.PollListener listener;
    final String orderId;
    final int status;
    final String msg;

    UnexpectedStatusTask(OrderStatusPoller.PollListener listener, String orderId, int status, String msg) {
        this.listener = listener;
        this.orderId = orderId;
        this.status = status;
        this.msg = msg;
    }

    @Override
    public void run() {
        PayResultListener l = SuccessNotifyTask.resultListener();
        if (l != null) {
            l.onError(orderId, status, msg);
        }
        // Finishes even without a listener, so an unknown status always ends the polling.
        listener.getPoller().finish();
    }
}
