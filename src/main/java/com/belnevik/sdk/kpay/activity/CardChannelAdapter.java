/*
 * Fills the card channel grid with one text cell per entry in the activity's cardPayChannels list.
 * At bind time it reads the activity's selectedChannelIndex, so the chosen channel is coloured
 * differently from the others. The adapter keeps no data of its own, and the grid only redraws
 * when the adapter is notified of a change.
 */
package com.belnevik.sdk.kpay.activity;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnevik.sdk.kpay.R;
import com.belnevik.sdk.kpay.status.DisplayUtil;

class CardChannelAdapter extends BaseAdapter {
    final CardPayActivity activity;

    CardChannelAdapter(CardPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return this.activity.cardPayChannels.size();
    }

    @Override
    public Object getItem(int position) {
        // Items are identified by position alone, so callers look up the channel in the activity's
        // list themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cells are created once and then recycled. The background and the fixed 100x45 dp size
        // are set only on creation, while gravity, text and colour are set again on every bind,
        // because a recycled cell may still show an earlier position's state.
        if (convertView == null) {
            convertView = new TextView(this.activity);
            convertView.setBackgroundResource(R.drawable.kpay_card_gridview_item);
            convertView.setLayoutParams(new AbsListView.LayoutParams(DisplayUtil.dpToPx(100.0f, this.activity), DisplayUtil.dpToPx(45.0f, this.activity)));
        }
        TextView textView = (TextView) convertView;
        textView.setGravity(Gravity.CENTER);
        textView.setText(this.activity.cardPayChannels.get(position).getTitle());
        // The selected channel is drawn in white, all others in green
        int color = -1;
        if (position != this.activity.selectedChannelIndex) {
            color = Color.parseColor("#53b236");
        }
        textView.setTextColor(color);
        return convertView;
    }
}
