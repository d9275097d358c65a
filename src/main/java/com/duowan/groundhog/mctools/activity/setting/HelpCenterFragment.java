/*
 * Builds its view in code: a vertical layout with a gray header showing the group title, then one
 * white clickable row for each question. Each row opens WebNormalActivity with that question's
 * title and url as extras. With no arguments or no "helpConfig" entry, an empty layout is
 * returned; a group with a null list shows only the header.
 */
package com.duowan.groundhog.mctools.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.activity.web.WebNormalActivity;
import com.selbezo.model.entity.HelpConfigItem;

/**
 * 帮助中心的一组问题：参数 "helpConfig" 为一个 HelpConfigItem（组标题 + 问题列表），点问题打开它的网页。
 */
public class HelpCenterFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        // 12dp converted to pixels for the current screen, e.g. 24 px at density 2.0; it is used
        // for row padding and halved for the header's bottom padding.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // getArguments is null when the fragment was given no Bundle, so it is checked before the
        // group is read.
        HelpConfigItem group = getArguments() == null ? null : (HelpConfigItem) getArguments().getSerializable("helpConfig");
        if (group == null) {
            return root;
        }
        TextView header = new TextView(context);
        header.setText(group.getTitle());
        header.setTextColor(Color.GRAY);
        header.setPadding(pad, pad, pad, pad / 2);
        root.addView(header);
        if (group.getList() != null) {
            // The loop variable is final so that each click listener captures its own question.
            for (final HelpConfigItem question : group.getList()) {
                TextView row = new TextView(context);
                row.setText(question.getTitle());
                row.setTextColor(Color.BLACK);
                row.setBackgroundColor(Color.WHITE);
                row.setPadding(pad, pad, pad, pad);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), WebNormalActivity.class);
                        intent.putExtra("title", question.getTitle());
                        intent.putExtra("url", question.getUrl());
                        startActivity(intent);
                    }
                });
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // A 1 px bottom margin leaves a gap between the white rows, so whatever lies
                // behind them shows as a separator line.
                params.bottomMargin = 1;
                root.addView(row, params);
            }
        }
        return root;
    }
}
