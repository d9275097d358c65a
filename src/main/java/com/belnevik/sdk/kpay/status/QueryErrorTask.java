/*
 * Reports a refused or unreadable status query as onError with the server's code and text, then
 * finishes the poller.
 */
package com.belnevik.sdk.kpay.status;

import com.belnevik.sdk.kpay.listener.PayResultListener;

/**
 * Reports a status query the server refused or that could not be parsed.
 */
class QueryErrorTask implements Runnable {
    final OrderStatusPoller.PollListener listener;
    final String orderId;
    final int errCode;
    final String errMsg;

    QueryErrorTask(OrderStatusPoller.PollListener listener, String orderId, int errCode, String errMsg) {
        this.listener = listener;
        this.orderId = orderId;
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    @Override
    public void run() {
        PayResultListener l = SuccessNotifyTask.resultListener();
        if (l != null) {
            l.onError(orderId, errCode, errMsg);
        }
        // finish runs even when no result listener is set, so polling stops in every case.
        listener.getPoller().finish();
    }
}
