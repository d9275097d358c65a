/*
 * Switches CardPayActivity to another card channel, clearing the chosen face value and refreshing
 * both lists.
 */
package com.belnevik.sdk.kpay.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * 切换充值卡渠道：面值列表换成新渠道的，已选面值清空
 */
class ChannelItemClickListener implements AdapterView.OnItemClickListener {
    final CardPayActivity activity;

    ChannelItemClickListener(CardPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the channel already selected returns early and keeps the chosen value.
        if (position == this.activity.selectedChannelIndex) {
            return;
        }
        this.activity.selectedChannelIndex = position;
        // -1 means no value chosen; the old index may not exist in the new channel's value list.
        this.activity.selectedValueIndex = -1;
        this.activity.chosenValueTextView.setText("");
        this.activity.chargeHintView.setVisibility(View.INVISIBLE);
        this.activity.channelAdapter.notifyDataSetChanged();
        this.activity.valueAdapter.notifyDataSetChanged();
    }
}
