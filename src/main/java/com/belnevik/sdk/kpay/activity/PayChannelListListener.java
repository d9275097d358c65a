/*
 * Rebuilds PayActivity's channel radio group from a successful channel-list result and shows or
 * hides the refresh button; the separate card-channel list is not used here.
 */
package com.belnevik.sdk.kpay.activity;

import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import com.belnevik.sdk.kpay.R;
import com.belnevik.sdk.kpay.entity.CardPayChannel;
import com.belnevik.sdk.kpay.entity.PayChannel;
import com.belnevik.sdk.kpay.listener.GetPayChannelListListener;

import java.util.List;

/**
 * 收银台收到渠道列表：每个渠道一个单选项，默认选第一个；失败时显示刷新按钮
 */
class PayChannelListListener implements GetPayChannelListListener {
    final PayActivity activity;

    PayChannelListListener(PayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(List<PayChannel> channels, List<CardPayChannel> cardChannels) {
        // The list and the buttons are rebuilt in the same order, so button index i matches
        // payChannels[i] for PayButtonClickListener.
        this.activity.payChannels.clear();
        this.activity.payChannels.addAll(channels);
        this.activity.payChannelsRadioGroup.removeAllViews();
        for (PayChannel channel : channels) {
            RadioButton button = new RadioButton(this.activity);
            button.setText(channel.getTitle());
            this.activity.payChannelsRadioGroup.addView(button);
        }
        // An empty list leaves no button checked; the refresh button is still hidden.
        if (!channels.isEmpty()) {
            ((RadioButton) this.activity.payChannelsRadioGroup.getChildAt(0)).setChecked(true);
        }
        this.activity.findViewById(R.id.refresh_pay_channels).setVisibility(View.GONE);
    }

    /**
     * On error the previous list and buttons stay, and the refresh button is shown so the user can
     * ask again.
     */
    @Override
    public void onError(int code, String msg) {
        Toast.makeText(this.activity, "获取支付渠道失败: " + msg, Toast.LENGTH_SHORT).show();
        this.activity.findViewById(R.id.refresh_pay_channels).setVisibility(View.VISIBLE);
    }
}
