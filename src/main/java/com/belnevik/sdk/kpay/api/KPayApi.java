/*
 * Entry points for fetching channels and paying, with the listeners that receive the results.
 */
package com.belnevik.sdk.kpay.api;

import android.app.Activity;

import com.belnevik.sdk.kpay.entity.PayParam;
import com.belnevik.sdk.kpay.listener.GetPayChannelListListener;
import com.belnevik.sdk.kpay.listener.PayResultListener;

public interface KPayApi {
    GetPayChannelListListener getPayChannelListListener();

    PayResultListener getPayResultListener();

    /**
     * Results go to the channel-list listener; one registered in ListenerRegistry takes precedence
     * over the one set here.
     */
    void getPayChannelList(String appId);

    void pay(Activity activity, PayParam param);

    void setPayChannelListListener(GetPayChannelListListener listener);

    void setPayResultListener(PayResultListener listener);
}
