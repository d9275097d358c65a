/*
 * Feeds an expandable list whose groups are MapReflashResource entries headed by their timestamp.
 * Each group's data items are either ResourceAdDetailEntity ad rows or ResourceDetailEntity skin
 * rows. Ad rows are bound here to an AdItemHolder. Skin rows go to SkinItemHolder with the shared
 * activity, wallet panel, skin manager, refresh handler and download titles. Groups and titles are
 * plain references set by the caller, who must notify the list after changing them.
 */
package com.duowan.groundhog.mctools.activity.skin.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.AdItemHolder;
import com.duowan.groundhog.mctools.activity.skin.manager.SkinManager;
import com.duowan.groundhog.mctools.activity.wallet.BuyableHost;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.model.entity.MapReflashResource;
import com.selbezo.model.entity.ResourceAdDetailEntity;
import com.selbezo.model.entity.ResourceDetailEntity;

import java.util.List;
import java.util.Map;

/**
 * 按日期分组的皮肤列表：组头为日期，组内为皮肤行（SkinItemHolder）或插入的广告行。
 */
public class SkinExpandableAdapter extends BaseExpandableListAdapter {

    private Activity activity;
    private BuyableHost walletPanel;
    private SkinManager skinManager;
    private Handler refreshHandler;
    /**
     * getGroupCount treats null as empty. The other group methods are only reached after a
     * non-zero count.
     */
    private List<MapReflashResource> groups;
    private Map<Long, String> downloadTitles;

    public SkinExpandableAdapter(Activity activity, BuyableHost walletPanel, SkinManager skinManager, Handler refreshHandler) {
        this.activity = activity;
        this.walletPanel = walletPanel;
        this.skinManager = skinManager;
        this.refreshHandler = refreshHandler;
    }

    public void setGroups(List<MapReflashResource> groups) {
        // Keeps the caller's list itself, not a copy of it.
        this.groups = groups;
    }

    public void setDownloadTitles(Map<Long, String> downloadTitles) {
        this.downloadTitles = downloadTitles;
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        MapReflashResource group = groups.get(groupPosition);
        // A null group or null item list counts as zero children, so getChild is never asked for
        // its items.
        return group == null || group.getDataItems() == null ? 0 : group.getDataItems().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getDataItems().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, which matches hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.map_resource_list_item, null);
        }
        MapReflashResource group = groups.get(groupPosition);
        ((TextView) convertView.findViewById(R.id.date)).setText(group == null ? "" : group.getTimestamp());
        ((CheckBox) convertView.findViewById(R.id.spread_group)).setChecked(isExpanded);
        return convertView;
    }

    @Override
    public int getChildTypeCount() {
        // Two view types keep recycled ad rows and skin rows apart. Without them, getChildView
        // would cast a reused view's tag to the wrong holder.
        return 2;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // Type 0 is an ad and type 1 is a skin, matching the branch in getChildView.
        return getChild(groupPosition, childPosition) instanceof ResourceAdDetailEntity ? 0 : 1;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Object child = getChild(groupPosition, childPosition);
        if (child instanceof ResourceAdDetailEntity) {
            final ResourceAdDetailEntity ad = (ResourceAdDetailEntity) child;
            AdItemHolder adHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.map_download_item_ad, null);
                adHolder = new AdItemHolder();
                adHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
                adHolder.title = (TextView) convertView.findViewById(R.id.title);
                adHolder.brief = (TextView) convertView.findViewById(R.id.brief);
                adHolder.spreadAction = convertView.findViewById(R.id.sprend_action);
                convertView.setTag(adHolder);
            } else {
                adHolder = (AdItemHolder) convertView.getTag();
            }
            adHolder.title.setText(ad.getTitle());
            adHolder.brief.setText(ad.brief);
            ImageLoader.displayImageFlagged(activity, ad.imgUrl, adHolder.icon, true);
            // The listener is set on every bind so it captures the ad now shown in the row.
            adHolder.spreadAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the ad click with its adCode before opening the link.
                    GameUtils.reportResourceStat(activity, 2, ad.adCode, 300, 1, null);
                    McLauncherUtil.handleUrlScheme(activity, ad.linkUrl);
                }
            });
            return convertView;
        }
        SkinItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.skin_download_item, null);
            // checkIcon is looked up here because SkinItemHolder shows or hides it when binding.
            holder = new SkinItemHolder();
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.check_icon);
            holder.bindViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SkinItemHolder) convertView.getTag();
        }
        try {
            // Binds a skin row with select mode off, no source, no publish date and enabled false,
            // passing the child index as the position.
            holder.bindWithPosition(activity, walletPanel, false, (ResourceDetailEntity) child, skinManager, refreshHandler,
                    downloadTitles, null, false, childPosition, false);
        } catch (Exception e) {
            // A binding failure is only printed. The row is still returned, possibly showing what
            // a recycled view held before.
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
