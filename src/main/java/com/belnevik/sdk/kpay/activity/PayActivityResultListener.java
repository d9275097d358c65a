/*
 * Applies payment outcomes to PayActivity's payResult and finishes the activity, the same way the
 * card screen's listener does. Each callback returns early when the order id differs from the
 * activity's own, so callbacks for other orders change nothing. activity.orderId must be non-null,
 * because equals is called on it.
 */
package com.belnevik.sdk.kpay.activity;

import com.belnevik.sdk.kpay.entity.PayResult;
import com.belnevik.sdk.kpay.listener.PayResultListener;

class PayActivityResultListener implements PayResultListener {
    final PayActivity activity;

    PayActivityResultListener(PayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String orderId) {
        // A mismatch leaves both the status and the activity untouched.
        if (!this.activity.orderId.equals(orderId)) {
            return;
        }
        this.activity.payResult.setStatus(PayResult.STATUS.SUCCESS);
        this.activity.finish();
    }

    @Override
    public void onCancel(String orderId) {
        if (!this.activity.orderId.equals(orderId)) {
            return;
        }
        this.activity.payResult.setStatus(PayResult.STATUS.CANCEL);
        this.activity.finish();
    }

    @Override
    public void onError(String orderId, int code, String msg) {
        if (!this.activity.orderId.equals(orderId)) {
            return;
        }
        this.activity.payResult.setStatus(PayResult.STATUS.ERROR);
        // The error code and message are recorded only here. Success, cancel and pending set just
        // the status.
        this.activity.payResult.setErrorCode(code);
        this.activity.payResult.setMessage(msg);
        this.activity.finish();
    }

    @Override
    public void onPending(String orderId) {
        if (!this.activity.orderId.equals(orderId)) {
            return;
        }
        this.activity.payResult.setStatus(PayResult.STATUS.PENDING);
        this.activity.finish();
    }
}
