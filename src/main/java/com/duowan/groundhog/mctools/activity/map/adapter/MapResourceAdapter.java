/*
 * Renders a flat resource list that mixes two kinds of ad rows with map rows, using
 * ResourceListAdapter's data, activity and wallet. getItemViewType takes an ad entity's own
 * showType and gives 2 to plain resources. getView builds or reuses the matching holder and binds
 * it. Map rows go through MapResourceItemHolder.bindCore; when selectable is set they use the
 * expanded item layout, and their bottom line depends on position and count.
 */
package com.duowan.groundhog.mctools.activity.map.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.adapter.ResourceListAdapter;
import com.duowan.groundhog.mctools.activity.base.AdItemHolder;
import com.duowan.groundhog.mctools.activity.base.AdViewHolder;
import com.duowan.groundhog.mctools.activity.wallet.BuyableHost;
import com.selbezo.app.util.AdViewBuilder;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.model.entity.ResourceAdDetailEntity;
import com.selbezo.model.entity.ResourceDetailEntity;

public class MapResourceAdapter extends ResourceListAdapter {

    private String tag;
    /**
     * Handed to bindCore as the string the holder searches for ";id;" entries; the default ";"
     * matches no id.
     */
    private String separator = ";";
    private boolean showIcon;
    private boolean showTitle;
    private boolean showBadge;
    
    public MapResourceAdapter(Activity activity, BuyableHost wallet, boolean showIcon, String tag, boolean showTitle) {
        this(activity, wallet, showIcon, tag, showTitle, false);
    }

    public MapResourceAdapter(Activity activity, BuyableHost wallet, boolean showIcon, String tag, boolean showTitle, boolean showBadge){
        this.activity = activity;
        walletPanel = wallet;
        this.showIcon = showIcon;
        this.tag = tag;
        this.showTitle = showTitle;
        this.showBadge = showBadge;
    }
    
    /**
     * Adds selectable, which switches map rows to the expanded layout and feeds
     * setDividerVisibility.
     */
    public MapResourceAdapter(Activity activity, BuyableHost wallet, boolean showIcon, String tag, boolean showTitle, boolean showBadge, boolean selectable){
        this(activity, wallet, showIcon, tag, showTitle, showBadge);
        this.selectable=selectable;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }

    @Override
    public int getViewTypeCount() {
        // Android requires each value from getItemViewType to be below this count, so ad showType
        // values must stay within 0 to 2.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // An ad whose showType is 2 falls to the default branch and is drawn as an ordinary
        // resource row.
        if(this.getResource(position) instanceof ResourceAdDetailEntity){
            return ((ResourceAdDetailEntity)this.getResource(position)).showType;
        }
        return 2;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // Android hands back a convertView only from a row of the same type, so each branch can
        // cast the tag to its own holder class.
        switch (getItemViewType(position)) {
        case 0:
            final ResourceAdDetailEntity ad0 = (ResourceAdDetailEntity) this.getResource(position);
            AdViewHolder adHolder0;
            if (convertView == null) {
                adHolder0 = new AdViewHolder();
                view = new RelativeLayout(activity);
                // Type 0: a bare RelativeLayout wraps an ad view built with a divider, and the
                // holder keeps that ad view so reuse skips rebuilding it.
                adHolder0.adView = AdViewBuilder.createAdWithDivider(activity, (ViewGroup) view, 85, 10, 10, 10, 10);
                view.setTag(adHolder0);
            } else {
                adHolder0 = (AdViewHolder) convertView.getTag();
                view = convertView;
            }
            adHolder0.adView.loadAd(activity, ad0.imgUrl, 15.0F);
            // The listener is set on every bind, not only at creation, so a recycled row opens the
            // ad it now shows. A tap reports the ad code to statistics and then follows the ad's
            // link URL.
            adHolder0.adView.setAdIvOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GameUtils.reportResourceStat(activity, 2, ad0.adCode, 300, 1, null);
                    McLauncherUtil.handleUrlScheme(activity, ad0.linkUrl);
                }
            });
            break;
        case 1:
            final ResourceAdDetailEntity ad1 = (ResourceAdDetailEntity) this.getResource(position);
            AdItemHolder adHolder1;
            if (convertView == null) {
                adHolder1 = new AdItemHolder();
                // Type 1: a list-style ad row with icon, title and brief, where the action view
                // takes the tap.
                view = LayoutInflater.from(activity).inflate(R.layout.map_download_item_ad, null);
                adHolder1.icon = (ImageView) view.findViewById(R.id.icon);
                adHolder1.title = (TextView) view.findViewById(R.id.title);
                adHolder1.brief = (TextView) view.findViewById(R.id.brief);
                adHolder1.spreadAction = view.findViewById(R.id.sprend_action);
                view.setTag(adHolder1);
            } else {
                adHolder1 = (AdItemHolder) convertView.getTag();
                view = convertView;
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
                // Whichever layout is chosen, its bottom line view is looked up and kept as the
                // holder's separator for setDividerVisibility.
                view = LayoutInflater.from(activity).inflate(
                        selectable ? R.layout.map_download_item_exp : R.layout.map_download_item, null);
                holder.bindViews(view);
                holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.separator = view.findViewById(R.id.list_item_bottom_line);
                view.setTag(holder);
            } else {
                holder = (MapResourceItemHolder) convertView.getTag();
                view = convertView;
            }
            ResourceDetailEntity res = this.getResource(position);
            // bindCore picks the button state and wires the clicks; setDividerVisibility then
            // shows or hides the bottom line from selectable, the position and the total count.
            holder.bindCore(activity, walletPanel, showIcon, res, separator, tag, showTitle, showBadge);
            holder.setDividerVisibility(selectable, position, getCount());
            break;
        }
        return view;
    }
}
