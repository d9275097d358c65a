/*
 * Fixed-height horizontal strip of the user's cards, built on VipListFragment, which loads the
 * data on resume and supplies the default card adapter. This subclass sets the title, the strip
 * height, the list type code sent to the server and the screen that shows the whole collection.
 */
package com.duowan.groundhog.mctools.activity.vip;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.selbezo.util.DisplayUtil;

public class VipCardFragment extends VipListFragment {

    public static VipCardFragment newInstance() {
        Bundle args = new Bundle();
        VipCardFragment fragment = new VipCardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void adjustListHeight() {
        // 140dp converted to pixels for the current screen density gives the strip a fixed height.
        int size = DisplayUtil.dip2px(getActivity(), 140);
        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
        params.height = size;
        recyclerView.setLayoutParams(params);
    }

    @Override
    protected void initViews(View view) {
        ((TextView) view.findViewById(R.id.title)).setText("我的道具卡");
    }

    @Override
    protected void openCollection() {
        // Passes cardList, the full loaded list, not the shortened list shown in the strip.
        CollectionMyCardActivity.start(getActivity(), "我的道具卡", cardList);
    }

    @Override
    protected int getListType() {
        return 100;
    }

}
