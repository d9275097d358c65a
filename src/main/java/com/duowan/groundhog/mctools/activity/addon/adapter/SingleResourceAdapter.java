/*
 * Flat list adapter for addon resources in which each row is a ResourceItemView. It extends the
 * shared resource list adapter and uses its activity, walletPanel, selectable, getResource and
 * getCount. If no callback or addon panel is set when the first row is created, one is made from
 * AddonFragmentFactory or AddonApplyDialog and then shared by all later rows.
 */
package com.duowan.groundhog.mctools.activity.addon.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.addon.AddonApplyDialog;
import com.duowan.groundhog.mctools.activity.addon.AddonChecker;
import com.duowan.groundhog.mctools.activity.addon.AddonFragmentFactory;
import com.duowan.groundhog.mctools.activity.wallet.BuyableHost;
import com.selbezo.model.entity.ResourceDetailEntity;

import java.util.HashMap;
import java.util.Map;

public class SingleResourceAdapter extends com.duowan.groundhog.mctools.activity.adapter.ResourceListAdapter {

    private String source;
    private Map<Long, String> titles = new HashMap<Long, String>();
    private AddonApplyDialog addonPanel;
    private AddonChecker callback;

    public SingleResourceAdapter(Activity activity, BuyableHost walletPanel, boolean showCheckBox, String source, boolean isShowSpread) {
        this(activity, walletPanel, showCheckBox, source, isShowSpread, false);
    }

    /**
     * Only activity and walletPanel are stored from these arguments.
     */
    public SingleResourceAdapter(Activity activity, BuyableHost walletPanel, boolean showCheckBox, String source, boolean isShowSpread, boolean isAll) {
        this.activity = activity;
        this.walletPanel = walletPanel;
    }

    public SingleResourceAdapter(Activity activity, BuyableHost walletPanel, boolean showCheckBox, String source, boolean isShowSpread, boolean isAll, boolean selectable) {
        this(activity, walletPanel, showCheckBox, source, isShowSpread, isAll);
        // selectable chooses the expanded row layout and is passed to the divider logic.
        this.selectable = selectable;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTitles(Map<Long, String> titles) {
        this.titles = titles;
    }

    public void setAddonPanel(AddonApplyDialog addonPanel) {
        this.addonPanel = addonPanel;
    }
    public void setCallback(AddonChecker callback) {
        this.callback = callback;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        ResourceItemView holder;
        if (view == null) {
            holder = new ResourceItemView();
            if(callback==null){
                // Created once and kept in the field, so every later row shares the same checker.
                callback=AddonFragmentFactory.create(activity);
            }
            holder.setCallback(callback);
            if (addonPanel==null){
                addonPanel=new AddonApplyDialog(activity);
            }
            holder.setAddonPanel(addonPanel);
            // Selectable lists use the expanded item layout, and other lists use the standard
            // download item.
            view = LayoutInflater.from(activity).inflate(selectable ? R.layout.map_download_item_exp : R.layout.map_download_item, null);
            holder.bindViews(view);            holder.separator = view.findViewById(R.id.list_item_bottom_line);
            view.setTag(holder);
        } else {
            holder = (ResourceItemView) view.getTag();
        }
        final ResourceDetailEntity resourceDetailEntity = getResource(pos);
        // Each row is bound with select mode off and the adapter's current source and titles.
        holder.bind(activity, walletPanel, false, resourceDetailEntity, titles, source, false);
        // The divider depends on selectability, the row position and the total count.
        holder.setDividerVisibility(selectable,pos,getCount());
        return view;
    }

}
