/*
 * Click handler that opens CardPayActivity's face-value chooser.
 */
package com.belnevik.sdk.kpay.activity;

import android.view.View;

class ChooseValueClickListener implements View.OnClickListener {
    final CardPayActivity activity;

    ChooseValueClickListener(CardPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.showValueChooser();
    }
}
