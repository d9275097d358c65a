/*
 * Shows the outcome of a withdrawal request as a short vertical flow of rows. It reads a
 * serialized result from the intent's "result" extra and renders its items. The first item becomes
 * a title-only row. Up to two later items become step rows with "name" and "tipText". The button
 * opens RewardRecordActivity.
 */
package com.duowan.groundhog.mctools.activity.reward;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.selbezo.model.entity.reward.RewardExtractSuccessResult;
import com.selbezo.util.DisplayUtil;

import java.util.List;
import java.util.Map;

public class ExtractSuccessActivity extends BaseActionBarActivity{

    LinearLayout flowLayout;
    List<Map<String,String>> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.extract_success_acitivity);
        setTitleText("提现申请");
        // A missing or null extra leaves items null, so no rows are added and only the static
        // layout and button remain.
        RewardExtractSuccessResult result = (RewardExtractSuccessResult) getIntent().getSerializableExtra("result");
        if (result != null) {
            items = result.items;
        }
        flowLayout = (LinearLayout) findViewById(R.id.process_flow_layout);
        if (items != null && items.size() > 0) {
            showFlowItems();
        }
        findViewById(R.id.goto_extract_record_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ExtractSuccessActivity.this,RewardRecordActivity.class));
            }
        });
    }

    /**
     * Precondition: items holds at least one entry, because get(0) is read unguarded; onCreate
     * checks this before calling.
     */
    private void showFlowItems() {
        View additem = LayoutInflater.from(this).inflate(R.layout.extract_success_item, null);
        Map<String ,String> map = items.get(0);
        TextView title = (TextView) additem.findViewById(R.id.title);
        title.setText(map.get("name"));
        flowLayout.addView(additem);
        int length = items.size();
        LinearLayout.LayoutParams nextlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        // The negative 8dp top margin pulls each step row up so it overlaps the row above it; one
        // params object is shared by all step rows.
        nextlp.topMargin = -DisplayUtil.dip2px(this,8);
        // Capped at indices 1 and 2, so at most three rows appear. For example, with five items
        // only items 0, 1 and 2 are shown; with two items only 0 and 1.
        for (int i = 1 ;  i < 3 && i < length ; i++) {
            View itemView = LayoutInflater.from(this).inflate(R.layout.extract_success_next_item, null);
            map = items.get(i);
            title = (TextView)itemView.findViewById(R.id.title);
            title.setText(map.get("name"));
            TextView date = (TextView)itemView.findViewById(R.id.date);
            date.setText(map.get("tipText"));
            flowLayout.addView(itemView,nextlp);
        }
    }
}
