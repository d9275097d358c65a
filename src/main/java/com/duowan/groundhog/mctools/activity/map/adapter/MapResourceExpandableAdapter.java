/*
 * Shows map resources grouped by refresh batch in an expandable list: each MapReflashResource is a
 * group headed by its timestamp, and its data items are the children. getChildType sorts children
 * into the same three row kinds as the flat map list, ads of showType 0 or 1 and plain resources.
 * Plain children bind through MapResourceItemHolder.bind with the string from setDownloadedIds.
 * That string must be set before the list draws for downloaded rows to show their open button.
 */
package com.duowan.groundhog.mctools.activity.map.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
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

import java.util.List;

public class MapResourceExpandableAdapter extends BaseExpandableListAdapter {

    private List<MapReflashResource> resources;
    private Activity activity;
    private BuyableHost wallet;

    public void setDownloadedIds(String downloadedIds) {
        this.downloadedIds = downloadedIds;
    }

    /**
     * Each plain child's holder searches this for ";id;" entries; for example ";12;40;" marks
     * resource 40 as downloaded. A new value reaches rows only when they are bound again.
     */
    private String downloadedIds;

    public MapResourceExpandableAdapter(Activity activity, BuyableHost wallet) {
        this.activity = activity;
        this.wallet = wallet;
    }

    public void setResources(List<MapReflashResource> resources) {
        this.resources = resources;
    }
    
    @Override
    public int getGroupCount() {
        return this.resources == null ? 0 : this.resources.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        try {
            // A missing group or a null item list counts as zero children; any exception, such as
            // a position past the end, is printed and also yields zero.
            return this.getResourceAt(groupPosition) == null ? 0 : (this.getResourceAt(groupPosition).getDataItems()==null?0:this.getResourceAt(groupPosition).getDataItems().size());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.getResourceAt(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.getDetailAt(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions within the group and shift when the data changes, which is why
        // hasStableIds returns false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    public MapReflashResource getResourceAt(int groupPosition) {
        // Returns null only when no list is set; a position past the end still throws.
        return this.resources == null ? null : this.resources.get(groupPosition);
    }
    
    public ResourceDetailEntity getDetailAt(int groupPosition,int childPosition) {
        // No null checks: it expects the group to exist with a non-null item list, which
        // getChildrenCount reporting zero otherwise ensures for calls driven by the list.
        return this.resources.get(groupPosition).getDataItems().get(childPosition);
    }
    
    
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        MapResourceGroupHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.map_resource_list_item, null);
            holder = new MapResourceGroupHolder();
            holder.dateView = (TextView) convertView.findViewById(R.id.date);
            holder.checkBox = (CheckBox)convertView.findViewById(R.id.spread_group);
            convertView.setTag(holder);
        } else {
            holder = (MapResourceGroupHolder) convertView.getTag();

        }
        // With a null group the date text keeps whatever the recycled header last showed.
        final MapReflashResource res = this.getResourceAt(groupPosition);
        if (res != null) {
            holder.dateView.setText(res.getTimestamp());
        }
        // The check box only mirrors the expanded state and is set on every bind, because recycled
        // headers carry the previous group's state.
        if (isExpanded) {
            holder.checkBox.setChecked(true);
        }else{
            holder.checkBox.setChecked(false);
        }
        return convertView;
    }



    class MapResourceGroupHolder {
        TextView dateView;
        CheckBox checkBox;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }



    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Whole child rows are not selectable; taps reach them only through the buttons and action
        // views each row wires up.
        return false;
    }

    @Override
    public int getChildTypeCount() {
        // Must stay above every value getChildType returns, so ad showType values have to stay
        // within 0 to 2.
        return 3;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // The ad's own showType picks the row kind; plain resources use 2.
        if(this.getDetailAt(groupPosition, childPosition) instanceof ResourceAdDetailEntity){
            return ((ResourceAdDetailEntity)this.getDetailAt(groupPosition, childPosition)).showType;
        }
        return 2;
    }
    
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        switch (getChildType(groupPosition, childPosition)) {
        case 0:
            final ResourceAdDetailEntity ad0 = (ResourceAdDetailEntity)this.getDetailAt(groupPosition, childPosition);
            AdViewHolder adHolder0;
            if (convertView == null) {
                adHolder0 = new AdViewHolder();
                // Type 0 wraps the ad view in a new RelativeLayout, assigned back to convertView
                // because that is what gets returned.
                convertView = new RelativeLayout(activity);
                adHolder0.adView = AdViewBuilder.createAdWithDivider(activity, (ViewGroup) convertView, 85, 10, 10, 10, 10);
                convertView.setTag(adHolder0);
            } else {
                adHolder0 = (AdViewHolder) convertView.getTag();
            }
            adHolder0.adView.loadAd(activity, ad0.imgUrl, 15.0F);
            // Set on every bind so a reused row reports and opens the ad it currently shows.
            adHolder0.adView.setAdIvOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GameUtils.reportResourceStat(activity, 2, ad0.adCode, 300, 1, null);
                    McLauncherUtil.handleUrlScheme(activity, ad0.linkUrl);
                }
            });
            break;
        case 1:
            final ResourceAdDetailEntity ad1 = (ResourceAdDetailEntity)this.getDetailAt(groupPosition, childPosition);
            AdItemHolder adHolder1;
            if (convertView == null) {
                adHolder1 = new AdItemHolder();
                // Type 1 ad row; its action view, not the row, takes the tap.
                convertView = LayoutInflater.from(activity).inflate(R.layout.map_download_item_ad, null);
                adHolder1.icon = (ImageView) convertView.findViewById(R.id.icon);
                adHolder1.title = (TextView) convertView.findViewById(R.id.title);
                adHolder1.brief = (TextView) convertView.findViewById(R.id.brief);
                adHolder1.spreadAction = convertView.findViewById(R.id.sprend_action);
                convertView.setTag(adHolder1);
            } else {
                adHolder1 = (AdItemHolder) convertView.getTag();
            }
            adHolder1.title.setText(ad1.getTitle());
            adHolder1.brief.setText(ad1.brief);
            ImageLoader.displayImageFlagged(activity, ad1.imgUrl, adHolder1.icon, true);
            adHolder1.spreadAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GameUtils.reportResourceStat(activity, 2, ad1.adCode, 300, 1, null);
                    McLauncherUtil.handleUrlScheme(activity, ad1.linkUrl);
                }
            });
            break;
        default:
            MapResourceItemHolder holder;
            if (convertView == null) {
                holder = new MapResourceItemHolder();
                // Plain children always use the regular item layout and also keep the corner icon
                // view, which the holder uses for its mark label.
                convertView = LayoutInflater.from(activity).inflate(R.layout.map_download_item, null);
                holder.bindViews(convertView);
                holder.cornerIcon = (ImageView) convertView.findViewById(R.id.corner_icon);
                convertView.setTag(holder);
            } else {
                holder = (MapResourceItemHolder) convertView.getTag();
            }
            final ResourceDetailEntity res = this.getDetailAt(groupPosition, childPosition);
            // Positional arguments: select mode off, the downloaded-id string in the slot the
            // holder keeps as downloadedIds, no statistics tag and publish time off.
            holder.bind(activity, wallet, false, res, downloadedIds, null, false);
            break;
        }
        return convertView;
    }

   
    
}
