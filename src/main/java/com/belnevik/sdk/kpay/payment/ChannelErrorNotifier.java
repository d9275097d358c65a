/*
 * Reports a failed channel-list request to the registry listener, or else to the one on KPayApi.
 */
package com.belnevik.sdk.kpay.payment;

import com.belnevik.sdk.kpay.KPaySDK;
import com.belnevik.sdk.kpay.api.ListenerRegistry;
import com.belnevik.sdk.kpay.listener.GetPayChannelListListener;

/**
 * Posted runnable that reports a failed channel-list request.
 */
class ChannelErrorNotifier implements Runnable {
    final int code;
    final String message;

    ChannelErrorNotifier(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        GetPayChannelListListener l = ListenerRegistry.getChannelListListener();
        // If neither listener is set, the error is dropped.
        if (l == null) {
            l = KPaySDK.getApi().getPayChannelListListener();
        }
        if (l != null) {
            l.onError(code, message);
        }
    }
}
