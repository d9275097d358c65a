/*
 * Caches the icon, title, brief and action view of one text-ad row, so a list adapter finds them
 * once and reuses them when the row is recycled.
 */
package com.duowan.groundhog.mctools.activity.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row holder for a text ad (map_download_item_ad): icon, title, brief and the spread button.
 */
public class AdItemHolder {
    public ImageView icon;
    public TextView title;
    public TextView brief;
    public View spreadAction;

    // The same four views under the names SeedListFragment uses.
    public ImageView iconView;
    public TextView titleView;
    public TextView briefView;
    public View actionView;
}
