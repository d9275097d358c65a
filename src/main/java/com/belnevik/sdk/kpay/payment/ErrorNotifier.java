/*
 * A Runnable, posted to the main thread, that delivers one error to the pay result listener and
 * then drops the order's app id. The listener from ListenerRegistry takes priority. The API's
 * listener is used only when the registry has none, so at most one listener is called.
 */
package com.belnevik.sdk.kpay.payment;

import com.belnevik.sdk.kpay.KPaySDK;
import com.belnevik.sdk.kpay.api.ListenerRegistry;
import com.belnevik.sdk.kpay.listener.PayResultListener;

class ErrorNotifier implements Runnable {
    final BasePayment payment;
    final String message;
    final String orderId;
    final int errorCode;

    ErrorNotifier(BasePayment payment, String orderId, int errorCode, String message) {
        this.payment = payment;
        this.orderId = orderId;
        this.errorCode = errorCode;
        this.message = message;
    }

    @Override
    public void run() {
        PayResultListener listener = ListenerRegistry.getPayResultListener();
        if (listener != null) {
            // A null message is passed on as an empty string, so listeners never receive null.
            listener.onError(this.orderId, this.errorCode, this.message == null ? "" : this.message);
        } else {
            listener = KPaySDK.getApi().getPayResultListener();
            if (listener != null) {
                listener.onError(this.orderId, this.errorCode, this.message == null ? "" : this.message);
            }
        }
        // Removed even when no listener exists, so a later queryOrderStatus for this order falls
        // back to the business id.
        BasePayment.orderAppIds.remove(this.orderId);
    }
}
