/*
 * Adapter that lists McResources entries for selection. Each row shows the title, the formatted
 * size and an icon picked from the resource's base type id, plus a checkbox. The checked state
 * comes from a position-keyed map that the caller owns through getCheckedPositions; getView only
 * reads it and sets each box again on every bind.
 */
package com.duowan.groundhog.mctools.activity.mycontribute;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.selbezo.model.persistence.McResources;
import com.selbezo.util.FileSizeFormatUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResourceAdapter extends BaseAdapter {
    private Context context = null;
    List<McResources> resources = null;
    /**
     * Only key presence matters to getView. The map is returned as is, so callers change it in
     * place and then refresh the adapter.
     */
    private Map<Integer, String> checkedPositions = new HashMap<Integer, String>();

    public static class ViewHolder {
        public TextView titleText = null;
        public CheckBox checkBox = null;
        public TextView sizeText;
        public ImageView icon;
    }

    public Object getItem(int pos) {
        return getResource(pos);
    }

    public ResourceAdapter(Context context, List<McResources> resources) {
        this.resources = resources;
        this.context = context;

    }

    public int getCount() {
        // A null list gives 0 rows, so getView is never called against it.
        return resources == null ? 0 : resources.size();
    }

    public McResources getResource(int pos) {
        return resources.get(pos);
    }

    public long getItemId(int pos) {
        // Every row reports id 0, so the position is the only way to identify a row.
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contribute_choose_skin, parent, false);
            holder = new ViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cbCheckBox);
            holder.sizeText = (TextView) convertView.findViewById(R.id.softSize);
            holder.icon = (ImageView) convertView.findViewById(R.id.itemImg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final McResources resource = resources.get(position);

        // The icon is chosen by the base type id. Any id not listed below falls back to the same
        // icon as type 102.
        if (resource.getBaseTypeId() == 102) {// 皮肤
            holder.icon.setImageResource(R.drawable.home_skin_nor);
        } else if (resource.getBaseTypeId() == 106) {// mod
            holder.icon.setImageResource(R.drawable.icon_mod);
        } else if (resource.getBaseTypeId() == 104) {// 材质包
            holder.icon.setImageResource(R.drawable.icon_texture);
        } else if (resource.getBaseTypeId() == 77) {// 模组
            holder.icon.setImageResource(R.drawable.home_addons_nor);
        } else {
            holder.icon.setImageResource(R.drawable.home_skin_nor);
        }
        holder.titleText.setText(resource.getTitle());
        // The size number is turned into a String before it is passed to FileSizeFormatUtil, which
        // produces the human-readable text.
        holder.sizeText.setText(FileSizeFormatUtil.formatFileSizeString(context, String.valueOf(resource.getObjectSize())));
        // The checked state is set again on every bind so recycled rows do not keep a previous
        // row's tick.
        if (checkedPositions.containsKey(position)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        return convertView;
    }

    public Map<Integer, String> getCheckedPositions() {
        return checkedPositions;
    }
}
