/*
 * A Runnable, posted to the main thread, that reports a successful order to at most one listener,
 * preferring ListenerRegistry's over the API's, and then removes the order from orderAppIds.
 */
package com.belnevik.sdk.kpay.payment;

import com.belnevik.sdk.kpay.KPaySDK;
import com.belnevik.sdk.kpay.api.ListenerRegistry;
import com.belnevik.sdk.kpay.listener.PayResultListener;

class SuccessNotifier implements Runnable {
    final BasePayment payment;
    final String orderId;

    SuccessNotifier(BasePayment payment, String orderId) {
        this.payment = payment;
        this.orderId = orderId;
    }

    @Override
    public void run() {
        PayResultListener listener = ListenerRegistry.getPayResultListener();
        if (listener != null) {
            listener.onSuccess(this.orderId);
        } else {
            PayResultListener payResultListener = KPaySDK.getApi().getPayResultListener();
            if (payResultListener != null) {
                payResultListener.onSuccess(this.orderId);
            }
        }
        // Cleanup happens whether or not a listener was found, so the entry never outlives its
        // success notification.
        BasePayment.orderAppIds.remove(this.orderId);
    }
}
