/*
 * Shows a three-column grid of the user's cards. start packs the title and a copy of the list into
 * the intent, and onCreate reads them back and fills a RecyclerView built in code. createAdapter
 * is the hook a subclass overrides to show other items with the same grid and extras.
 */
package com.duowan.groundhog.mctools.activity.vip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.selbezo.model.entity.vip.ApiVipCardListItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的道具卡全部列表（每行 3 个）。extras："title"、"cards"（ArrayList&lt;ApiVipCardListItem&gt;）。
 */
public class CollectionMyCardActivity extends BaseActionBarActivity {

    public static void start(Context context, String title, List<ApiVipCardListItem> cards) {
        Intent intent = new Intent(context, CollectionMyCardActivity.class);
        intent.putExtra("title", title);
        // The copy is an ArrayList so it can be stored as a Serializable extra; a null list
        // becomes an empty one.
        intent.putExtra("cards", (Serializable) new ArrayList<ApiVipCardListItem>(cards == null ? new ArrayList<ApiVipCardListItem>() : cards));
        context.startActivity(intent);
    }

    @SuppressWarnings("unchecked")
    protected List<ApiVipCardListItem> cards() {
        List<ApiVipCardListItem> cards = (List<ApiVipCardListItem>) getIntent().getSerializableExtra("cards");
        // An intent without the extra yields an empty grid rather than a null list.
        return cards == null ? new ArrayList<ApiVipCardListItem>() : cards;
    }

    protected RecyclerView.Adapter createAdapter(List<ApiVipCardListItem> cards) {
        return new VipCardAdapter(this, cards, R.layout.inflate_vip_my_prop_list_item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new GridLayoutManager(this, 3));
        list.setAdapter(createAdapter(cards()));
        setContentView(list);
        setTitleText(getIntent().getStringExtra("title"));
    }
}
