/*
 * Same grid screen as its parent, differing only in the adapter and the row layout.
 */
package com.duowan.groundhog.mctools.activity.vip;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.duowan.groundhog.mctools.R;
import com.selbezo.model.entity.vip.ApiVipCardListItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的盒币抵扣券全部列表，extras 同 CollectionMyCardActivity。
 */
public class CollectionMyCoinCertificatateActivity extends CollectionMyCardActivity {

    /**
     * Static methods are not overridden, so this start must name this class; calling
     * CollectionMyCardActivity.start would open the parent screen.
     */
    public static void start(Context context, String title, List<ApiVipCardListItem> cards) {
        Intent intent = new Intent(context, CollectionMyCoinCertificatateActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("cards", (Serializable) new ArrayList<ApiVipCardListItem>(cards == null ? new ArrayList<ApiVipCardListItem>() : cards));
        context.startActivity(intent);
    }

    @Override
    protected RecyclerView.Adapter createAdapter(List<ApiVipCardListItem> cards) {
        return new VipCoinCertificateAdapter(this, cards, R.layout.inflate_vip_my_coin_certificate_list_item);
    }
}
