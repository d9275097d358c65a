/*
 * Splits the card channels out of the channel list and hands both lists to the registry listener,
 * or else to the one on KPayApi.
 */
package com.belnevik.sdk.kpay.payment;

import com.belnevik.sdk.kpay.KPaySDK;
import com.belnevik.sdk.kpay.api.ListenerRegistry;
import com.belnevik.sdk.kpay.entity.CardPayChannel;
import com.belnevik.sdk.kpay.entity.PayChannel;
import com.belnevik.sdk.kpay.listener.GetPayChannelListListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Posted runnable that hands the channel list on, with the card channels also as a list of their own.
 */
class ChannelListNotifier implements Runnable {
    final List<PayChannel> channels;

    ChannelListNotifier(List<PayChannel> channels) {
        this.channels = channels;
    }

    @Override
    public void run() {
        // Keeps list order: for types 1, 2, 3, 2 the card list holds the second and fourth
        // channels.
        List<CardPayChannel> cardChannels = new ArrayList<CardPayChannel>();
        for (PayChannel channel : channels) {
            if (channel.isCardChannel()) {
                // The cast needs every type-2 channel to be a CardPayChannel.
                cardChannels.add((CardPayChannel) channel);
            }
        }
        GetPayChannelListListener l = ListenerRegistry.getChannelListListener();
        if (l == null) {
            l = KPaySDK.getApi().getPayChannelListListener();
        }
        if (l != null) {
            // The full list is passed on as received, together with the new card list.
            l.onSuccess(channels, cardChannels);
        }
    }
}
