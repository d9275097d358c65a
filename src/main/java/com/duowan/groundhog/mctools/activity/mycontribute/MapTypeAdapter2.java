/*
 * List adapter that shows one row per MapTypeDataItem, with the type name and a check icon that is
 * visible only for checked items. Rows are recycled through a ViewHolder kept in the view tag. The
 * caller owns the list and its checked flags, so after changing them it has to call
 * notifyDataSetChanged to redraw.
 */
package com.duowan.groundhog.mctools.activity.mycontribute;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.selbezo.model.entity.MapTypeDataItem;

import java.util.ArrayList;

/**
 * 投稿的地图/皮肤分类单选列表，选中项显示对勾。
 */
public class MapTypeAdapter2 extends BaseAdapter {
    private ArrayList<MapTypeDataItem> items;
    private LayoutInflater inflater;

    public MapTypeAdapter2(Context context, ArrayList<MapTypeDataItem> items) {
        super();
        this.inflater = LayoutInflater.from(context);
        // The list is kept by reference, so edits the caller makes to it show up on the next
        // redraw.
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MapTypeDataItem item = items.get(position);
        ViewHolder viewHolder;
        // Only a new row inflates the layout and looks up its two child views; a recycled row
        // reuses the holder stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.contribute_map_type_item, null);
            viewHolder = new ViewHolder();
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.type_name);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.check_iv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.titleText.setText(item.getTypeName());
        // INVISIBLE rather than GONE keeps the icon's space, so names line up whether or not a row
        // is checked.
        viewHolder.icon.setVisibility(item.isChecked() ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    class ViewHolder {
        TextView titleText;
        ImageView icon;
    }
}
