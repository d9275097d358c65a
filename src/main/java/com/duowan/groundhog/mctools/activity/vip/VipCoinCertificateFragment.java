/*
 * VipListFragment variant for coin certificates. It swaps in its own adapter and row layout, its
 * own empty-state texts and title, a strip height of row plus padding, its own list type code and
 * its own collection screen. Loading and the switch between list and empty tips still come from
 * the base class on resume.
 */
package com.duowan.groundhog.mctools.activity.vip;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.selbezo.util.DisplayUtil;

public class VipCoinCertificateFragment extends VipListFragment {

    public static VipCoinCertificateFragment newInstance() {
        Bundle args = new Bundle();
        VipCoinCertificateFragment fragment = new VipCoinCertificateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Replaces the base initAdapter, so the card adapter is never built here. This adapter is
     * given cardList, which holds every loaded item, instead of the base class's list capped at
     * seven.
     */
    @Override
    protected void initAdapter() {
        final int interval = DisplayUtil.dip2px(getActivity(), 2);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // First item gets 2dp only on its right, the last only on its left and middle
                // items on both sides, so neighbours sit 4dp apart and the ends stay flush. With 3
                // items, position 0 gets (0,0,2dp,0), position 2 gets (2dp,0,0,0) and position 1
                // gets both gaps. A single item takes the first branch.
                int position = parent.getChildAdapterPosition(view);
                int count = parent.getAdapter().getItemCount();
                if (position == 0) {
                    outRect.set(0, 0, interval, 0);
                } else if (position == --count) {
                    outRect.set(interval, 0, 0, 0);
                } else {
                    outRect.set(interval, 0, interval, 0);
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false));
        adapter = new VipCoinCertificateAdapter(getActivity(), cardList, R.layout.inflate_vip_my_coin_certificate_list_item);
    }

    @Override
    protected void showEmptyTips() {
        // Replaces the base empty texts. The clickable line still leads to the same help page
        // through openHelpPage.
        tipsLayout.setVisibility(View.VISIBLE);
        ((TextView) tipsLayout.findViewById(R.id.empty_tips)).setText("一张盒币券都没有哦~~~");
        ((TextView) tipsLayout.findViewById(R.id.empty_tips_click)).setText("点击了解怎么得到盒币抵扣券");
        tipsLayout.findViewById(R.id.empty_tips_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHelpPage();
            }
        });
    }

    @Override
    protected void adjustListHeight() {
        // Height is the 60dp row plus 28dp of extra space, each converted to pixels separately and
        // then summed.
        int size = DisplayUtil.dip2px(getActivity(), 60);
        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
        int padding = DisplayUtil.dip2px(getActivity(), 28);
        params.height = (size + padding);
        recyclerView.setLayoutParams(params);
    }

    @Override
    protected void initViews(View view) {
        ((TextView) view.findViewById(R.id.title)).setText("我的盒币抵扣券");
    }

    @Override
    protected void openCollection() {
        CollectionMyCoinCertificatateActivity.start(getActivity(), "我的盒币抵扣券", cardList);
    }

    @Override
    protected int getListType() {
        return 3;
    }

}
