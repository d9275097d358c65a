/*
 * Click handler for the refresh button that asks PayActivity to request the channel list again.
 */
package com.belnevik.sdk.kpay.activity;

import android.view.View;

class RefreshChannelsClickListener implements View.OnClickListener {
    final PayActivity activity;

    RefreshChannelsClickListener(PayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.requestPayChannels();
    }
}
