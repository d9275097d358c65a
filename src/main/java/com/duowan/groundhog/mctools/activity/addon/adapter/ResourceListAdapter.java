/*
 * Expandable list adapter in which each group is a MapReflashResource shown as a date header with
 * an expand checkbox, and its children are that group's getDataItems entries. getChildType picks
 * one of three child layouts: types 0 and 1 come from a ResourceAdDetailEntity's showType (a
 * banner ad and an icon-and-title ad item), and other entries are addon rows drawn by
 * ResourceItemView. Data, titles, callback and addon panel all come from setters. The callback and
 * the addon panel are passed to a row holder only when it is created, so they must be set before
 * rows are first drawn.
 */
package com.duowan.groundhog.mctools.activity.addon.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.addon.AddonApplyDialog;
import com.duowan.groundhog.mctools.activity.addon.AddonChecker;
import com.duowan.groundhog.mctools.activity.base.AdItemHolder;
import com.duowan.groundhog.mctools.activity.base.AdViewHolder;
import com.duowan.groundhog.mctools.activity.wallet.BuyableHost;
import com.selbezo.app.util.AdViewBuilder;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.model.entity.MapReflashResource;
import com.selbezo.model.entity.ResourceAdDetailEntity;
import com.selbezo.model.entity.ResourceDetailEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResourceListAdapter extends BaseExpandableListAdapter {
    private Activity activity;
    private BuyableHost walletInfo;
    private List<MapReflashResource> resources;
    /**
     * Passed unchanged to every addon row bind; setTitles replaces the whole map.
     */
    private Map<Long, String> titles = new HashMap<Long, String>();
    private AddonApplyDialog addonPanel;
    private AddonChecker callback;

    @Override
    public Object getChild(int arg0, int arg1) {
        return getDetail(arg0, arg1);
    }

    @Override
    public Object getGroup(int arg0) {
        return getResource(arg0);
    }

    public ResourceListAdapter(Activity activity, BuyableHost walletInfo) {
        this.activity = activity;
        this.walletInfo = walletInfo;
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

    public void setResources(List<MapReflashResource> resources) {
        this.resources = resources;
    }

    @Override
    public int getGroupCount() {
        // A null list gives zero groups.
        return resources == null ? 0 : resources.size();
    }

    @Override
    public int getChildrenCount(int arg0) {
        try {
            // A null group, null items or an exception such as an out-of-range position all count
            // as zero children.
            if (getResource(arg0) == null) {
                return 0;
            } else {
                return getResource(arg0).getDataItems() == null ? 0 : getResource(arg0).getDataItems().size();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    @Override
    public long getChildId(int arg0, int arg1) {
        // Ids are just positions; hasStableIds returns false, so the list does not rely on them
        // across data changes.
        return arg1;
    }

    @Override
    public long getGroupId(int arg0) {
        return arg0;
    }

    public MapReflashResource getResource(int pos) {
        // Returns null only when no list is set; it does not check the range.
        return resources == null ? null : resources.get(pos);
    }

    public ResourceDetailEntity getDetail(int resourcePos, int itemPos) {
        // Has no null checks. It is called by getChildType and getChildView, which only receive
        // positions counted by getChildrenCount.
        return resources.get(resourcePos).getDataItems().get(itemPos);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int arg0, boolean arg1, View view, ViewGroup arg3) {
        GroupViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.map_resource_list_item, null);
            holder = new GroupViewHolder();
            holder.dateView = (TextView) view.findViewById(R.id.date);
            holder.spreadCheck = (CheckBox) view.findViewById(R.id.spread_group);
            view.setTag(holder);
        } else {
            holder = (GroupViewHolder) view.getTag();
        }
        MapReflashResource listResource = getResource(arg0);
        if (listResource != null) {
            holder.dateView.setText(listResource.getTimestamp());
        }
        // The checkbox mirrors whether the group is expanded.
        if (arg1) {
            holder.spreadCheck.setChecked(true);
        } else {
            holder.spreadCheck.setChecked(false);
        }
        return view;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public int getChildTypeCount() {
        // Three types cover 0 and 1 for ads and 2 for ordinary resources, matching getChildType.
        return 3;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // Ordinary entries use type 2; an ad entity uses its own showType, e.g. showType 1 selects
        // the icon-and-title ad layout.
        int typeId = 2;
        if (getDetail(groupPosition, childPosition) instanceof ResourceAdDetailEntity) {
            typeId = ((ResourceAdDetailEntity) getDetail(groupPosition, childPosition)).showType;
        }
        return typeId;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean arg2, View view, ViewGroup arg4) {
        switch (getChildType(groupPosition, childPosition)) {
            case 0: {
                final ResourceAdDetailEntity ad = (ResourceAdDetailEntity) getDetail(groupPosition, childPosition);
                AdViewHolder holder = null;
                if (view == null) {
                    holder = new AdViewHolder();
                    // The row view is a RelativeLayout that AdViewBuilder fills with an ad view
                    // and a divider.
                    view = new RelativeLayout(activity);
                    holder.adView = AdViewBuilder.createAdWithDivider(activity, (ViewGroup) view, 85, 10, 10, 10, 10);
                    view.setTag(holder);
                } else {
                    holder = (AdViewHolder) view.getTag();
                }
                // The image is loaded again on every bind, because recycled holders may show a
                // different ad.
                holder.adView.loadAd(activity, ad.imgUrl, 15.0f);
                holder.adView.setAdIvOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Reports the ad click with the ad's code, then opens its link through the
                        // URL scheme handler; the same happens in the icon-and-title case.
                        GameUtils.reportResourceStat(activity, 2, ad.adCode, 300, 1, null);
                        McLauncherUtil.handleUrlScheme((Context) activity, ad.linkUrl);
                    }
                });
                break;
            }
            case 1: {
                final ResourceAdDetailEntity ad = (ResourceAdDetailEntity) getDetail(groupPosition, childPosition);
                AdItemHolder holder = null;
                if (view == null) {
                    holder = new AdItemHolder();
                    view = LayoutInflater.from(activity).inflate(R.layout.map_download_item_ad, null);
                    holder.icon = (ImageView) view.findViewById(R.id.icon);
                    holder.title = (TextView) view.findViewById(R.id.title);
                    holder.brief = (TextView) view.findViewById(R.id.brief);
                    holder.spreadAction = view.findViewById(R.id.sprend_action);
                    view.setTag(holder);
                } else {
                    holder = (AdItemHolder) view.getTag();
                }
                holder.title.setText(ad.getTitle());
                holder.brief.setText(ad.brief);
                ImageLoader.displayImageFlagged(activity, ad.imgUrl, holder.icon, true);
                holder.spreadAction.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        GameUtils.reportResourceStat(activity, 2, ad.adCode, 300, 1, null);
                        McLauncherUtil.handleUrlScheme((Context) activity, ad.linkUrl);
                    }
                });
                break;
            }
            default: {
                ResourceItemView holder = null;
                if (view == null) {
                    // The callback and addon panel are attached only when a holder is created, and
                    // recycled rows keep those.
                    holder = new ResourceItemView();
                    holder.setCallback(callback);
                    holder.setAddonPanel(addonPanel);
                    view = LayoutInflater.from(activity).inflate(R.layout.map_download_item, null);
                    holder.bindViews(view);
                    // The corner icon is looked up separately from bindViews; bindMarkLabel uses
                    // it during binding.
                    holder.cornerIcon = (ImageView) view.findViewById(R.id.corner_icon);
                    view.setTag(holder);
                } else {
                    holder = (ResourceItemView) view.getTag();
                }
                ResourceDetailEntity resourceDetailEntity = getDetail(groupPosition, childPosition);
                // Bound with select mode off, no stats source and no publish time.
                holder.bind(activity, walletInfo, false, resourceDetailEntity, titles, null, false);
                break;
            }
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        // Children are not selectable, so taps are handled by the buttons inside each row.
        return false;
    }

    class GroupViewHolder {
        TextView dateView;
        CheckBox spreadCheck;
    }
}
