/*
 * Fills a grid of privilege tiles, each a title text styled by which activity hosts the list and
 * by whether it is the placeholder tile. The adapter is generic in T, but its holder binds
 * ApiVipItemInfo, which is what VipPrivilegeFragment supplies. Real privileges get a click that
 * opens their description page through VipPayNeedActivity. The placeholder gets muted styling and
 * no new listener.
 */
package com.duowan.groundhog.mctools.activity.vip;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.selbezo.model.entity.vip.ApiVipItemInfo;

import java.util.List;

public class VipPrivilegeAdapter<T> extends VipItemAdapter<T> {

    public VipPrivilegeAdapter(Activity activity,
                               List<T> dataList, int itemLayout) {
        super(activity, dataList, itemLayout);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        return new VipPrivilegeViewHolder(layoutInflater.inflate(itemLayout, parent, false));
    }

    /**
     * Holder keeps only the title view.
     */
    class VipPrivilegeViewHolder extends VipBaseViewHolder<ApiVipItemInfo> {

        private TextView titleView;

        public VipPrivilegeViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
        }

        @Override
        public void bind(@NonNull final Activity activity, final ApiVipItemInfo item) {
            if (item == null) {
                return;
            }
            titleView.setText(item.name);
            // Inside VipStateHasPayActivity, tiles use drawable backgrounds, and real items get a
            // leading icon. Elsewhere, tiles use plain colour backgrounds.
            if ((activity instanceof VipStateHasPayActivity)) {
                // The placeholder is detected by its name, the same string VipPrivilegeFragment
                // gives to the tile it appends last.
                if ("敬请期待".equals(item.name)) {
                    titleView.setTextColor(Color.parseColor("#7070c1"));
                    titleView.setBackgroundResource(R.drawable.shape_my_privilege_extra_bg);
                    // Clears any left drawable that a recycled view may still carry from an
                    // earlier real item.
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    titleView.setTextColor(Color.parseColor("#f0c328"));
                    titleView.setBackgroundResource(R.drawable.shape_my_privilege_bg);
                    titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vip_privilege_ok, 0, 0, 0);
                    titleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens this item's permDescUrl through VipPayNeedActivity.
                            VipPayNeedActivity.openWebDetails(activity, item.permDescUrl);
                        }
                    });
                }
            } else {
                if ("敬请期待".equals(item.name)) {
                    titleView.setTextColor(Color.parseColor("#7070c1"));
                    // Fully transparent background (alpha 00) for the placeholder.
                    titleView.setBackgroundColor(Color.parseColor("#00000000"));
                } else {
                    titleView.setTextColor(Color.parseColor("#662e2e"));
                    titleView.setBackgroundColor(Color.parseColor("#f0c328"));
                    titleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            VipPayNeedActivity.openWebDetails(activity, item.permDescUrl);
                        }
                    });
                }
            }
        }
    }

}
