/*
 * Sends the order-creation reply, as text, to the payment that created the order, or reports a
 * network failure with code -10000.
 */
package com.belnevik.sdk.kpay.payment;

import android.app.Activity;

import com.belnevik.sdk.kpay.entity.PayParam;
import com.belnevik.sdk.kpay.http.ApiCallback;

/**
 * Hands the /charge/order reply to the channel that created the order.
 */
final class CreateOrderCallback implements ApiCallback {
    final BasePayment payment;
    final Activity activity;
    final PayParam param;

    CreateOrderCallback(BasePayment payment, Activity activity, PayParam param) {
        this.payment = payment;
        this.activity = activity;
        this.param = param;
    }

    @Override
    public void onResponse(Object response) {
        // The payment receives the original activity and parameters so it can carry on with this
        // order.
        payment.handleResponse(response.toString(), activity, param);
    }

    @Override
    public void onFailure(Object error) {
        payment.notifyError(param.getOrderId(), -10000, "KPaySDK网络请求失败");
    }
}
