/*
 * Dismissing the card submission progress dialog closes CardPayActivity, unless it is already
 * closing.
 */
package com.belnevik.sdk.kpay.activity;

import android.content.DialogInterface;

/**
 * 用户关掉提交中的进度框：订单已提交，界面关闭时按当前结果（处理中）回调
 */
class CardProgressDismissListener implements DialogInterface.OnDismissListener {
    final CardPayActivity activity;

    CardProgressDismissListener(CardPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The check avoids a second finish when the dialog goes away because the activity is
        // already closing.
        if (!this.activity.isFinishing()) {
            this.activity.finish();
        }
    }
}
