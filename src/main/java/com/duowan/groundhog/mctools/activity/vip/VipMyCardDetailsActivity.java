/*
 * Lists every single card of one kind. onCreate builds, in code, a list with an empty-state text
 * laid over it. load then asks VipApi for the card details using the five extras. On success each
 * returned item becomes a line in rows, the list the adapter shows. The empty text appears when
 * nothing came back or the request failed, and only one request is made, when the screen is
 * created.
 */
package com.duowan.groundhog.mctools.activity.vip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.selbezo.model.entity.vip.ApiVipCardDetailsItem;
import com.selbezo.netapi.VipApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 一种道具卡的明细：逐张列出名称和状态。extras："typeId"、"subTypeId"、"name"、"ticketTypeId"、"status"。
 */
public class VipMyCardDetailsActivity extends BaseActionBarActivity {

    /**
     * The adapter reads this same list, so rows are changed here and then announced with
     * notifyDataSetChanged.
     */
    private final List<String> rows = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    private TextView emptyView;

    public static void start(Context context, int typeId, int subTypeId, String name, int ticketTypeId, int status) {
        Intent intent = new Intent(context, VipMyCardDetailsActivity.class);
        intent.putExtra("typeId", typeId);
        intent.putExtra("subTypeId", subTypeId);
        intent.putExtra("name", name);
        intent.putExtra("ticketTypeId", ticketTypeId);
        intent.putExtra("status", status);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The empty text is added after the list, so it draws on top of it in the FrameLayout.
        android.widget.FrameLayout root = new android.widget.FrameLayout(this);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
        list.setAdapter(adapter);
        root.addView(list);
        emptyView = new TextView(this);
        emptyView.setText("暂无明细");
        emptyView.setGravity(android.view.Gravity.CENTER);
        emptyView.setVisibility(View.GONE);
        root.addView(emptyView, new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
        setTitleText(getIntent().getStringExtra("name"));
        load();
    }

    private void load() {
        Intent intent = getIntent();
        // Missing int extras reach the request as 0.
        VipApi.getCardDetails(MyApplication.getInstance().getRequestHeaders(), intent.getIntExtra("typeId", 0), intent.getIntExtra("subTypeId", 0),
                intent.getIntExtra("ticketTypeId", 0), intent.getIntExtra("status", 0), 1,
                new VipApi.VipApiListener<VipApi.GetCardDetailsResult>() {
                    @Override
                    public boolean isCanceled() {
                        // Reports the request as canceled once the activity is finishing.
                        return isFinishing();
                    }

                    @Override
                    public void onSuccess(VipApi.GetCardDetailsResult result, Object... reqParams) {
                        rows.clear();
                        if (result != null && result.items != null) {
                            for (ApiVipCardDetailsItem item : result.items) {
                                // Two spaces separate the name and the label; an unknown status
                                // leaves just the name followed by the spaces.
                                rows.add(item.name + "  " + EnumsCardStatus.getName(item.status));
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // Shown only when the reply had no items.
                        emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg, Object... reqParams) {
                        // Any failure shows the empty text, and nothing retries the request.
                        emptyView.setVisibility(View.VISIBLE);
                    }
                });
    }
}
