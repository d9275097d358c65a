/*
 * Receiver of payment results by order id.
 */
package com.belnevik.sdk.kpay.listener;

public interface PayResultListener {
    void onSuccess(String orderId);

    void onError(String orderId, int code, String msg);

    void onPending(String orderId);

    void onCancel(String orderId);
}
