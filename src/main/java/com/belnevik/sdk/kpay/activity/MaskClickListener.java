/*
 * Tapping the dim mask behind the chooser closes it, as cancel does.
 */
package com.belnevik.sdk.kpay.activity;

import android.view.View;

class MaskClickListener implements View.OnClickListener {
    final CardPayActivity activity;

    MaskClickListener(CardPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.hideValueChooser();
    }
}
