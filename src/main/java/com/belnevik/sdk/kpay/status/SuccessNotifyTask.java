/*
 * Reports a paid order through the result listener and finishes the poller; its resultListener
 * lookup is also used by the other status tasks.
 */
package com.belnevik.sdk.kpay.status;

import com.belnevik.sdk.kpay.KPaySDK;
import com.belnevik.sdk.kpay.api.ListenerRegistry;
import com.belnevik.sdk.kpay.listener.PayResultListener;

/**
 * Reports a paid order and closes the polling screen.
 */
class SuccessNotifyTask implements Runnable {
    final OrderStatusPoller.PollListener listener;
    final String orderId;

    SuccessNotifyTask(OrderStatusPoller.PollListener listener, String orderId) {
        this.listener = listener;
        this.orderId = orderId;
    }

    /** The registry listener of an SDK screen, else the one set on the API. */
    static PayResultListener resultListener() {
        PayResultListener l = ListenerRegistry.getPayResultListener();
        // The registry listener wins when both are set; when neither is set, null comes back and
        // callers skip the report.
        return l != null ? l : KPaySDK.getApi().getPayResultListener();
    }

    @Override
    public void run() {
        PayResultListener l = resultListener();
        if (l != null) {
            l.onSuccess(orderId);
        }
        // Finishing comes after the report and happens even when there was no listener to tell.
        listener.getPoller().finish();
    }
}
