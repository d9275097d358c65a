/*
 * Lists VersionItem entries as single text rows built in code, reusing a recycled TextView when
 * one is given. Each item's checked flag decides its text color, so the caller marks the selection
 * on the items and refreshes the list.
 */
package com.duowan.groundhog.mctools.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.duowan.groundhog.mctools.activity.item.VersionItem;

import java.util.List;

/**
 * 版本/筛选选择列表，选中项高亮。
 */
public class VersionAdapter extends BaseAdapter {

    private Context context;
    private List<VersionItem> versions;

    public VersionAdapter(Context context, List<VersionItem> versions) {
        this.context = context;
        this.versions = versions;
    }

    @Override
    public int getCount() {
        return versions == null ? 0 : versions.size();
    }

    @Override
    public Object getItem(int position) {
        return versions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The 12dp padding is converted to pixels on each bind, for example 36 px at a density of
        // 3.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        view.setPadding(pad, pad, pad, pad);
        VersionItem item = versions.get(position);
        view.setText(item.name);
        // Checked items take the highlight color and all others black, so a reused view never
        // keeps an old color.
        view.setTextColor(item.checked ? Color.rgb(0x4c, 0xaf, 0x50) : Color.BLACK);
        return view;
    }
}
