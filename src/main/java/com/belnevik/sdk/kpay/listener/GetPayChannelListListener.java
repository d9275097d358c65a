/*
 * Receiver of the channel-list result.
 */
package com.belnevik.sdk.kpay.listener;

import com.belnevik.sdk.kpay.entity.CardPayChannel;
import com.belnevik.sdk.kpay.entity.PayChannel;

import java.util.List;

public interface GetPayChannelListListener {
    /**
     * @param channels     全部渠道
     * @param cardChannels 其中的充值卡渠道
     */
    void onSuccess(List<PayChannel> channels, List<CardPayChannel> cardChannels);

    void onError(int code, String msg);
}
