/*
 * Dismissing the payment progress dialog closes PayActivity, unless it is already closing.
 */
package com.belnevik.sdk.kpay.activity;

import android.content.DialogInterface;

/**
 * 用户关掉支付中的进度框：界面关闭时按当前结果（处理中）回调
 */
class PayProgressDismissListener implements DialogInterface.OnDismissListener {
    final PayActivity activity;

    PayProgressDismissListener(PayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Avoids a second finish when the dialog goes away because the activity is already
        // closing.
        if (!this.activity.isFinishing()) {
            this.activity.finish();
        }
    }
}
