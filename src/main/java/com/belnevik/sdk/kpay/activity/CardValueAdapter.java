/*
 * Supplies the face-value grid of the card payment screen. Every call reads the values of the
 * channel at the activity's selectedChannelIndex, so changing that index and calling
 * notifyDataSetChanged swaps the whole grid. Each cell is a centred black TextView of 100 by 45
 * dp.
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
import com.belnevik.sdk.kpay.entity.CardPayChannel;
import com.belnevik.sdk.kpay.status.DisplayUtil;

class CardValueAdapter extends BaseAdapter {
    final CardPayActivity activity;

    CardValueAdapter(CardPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Returning 0 for an empty channel list keeps getView from ever indexing an empty list.
        if (activity.cardPayChannels.size() == 0) {
            return 0;
        }
        CardPayChannel cardPayChannel = activity.cardPayChannels.get(activity.selectedChannelIndex);
        return cardPayChannel.getValueList().size();
    }

    @Override
    public Object getItem(int i) {
        // Item and id are both just the position; the face value itself is read in getView.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        if (null == convertView) {
            // Background and size are set only on newly created cells; recycled cells already
            // carry them.
            convertView = new TextView(activity);
            convertView.setBackgroundResource(R.drawable.kpay_card_gridview_item);

            convertView.setLayoutParams(new AbsListView.LayoutParams(DisplayUtil.dpToPx(100.0F, activity),
                    DisplayUtil.dpToPx(45.0F, activity)));
        }

        TextView textView = (TextView) convertView;
        textView.setGravity(Gravity.CENTER);
        textView.setText(
                activity.cardPayChannels
                        .get(activity.selectedChannelIndex).getValueList().get(position) + "");
        textView.setTextColor(Color.BLACK);

        return convertView;
    }
}
