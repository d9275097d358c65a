/*
 * Adapter for a list of map types, each a ModVersionDataItem. Each row shows the item's
 * attributeName and a check mark that follows the item's checked flag. The adapter reads that flag
 * and never changes it, so a selection change means updating the items and calling
 * notifyDataSetChanged.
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
import com.selbezo.model.entity.ModVersionDataItem;

import java.util.ArrayList;

public class MapTypeAdapter extends BaseAdapter {
    private ArrayList<ModVersionDataItem> items;
    private LayoutInflater inflater;
    private Context context;

    public MapTypeAdapter(Context context, ArrayList<ModVersionDataItem> items) {
        super();
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // The list must not be null, because unlike the sibling adapters there is no null guard
        // here.
        return items.size();
    }

    @Override
    public Object getItem(int arg0) {
        return items.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The row id is the position itself.
        return arg0;
    }

    @Override
    public View getView(int arg0, View arg1, ViewGroup arg2) {

        ModVersionDataItem item = items.get(arg0);
        ViewHolder viewHolder = null;
        if (arg1 == null) {
            // Inflating with a null parent means the root layout parameters from the XML are not
            // applied against the list.
            arg1 = inflater.inflate(R.layout.contribute_map_type_item, null);
            TextView titleText = (TextView) arg1.findViewById(R.id.type_name);
            ImageView icon = (ImageView) arg1.findViewById(R.id.check_iv);
            viewHolder = new ViewHolder(titleText, icon);
            arg1.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) arg1.getTag();
        }

        viewHolder.titleText.setText(item.attributeName);
        // INVISIBLE rather than GONE keeps the icon's space, so titles line up whether or not the
        // row is checked.
        if (item.checked) {
            viewHolder.icon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.icon.setVisibility(View.INVISIBLE);
        }
        return arg1;
    }

    /**
     * Inner non-static class that holds the two child views. It is stored as the row's tag so
     * later binds skip findViewById.
     */
    class ViewHolder {
        protected TextView titleText = null;
        protected ImageView icon = null;

        public ViewHolder(TextView titleText, ImageView icon) {
            this.titleText = titleText;
            this.icon = icon;
        }
    }
}
