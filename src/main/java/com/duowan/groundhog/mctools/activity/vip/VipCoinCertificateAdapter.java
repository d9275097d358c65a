/*
 * Binds coin-certificate items, which reuse the ApiVipCardListItem type, into RecyclerView rows
 * showing an icon, a status flag, the hebi amount, an optional description and an optional count.
 * The inner holder looks up its child views once, and bind fills them from one item. Clicks open
 * the same card details screen that the card adapter uses. Status handling matches the card
 * adapter: forbidden shows an image, unused and give share the unused label and colour, and other
 * codes look up their own.
 */
package com.duowan.groundhog.mctools.activity.vip;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.model.entity.vip.ApiVipCardListItem;

import java.util.List;

public class VipCoinCertificateAdapter extends VipItemAdapter<ApiVipCardListItem> {

    public VipCoinCertificateAdapter(Activity activity,
                               List<ApiVipCardListItem> dataList, int itemLayout) {
        super(activity, dataList, itemLayout);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        return new VipCoinCertificateViewHolder(layoutInflater.inflate(itemLayout, parent, false));
    }

    class VipCoinCertificateViewHolder extends VipBaseViewHolder<ApiVipCardListItem> {

        protected ImageView iconView;
        protected TextView flagView;
        protected TextView descView;
        protected TextView numberView;
        protected TextView resNameView;
        protected ImageView flagForbidView;
        protected View itemView;

        public VipCoinCertificateViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            flagView = (TextView) itemView.findViewById(R.id.flag);
            // desc and number can be missing from the inflated layout, and bind null-checks both,
            // so one holder serves layouts with or without them.
            descView = (TextView) itemView.findViewById(R.id.desc);
            numberView = (TextView) itemView.findViewById(R.id.number);
            resNameView = (TextView) itemView.findViewById(R.id.res_name);
            flagForbidView = (ImageView) itemView.findViewById(R.id.flag_forbid);

            this.itemView = itemView;
        }

        @Override
        public void bind(@NonNull Activity activity, final ApiVipCardListItem item) {
            if (item == null) {
                return;
            }
            ImageLoader.displayImageFlagged(activity, item.iconUrl, iconView, true);

            if (item.status == EnumsCardStatus.forbidden.getCode()) {
                flagView.setVisibility(View.GONE);
                flagForbidView.setVisibility(View.VISIBLE);
            } else {
                flagForbidView.setVisibility(View.GONE);
                flagView.setVisibility(View.VISIBLE);
                // A give status is shown with the unused text and colour. Other non-forbidden
                // codes use their own name and colour entries.
                if (item.status == EnumsCardStatus.unused.getCode()
                        || item.status == EnumsCardStatus.give.getCode()) {
                    flagView.setText(EnumsCardStatus.getName(EnumsCardStatus.unused.getCode()));
                    flagView.setBackgroundColor(Color.parseColor(EnumsCardStatusColor.getName(EnumsCardStatus.unused.getCode())));
                } else {
                    flagView.setText(EnumsCardStatus.getName(item.status));
                    flagView.setBackgroundColor(Color.parseColor(EnumsCardStatusColor.getName(item.status)));
                }
            }

            // The hebi amount goes into the res_name view with an X prefix, e.g. hebi 10 shows
            // "X10". This view is not null-checked, so the layout must contain it.
            resNameView.setText("X" + item.hebi);
            if (descView != null) {
                // Name followed by X and the count, e.g. name "A" with counts 2 becomes "AX2".
                descView.setText(item.name + "X" + item.counts);
            }

            if (numberView != null) {
                numberView.setText("X" + item.counts);
            }

            // The listener is rebound on each bind, so clicks follow the item currently shown in
            // the row.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VipMyCardDetailsActivity.start(itemView.getContext(),
                            item.typeId,
                            item.subTypeId,
                            item.name,
                            item.ticketTypeId,
                            item.status);
                }
            });
        }

    }

}
