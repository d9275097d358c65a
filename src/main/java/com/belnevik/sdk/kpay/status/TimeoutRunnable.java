/*
 * Keeps a poll from running past its timeout by re-posting itself on the poller's handler until
 * the time is up, then reporting the order pending.
 */
package com.belnevik.sdk.kpay.status;

import com.belnevik.sdk.kpay.api.ListenerRegistry;
import com.belnevik.sdk.kpay.listener.PayResultListener;
import com.belnevik.sdk.kpay.listener.QueryPayOrderStatusListener;

/**
 * Before the timeout it re-arms itself for the time left; after it, polling stops and the order
 * is reported pending (it may still be paid later).
 */
class TimeoutRunnable implements Runnable {
    final OrderStatusPoller poller;

    TimeoutRunnable(OrderStatusPoller poller) {
        this.poller = poller;
    }

    @Override
    public void run() {
        if (poller.handler == null) {
            return;
        }
        // Time left is measured from startTime: with timeoutMs 60000 and 45000 ms gone, left is
        // 15000 and the check runs again in 15 s.
        long left = poller.timeoutMs - (System.currentTimeMillis() - poller.startTime);
        if (left > 0) {
            // Removing first keeps at most one copy of this runnable queued on the handler.
            poller.handler.removeCallbacks(this);
            poller.handler.postDelayed(this, left);
            return;
        }
        ListenerRegistry.setQueryStatusListener((QueryPayOrderStatusListener) null);
        PayResultListener l = SuccessNotifyTask.resultListener();
        if (l != null) {
            l.onPending(poller.orderId);
        }
        poller.finish();
    }
}
