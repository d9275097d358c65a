/*
 * Serves as the SDK's payment entry point. It owns one instance of each payment handler and routes
 * every pay request to one of them. pay first rewrites a channel type 4 request into a concrete
 * type and id. It then picks a handler by type, and by id for type 3, and asks that handler to
 * create the order. A request is dropped without any callback when payment is closed in the global
 * config or when no handler matches. The channel list listener and result listener are only stored
 * here; the handlers' notifiers read them back.
 */
package com.belnevik.sdk.kpay.api.impl;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.belnevik.sdk.kpay.KPaySDK;
import com.belnevik.sdk.kpay.api.KPayApi;
import com.belnevik.sdk.kpay.entity.PayParam;
import com.belnevik.sdk.kpay.listener.GetPayChannelListListener;
import com.belnevik.sdk.kpay.listener.PayResultListener;
import com.belnevik.sdk.kpay.payment.AliPayChannel;
import com.belnevik.sdk.kpay.payment.BasePayment;
import com.belnevik.sdk.kpay.payment.CardPayment;
import com.belnevik.sdk.kpay.payment.QQPayHandler;
import com.belnevik.sdk.kpay.payment.QRCodePayHandler;
import com.belnevik.sdk.kpay.payment.WebViewPayHandler;
import com.belnevik.sdk.kpay.status.PackageUtils;

public class KPayApiImpl implements KPayApi {
    /**
     * Each handler is created once per KPayApiImpl and reused for every request routed to it.
     */
    private CardPayment cardChannel = new CardPayment();
    private AliPayChannel alipayChannel = new AliPayChannel();
    private WebViewPayHandler directChannel = new WebViewPayHandler();
    private GetPayChannelListListener channelListListener;
    private QQPayHandler thirdPartyChannel = new QQPayHandler();
    private QRCodePayHandler quickChannel = new QRCodePayHandler();
    private PayResultListener resultListener;

    // Channel type 4 is resolved to the Alipay app when it is installed, otherwise to channel 10
    private PayParam prepareParam(Context context, PayParam origin) {
        // Other types pass through and the caller's object is used as it is. Type 4 gets a fresh
        // copy, so the caller's PayParam is never changed.
        if (origin.getChannelType() != 4) {
            return origin;
        }
        PayParam param = new PayParam();
        param.setCurrency(origin.getCurrency());
        param.setAmount(origin.getAmount());
        param.setProductName(origin.getProductName());
        param.setOrderId(origin.getOrderId());
        param.setProductDesc(origin.getProductDesc());
        param.setCardChannelParam(origin.getCardChannelParam());
        param.setAppId(origin.getAppId());
        // Channel id 9 with the Alipay app installed becomes id 9, type 3, which selectChannel
        // routes to alipayChannel. Any other id, or id 9 without the app, becomes id 10, type 1
        // and goes to directChannel.
        if (origin.getChannelId() == 9 && PackageUtils.isPackageInstalled(context, "com.eg.android.AlipayGphone")) {
            param.setChannelId(9);
            param.setChannelType(3);
        } else {
            param.setChannelId(10);
            param.setChannelType(1);
        }
        return param;
    }

    private BasePayment selectChannel(PayParam param) {
        if (param == null) {
            return null;
        }
        BasePayment channel = null;
        switch (param.getChannelType()) {
            case 1:
                channel = this.directChannel;
                break;
            case 2:
                channel = this.cardChannel;
                break;
            case 3:
                // For type 3, any channel id other than 9 or 14 yields null, and unlike an unknown
                // type it is not logged.
                switch (param.getChannelId()) {
                    case 9:
                        channel = this.alipayChannel;
                        break;
                    case 14:
                        channel = this.thirdPartyChannel;
                        break;
                    default:
                        break;
                }
                break;
            case 5:
                channel = this.quickChannel;
                break;
            default:
                // Unknown types are only logged. Returning null makes pay do nothing, so the
                // result listener is never called for such a request.
                Log.e("KPayApiImpl", "unknown channel type for pay param: " + param.getChannelType());
                break;
        }
        return channel;
    }

    @Override
    public GetPayChannelListListener getPayChannelListListener() {
        return this.channelListListener;
    }

    @Override
    public PayResultListener getPayResultListener() {
        return this.resultListener;
    }

    @Override
    public void getPayChannelList(String appId) {
        if (KPaySDK.getGlobalConfig().isOpenPay()) {
            BasePayment.requestPayChannelList(appId);
        }
    }

    @Override
    public void pay(Activity activity, PayParam param) {
        if (KPaySDK.getGlobalConfig().isOpenPay()) {
            // prepareParam must run before selectChannel, because the switch has no case for type
            // 4.
            param = prepareParam(activity, param);
            BasePayment channel = selectChannel(param);
            if (channel != null) {
                // Order creation is asynchronous; its outcome reaches the result listener through
                // the handler's notify methods.
                channel.createOrder(activity, param);
            }
        }
    }

    @Override
    public void setPayChannelListListener(GetPayChannelListListener listener) {
        this.channelListListener = listener;
    }

    @Override
    public void setPayResultListener(PayResultListener listener) {
        this.resultListener = listener;
    }
}
