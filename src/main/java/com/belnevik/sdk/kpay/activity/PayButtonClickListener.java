/*
 * Builds a PayParam from the checked channel, the activity's order id and its product, checks the
 * card fields when the channel is a card channel, and then marks the result pending, shows the
 * progress dialog and hands the request to KPaySDK's api. Any missing choice or empty field
 * returns before anything is sent.
 */
package com.belnevik.sdk.kpay.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import com.belnevik.sdk.kpay.KPaySDK;
import com.belnevik.sdk.kpay.entity.Currency;
import com.belnevik.sdk.kpay.entity.PayChannel;
import com.belnevik.sdk.kpay.entity.PayParam;
import com.belnevik.sdk.kpay.entity.PayResult;

/**
 * 收银台的支付按钮：用选中的渠道支付商品，充值卡渠道先检查卡号、密码和面值
 */
class PayButtonClickListener implements View.OnClickListener {
    final PayActivity activity;

    PayButtonClickListener(PayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        PayChannel channel = null;
        // Radio button i stands for payChannels[i]; PayChannelListListener adds one button per
        // channel in list order, and this lookup depends on that.
        for (int i = 0; i < this.activity.payChannels.size(); i++) {
            if (((RadioButton) this.activity.payChannelsRadioGroup.getChildAt(i)).isChecked()) {
                channel = this.activity.payChannels.get(i);
                break;
            }
        }
        // With no button checked, e.g. after an empty channel list, only a toast is shown.
        if (channel == null) {
            Toast.makeText(this.activity, "请选择支付方式", Toast.LENGTH_SHORT).show();
            return;
        }
        PayParam param = new PayParam();
        param.setOrderId(this.activity.orderId);
        param.setChannelId(channel.getId());
        param.setChannelType(channel.getType());
        param.setAmount(this.activity.product.getAmount());
        // The currency is sent as an ordinal, so RMB goes out as 0.
        param.setCurrency(Currency.RMB.ordinal());
        param.setProductName(this.activity.product.getName());
        // The product name is used as the description too.
        param.setProductDesc(this.activity.product.getName());
        if (channel.isCardChannel()) {
            String num = this.activity.cardNumEdit.getText().toString();
            String pass = this.activity.cardPassEdit.getText().toString();
            String amount = this.activity.cardAmountEdit.getText().toString();
            // The fields are checked in the order number, password, amount; the first empty one
            // gets focus and nothing is sent.
            if (TextUtils.isEmpty(num)) {
                this.activity.cardNumEdit.requestFocusFromTouch();
                return;
            }
            if (TextUtils.isEmpty(pass)) {
                this.activity.cardPassEdit.requestFocusFromTouch();
                return;
            }
            if (TextUtils.isEmpty(amount)) {
                this.activity.cardAmountEdit.requestFocusFromTouch();
                return;
            }
            PayParam.CardChannelParam cardParam = new PayParam.CardChannelParam();
            cardParam.setCardNum(num);
            cardParam.setCardPass(pass);
            // The face value text is parsed as an int and stored as a double, e.g. "50" becomes
            // 50.0.
            cardParam.setCardAmount(Integer.parseInt(amount));
            param.setCardChannelParam(cardParam);
        }
        // Pending is set before the request starts, so closing the screen while waiting reports
        // pending.
        this.activity.payResult.setStatus(PayResult.STATUS.PENDING);
        this.activity.progressDialog.show();
        KPaySDK.getApi().pay(this.activity, param);
    }
}
