/*
 * Click handler that closes CardPayActivity's face-value chooser without changing the selected
 * value index.
 */
package com.belnevik.sdk.kpay.activity;

import android.view.View;

class CancelChooseClickListener implements View.OnClickListener {
    final CardPayActivity activity;

    CancelChooseClickListener(CardPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.hideValueChooser();
    }
}
