/*
 * Runnable that sends one order status query, reading the poller's orderId each time it runs
 * rather than when it is built.
 */
package com.belnevik.sdk.kpay.status;

import com.belnevik.sdk.kpay.payment.BasePayment;

/**
 * Sends one status query for the poller's order.
 */
class PollRunnable implements Runnable {
    final OrderStatusPoller poller;

    PollRunnable(OrderStatusPoller poller) {
        this.poller = poller;
    }

    @Override
    public void run() {
        BasePayment.queryOrderStatus(poller.orderId);
    }
}
