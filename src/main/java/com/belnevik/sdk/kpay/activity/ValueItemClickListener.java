/*
 * Records the tapped face value of the selected card channel, shows it and closes the chooser.
 */
package com.belnevik.sdk.kpay.activity;

import android.view.View;
import android.widget.AdapterView;

class ValueItemClickListener implements AdapterView.OnItemClickListener {
    final CardPayActivity activity;

    ValueItemClickListener(CardPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.activity.selectedValueIndex = position;
        // Needs selectedChannelIndex to point at a channel; a value of 50 is shown as "50元".
        int value = this.activity.cardPayChannels.get(this.activity.selectedChannelIndex).getValueList().get(position);
        this.activity.chosenValueTextView.setText(value + "元");
        this.activity.hideValueChooser();
    }
}
