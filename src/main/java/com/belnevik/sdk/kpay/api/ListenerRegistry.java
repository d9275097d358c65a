/*
 * Process-wide holder for the listeners of the SDK's own screens; the notifiers ask it first.
 */
package com.belnevik.sdk.kpay.api;

import com.belnevik.sdk.kpay.listener.GetPayChannelListListener;
import com.belnevik.sdk.kpay.listener.PayResultListener;
import com.belnevik.sdk.kpay.listener.QueryPayOrderStatusListener;

/**
 * SDK 自带界面注册的监听，有注册时优先于 KPayApi 上业务方设置的监听
 */
public class ListenerRegistry {
    /**
     * One static slot per kind of listener; setting a new one replaces the old, and setting null
     * lets the channel notifiers fall back to KPayApi's listener.
     */
    private static PayResultListener payResultListener;
    private static GetPayChannelListListener channelListListener;
    /**
     * The order-status notifiers read only this slot, so with it empty their results are dropped.
     */
    private static QueryPayOrderStatusListener queryStatusListener;

    public static PayResultListener getPayResultListener() {
        return payResultListener;
    }

    public static GetPayChannelListListener getChannelListListener() {
        return channelListListener;
    }

    public static QueryPayOrderStatusListener getQueryStatusListener() {
        return queryStatusListener;
    }

    public static void setListener(PayResultListener listener) {
        payResultListener = listener;
    }

    public static void setListener(GetPayChannelListListener listener) {
        channelListListener = listener;
    }

    public static void setListener(QueryPayOrderStatusListener listener) {
        queryStatusListener = listener;
    }

    /**
     * Writes the same field as the setListener overload for this type.
     */
    public static void setQueryStatusListener(QueryPayOrderStatusListener listener) {
        queryStatusListener = listener;
    }
}
