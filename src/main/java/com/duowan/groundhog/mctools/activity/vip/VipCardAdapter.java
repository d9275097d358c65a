/*
 * Binds card items into RecyclerView rows showing an icon, a status flag, a count and, for one
 * item type, a resource name and type. onCreateViewHolder inflates the layout id passed to the
 * constructor and wraps it in the inner holder. The holder's bind fills those views from one
 * ApiVipCardListItem and makes the row open the card details screen. The flag text and background
 * colour come from the status code through the EnumsCardStatus and EnumsCardStatusColor lookups,
 * while the forbidden status is shown as a separate image instead of text.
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
import com.selbezo.model.enums.McResourceBaseTypeEnums;

import java.util.List;

public class VipCardAdapter extends VipItemAdapter<ApiVipCardListItem> {

    public VipCardAdapter(Activity activity,
                               List<ApiVipCardListItem> dataList, int itemLayout) {
        super(activity, dataList, itemLayout);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Inflating with attachToRoot false lets RecyclerView attach the row itself, while parent
        // still supplies the layout params for the item layout.
        return new VipCardViewHolder(layoutInflater.inflate(itemLayout, parent, false));
    }

    /**
     * Looks up the row's child views once in the constructor, so bind only sets values on them.
     */
    class VipCardViewHolder extends VipBaseViewHolder<ApiVipCardListItem> {

        protected ImageView iconView;
        protected TextView flagView;
        protected TextView numberView;
        protected View resourceLayout;
        protected TextView resNameView;
        protected TextView resTypeView;
        protected ImageView flagForbidView;
        /**
         * Row root, set in the constructor and used as the click target in bind.
         */
        protected View itemView;

        public VipCardViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            flagView = (TextView) itemView.findViewById(R.id.flag);
            numberView = (TextView) itemView.findViewById(R.id.number);
            resourceLayout = itemView.findViewById(R.id.resource_layout);
            resNameView = (TextView) itemView.findViewById(R.id.res_name);
            resTypeView = (TextView) itemView.findViewById(R.id.res_type);
            flagForbidView = (ImageView) itemView.findViewById(R.id.flag_forbid);

            this.itemView = itemView;
        }

        @Override
        public void bind(@NonNull Activity activity, final ApiVipCardListItem item) {
            // A null item leaves the row's views as they were from any earlier bind, since nothing
            // is reset before this return.
            if (item == null) {
                return;
            }
            ImageLoader.displayImageFlagged(activity, item.iconUrl, iconView, true);

            // Forbidden items hide the text flag and show the forbid image, and every other status
            // does the reverse, so exactly one of the two is visible after bind.
            if (item.status == EnumsCardStatus.forbidden.getCode()) {
                flagView.setVisibility(View.GONE);
                flagForbidView.setVisibility(View.VISIBLE);
            } else {
                flagForbidView.setVisibility(View.GONE);
                flagView.setVisibility(View.VISIBLE);
                // Unused and give statuses both render with the unused label and colour, so a give
                // item shows the same flag as an unused one. Any other status looks up its own
                // name and colour, and Color.parseColor throws if that lookup does not return a
                // colour string it can parse.
                if (item.status == EnumsCardStatus.unused.getCode()
                        || item.status == EnumsCardStatus.give.getCode()) {
                    flagView.setText(EnumsCardStatus.getName(EnumsCardStatus.unused.getCode()));
                    flagView.setBackgroundColor(Color.parseColor(EnumsCardStatusColor.getName(EnumsCardStatus.unused.getCode())));
                } else {
                    flagView.setText(EnumsCardStatus.getName(item.status));
                    flagView.setBackgroundColor(Color.parseColor(EnumsCardStatusColor.getName(item.status)));
                }
            }

            // Only typeId 2 shows the resource name and sub-type name. The layout is hidden
            // otherwise, so a recycled row never keeps showing an earlier item's resource text.
            if (item.typeId == 2) {
                resourceLayout.setVisibility(View.VISIBLE);
                resNameView.setText(item.name);
                resTypeView.setText(McResourceBaseTypeEnums.getName(item.subTypeId));
            } else {
                resourceLayout.setVisibility(View.GONE);
            }

            // Count with an X prefix, e.g. counts 3 shows "X3".
            numberView.setText("X" + item.counts);

            // Each bind replaces the previous listener, so a click always opens details for the
            // item currently bound. item is final so the anonymous listener can capture it.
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
