/*
 * Reports a failed order query, with its code and message, to the status listener in
 * ListenerRegistry.
 */
package com.belnevik.sdk.kpay.payment;

import com.belnevik.sdk.kpay.api.ListenerRegistry;
import com.belnevik.sdk.kpay.listener.QueryPayOrderStatusListener;

/**
 * Posted runnable that reports a failed order query to the status listener.
 */
class OrderFailureNotifier implements Runnable {
    final String orderId;
    final int code;
    final String message;

    OrderFailureNotifier(String orderId, int code, String message) {
        this.orderId = orderId;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        QueryPayOrderStatusListener l = ListenerRegistry.getQueryStatusListener();
        // With no listener registered, the failure is dropped.
        if (l != null) {
            l.onError(orderId, code, message);
        }
    }
}
