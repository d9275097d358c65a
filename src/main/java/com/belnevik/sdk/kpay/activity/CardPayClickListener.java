/*
 * Checks the card form and starts a card payment when the pay button is clicked. It checks fields
 * in a fixed order: card number, then password, then a chosen value. It stops at the first one
 * missing, either focusing that field or opening the value chooser. Once all are present it builds
 * a PayParam from the selected channel and value, marks the activity's result as pending, and
 * passes the request to the SDK API. The outcome arrives later through a result listener.
 */
package com.belnevik.sdk.kpay.activity;

import android.text.TextUtils;
import android.view.View;

import com.belnevik.sdk.kpay.KPaySDK;
import com.belnevik.sdk.kpay.entity.CardPayChannel;
import com.belnevik.sdk.kpay.entity.Currency;
import com.belnevik.sdk.kpay.entity.PayParam;
import com.belnevik.sdk.kpay.entity.PayResult;

class CardPayClickListener implements View.OnClickListener {
    final CardPayActivity activity;

    CardPayClickListener(CardPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (TextUtils.isEmpty(this.activity.cardNumEdit.getText().toString())) {
            this.activity.cardNumEdit.requestFocusFromTouch();
        } else if (TextUtils.isEmpty(this.activity.cardPassEdit.getText().toString())) {
            this.activity.cardPassEdit.requestFocusFromTouch();
        } else if (this.activity.selectedValueIndex < 0) {
            this.activity.showValueChooser();
        } else {
            // selectedChannelIndex and selectedValueIndex must be valid indexes into the
            // activity's lists; only the value index is checked here, and only for being negative.
            CardPayChannel channel = this.activity.cardPayChannels.get(this.activity.selectedChannelIndex);
            PayParam param = new PayParam();
            param.setChannelId(channel.getId());
            param.setChannelType(channel.getType());
            int amount = channel.getValueList().get(this.activity.selectedValueIndex);
            // In debug mode every payment is charged a fixed amount of 1
            double debugAmount = 1.0d;
            if (!KPaySDK.isDebugMode()) {
                debugAmount = amount;
            }
            param.setAmount(debugAmount);
            // Name and description use the chosen value, not the charged amount. For example, a
            // value of 50 gives the description "50元点卡充值" even when debug mode charges 1.
            param.setProductName(channel.getTitle() + amount + "元");
            param.setProductDesc(amount + "元点卡充值");
            param.setCurrency(Currency.RMB.ordinal());
            param.setOrderId(this.activity.orderId);
            // Only channel type 2 carries the card number, password and card amount, and only this
            // path shows the progress dialog.
            if (param.getChannelType() == 2) {
                PayParam.CardChannelParam cardParam = new PayParam.CardChannelParam();
                cardParam.setCardNum(this.activity.cardNumEdit.getText().toString());
                cardParam.setCardPass(this.activity.cardPassEdit.getText().toString());
                cardParam.setCardAmount(amount);
                param.setCardChannelParam(cardParam);
                this.activity.progressDialog.show();
            }
            // Set before pay, so the activity's result reads pending until a listener callback
            // overwrites it.
            this.activity.payResult.setStatus(PayResult.STATUS.PENDING);
            KPaySDK.getApi().pay(this.activity, param);
        }
    }
}
