/*
 * Gives an order query's status and text to the status listener in ListenerRegistry, through its
 * onSuccess.
 */
package com.belnevik.sdk.kpay.payment;

import com.belnevik.sdk.kpay.api.ListenerRegistry;
import com.belnevik.sdk.kpay.listener.QueryPayOrderStatusListener;

/**
 * Posted runnable that gives an answered order query (its status and text) to the status listener.
 */
class OrderErrorNotifier implements Runnable {
    final String orderId;
    final int status;
    final String desc;

    OrderErrorNotifier(String orderId, int status, String desc) {
        this.orderId = orderId;
        this.status = status;
        this.desc = desc;
    }

    @Override
    public void run() {
        QueryPayOrderStatusListener l = ListenerRegistry.getQueryStatusListener();
        // With no listener registered, the result is dropped.
        if (l != null) {
            l.onSuccess(orderId, status, desc);
        }
    }
}
