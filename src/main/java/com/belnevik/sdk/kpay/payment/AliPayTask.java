/*
 * Runs on a worker thread. It calls the Alipay SDK's PayTask with the order URL, then maps the
 * returned status onto one of the channel's notify methods, which post to the main thread. An
 * empty result is reported as error -10001 without being parsed.
 */
package com.belnevik.sdk.kpay.payment;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.belnevik.sdk.kpay.entity.order.AliPayOrder;

class AliPayTask implements Runnable {
    final AliPayChannel channel;
    final Activity activity;
    final AliPayOrder order;

    AliPayTask(AliPayChannel channel, Activity activity, AliPayOrder aliPayOrder) {
        this.channel = channel;
        this.activity = activity;
        this.order = aliPayOrder;
    }

    @Override
    public void run() {
        PayTask task = new PayTask(this.activity);
        // The second argument lets the SDK show its own loading indicator while the call blocks
        // this thread.
        String result = task.pay(this.order.getUrl(), true);
        Log.i("AliPayService", "Pay alipayApp result: " + result);
        if (TextUtils.isEmpty(result)) {
            this.channel.notifyError(this.order.getOrderId(), -10001, "Alipay Result Parse Error.");
            return;
        }
        AliPayChannel.AliPayResult aliPayResult = AliPayChannel.parseAlipayResult(result);
        int status = 0;
        try {
            // If the status text cannot be parsed, status stays 0 and the default branch below
            // reports the order as pending.
            status = Integer.valueOf(aliPayResult.getResultStatus());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only three statuses are told apart: 4000 reports error -10003 with the memo and status,
        // 6001 reports cancel, and 9000 reports success. Every other status is reported as
        // pending.
        switch (status) {
            case 4000:
                this.channel.notifyError(this.order.getOrderId(), -10003, "AliPayResult: memo:" + aliPayResult.getMemo() + " status:" + status);
                return;
            case 6001:
                this.channel.notifyCancel(this.order.getOrderId());
                return;
            case 9000:
                this.channel.notifySuccess(this.order.getOrderId());
                return;
            default:
                this.channel.notifyPending(this.order.getOrderId());
                return;
        }
    }
}
