/*
 * Backs a list of recommended resources, one row per ResourceDetailEntity, each drawn by a
 * MapResourceItemHolder. getView reuses a row's holder through the view tag and sizes the cover
 * image by resource type. It then passes every flag to bindWithPosition with enabled set to true,
 * so taps on a row report that row's position to statistics.
 */
package com.duowan.groundhog.mctools.activity.map.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.wallet.BuyableHost;
import com.selbezo.app.util.DensityUtil;
import com.selbezo.model.entity.ResourceDetailEntity;
import com.selbezo.model.enums.McResourceBaseTypeEnums;

import java.util.List;

public class MapRecommendAdapter extends BaseAdapter {

    private List<ResourceDetailEntity> resources;
    private Activity activity;
    private BuyableHost wallet;
    private String tag;
    /**
     * Handed to the holder in the slot it keeps as its downloaded-id string and searches for
     * ";id;" entries; the default ";" matches no id.
     */
    private String separator = ";";
    private boolean showTitle;
    private boolean showPrice;
    private boolean showBadge;

    public MapRecommendAdapter(Activity activity, BuyableHost wallet, boolean showTitle, String tag, boolean showPrice) {
        this(activity, wallet, showTitle, tag, showPrice, false);
    }

    public MapRecommendAdapter(Activity activity, BuyableHost wallet, boolean showTitle, String tag, boolean showPrice, boolean showBadge){
        this.activity = activity;
        this.wallet = wallet;
        this.showTitle = showTitle;
        this.tag = tag;
        this.showPrice = showPrice;
        this.showBadge = showBadge;
    }
    
    public void setResources(List<ResourceDetailEntity> resources) {
        this.resources = resources;
    }
    
    public void setSeparator(String separator) {
        this.separator = separator;
    }
    
    @Override
    public int getCount() {
        // With no list set the adapter reports zero rows, so the list never asks getView for a
        // position while resources is null.
        return this.resources == null ? 0 : this.resources.size();
    }

    @Override
    public Object getItem(int position) {
        return this.getResourceAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ResourceDetailEntity getResourceAt(int position) {
        return this.resources == null ? null : this.resources.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MapResourceItemHolder holder;
        if (convertView == null) {
            holder = new MapResourceItemHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.map_resource_recommend_item, null);
            holder.bindViews(convertView);
            holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.cornerIcon = (ImageView) convertView.findViewById(R.id.corner_icon);
            convertView.setTag(holder);
        } else {
            holder = (MapResourceItemHolder) convertView.getTag();

        }
        ResourceDetailEntity res = this.getResourceAt(position);
        // The layout params are changed in place and both branches set width and height, so a
        // recycled row of the other kind is fully reset: Skin entries get a 70 by 70 dp square,
        // all others a 110 by 65 dp frame.
        RelativeLayout.LayoutParams iconParam = (RelativeLayout.LayoutParams) holder.icon.getLayoutParams();
        if (res.getBaseTypeId().intValue() == McResourceBaseTypeEnums.Skin.getCode()) {
            iconParam.width = DensityUtil.dip2px(activity, 70.0F);
            iconParam.height = DensityUtil.dip2px(activity, 70.0F);
        } else {
            iconParam.width = DensityUtil.dip2px(activity, 110.0F);
            iconParam.height = DensityUtil.dip2px(activity, 65.0F);
        }
        // Arguments follow the holder's signature, not these field names: showTitle lands in the
        // holder's select-mode slot, showPrice in its publish-time slot and showBadge in its
        // checked slot.
        holder.bindWithPosition(activity, wallet, showTitle, res, separator, tag, showPrice, showBadge,position,true);
        return convertView;
    }

}
