/*
 * Shows a paged list of seed resources grouped under timestamp headers in an expandable list.
 * Banner and grid ads sit in the list header, and resource ads are mixed into the first group.
 * loadPage requests page pageIndex, filtered by attributeId, and the reply arrives in onSuccess2.
 * onSuccess2 merges a group split across pages, appends the data, places any pending list ad and
 * expands every group. Pull-to-refresh and the version dialog both reset pageIndex, hasMore and
 * adEntity before loading again, while load-more only asks for the next page. Header ads load only
 * with page one, and the banner pager pads its pages so it can wrap around.
 */
package com.duowan.groundhog.mctools.activity.seed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.AdItemHolder;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.duowan.groundhog.mctools.activity.item.VersionItem;
import com.duowan.groundhog.mctools.activity.mycontribute.ContributeHelper;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.task.AdLoader;
import com.selbezo.app.util.AdViewBuilder;
import com.selbezo.app.util.DensityUtil;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.widget.AutoScrollViewPager;
import com.selbezo.app.widget.VersionChooseDialog;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshBase;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshExpandableListView;
import com.selbezo.core.callback.ApiCallback;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.AdInfo;
import com.selbezo.model.entity.MapReflashResource;
import com.selbezo.model.entity.MapReflashResourceRespones;
import com.selbezo.model.entity.ResourceAdDetailEntity;
import com.selbezo.model.entity.ResourceDetailEntity;
import com.selbezo.model.entity.VersionItemsEntity;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.model.enums.McResourceMapSeedEnums;
import com.selbezo.model.result.AdResult;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.util.ArgsCallback;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Seed list grouped by date, with banner and grid ads in the list header.
 */
public class SeedListFragment extends BaseLoadingFragment  implements VersionChooseDialog.VersionSelectListener,
        PullToRefreshBase.OnRefreshListener,PullToRefreshBase.OnRefreshListener2 ,ValueCallback2<MapReflashResourceRespones>{
    private Activity activity;
    private LinearLayout connectLayout;
    private PullToRefreshExpandableListView pullListView;
    private PullToRefreshExpandableListView.MyExpandableListView expandableListView;
    /**
     * Groups shown by the adapter, in page order; cleared when the first page of a new load
     * arrives or at once when the version filter changes.
     */
    private List<MapReflashResource> resources = new ArrayList<MapReflashResource>();
    private SeedExpandableAdapter adapter;
    private Button rankButton;
    private ArrayList<VersionItem> versionItems = new ArrayList<VersionItem>();
    private VersionChooseDialog versionDialog;
    /**
     * Filter passed to the resource request: null until a version is picked, "" after picking the
     * first dialog entry, otherwise the chosen attribute id as text.
     */
    private String attributeId=null;
    private TextView connectDescView;
    /**
     * Set false when a reply is null or carries no groups; loadPage then only shows a toast until
     * refresh, retry or a new filter sets it true again.
     */
    private boolean hasMore = true;
    /**
     * Next page to request; starts at 1 and grows after every non-null reply, so it equals 2 right
     * after the first page of a load has been handled.
     */
    private int pageIndex = 1;
    /**
     * Resource ad waiting to be placed in the first group; cleared on refresh and on filter change
     * so a new load can insert a fresh ad.
     */
    private ResourceAdDetailEntity adEntity;
    /**
     * Empty container added as a list header; bannerView is put into it only when a banner or grid
     * ad arrives, and the child-count checks keep it from being added twice.
     */
    private RelativeLayout headerLayout;
    /**
     * Slot id of the first of the two list ads requested after page one; the second one uses a
     * literal id in onSuccess2.
     */
    private int listAdSlotId=106;
    /**
     * Slot ids for the header ads; loadBannerAd and loadGridAd return without a request when
     * theirs is zero or below.
     */
    private int bannerAdSlotId=154;
    private int gridAdSlotId = 163;
    private View bannerView;
    private AutoScrollViewPager topBannerPager;
    private GridView bottomGrid;
    private LinearLayout adDotLayout;
    private AdBannerPagerAdapter topBannerAdapter;
    private AdGridAdapter  bottomGridAdapter;
    private String pageKey;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params from the XML are not resolved
        // against the container.
        return inflater.inflate(R.layout.resources_group_list_fragment, null);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Wiring order matters: activity must be set before initBannerView uses it, and both
        // headers are added before setAdapter, which older Android versions require.
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        pullListView = (PullToRefreshExpandableListView) getView().findViewById(R.id.item_list);
        expandableListView = pullListView.getrefreshableView();
        connectLayout = (LinearLayout) getView().findViewById(R.id.connect);
        adapter = new SeedExpandableAdapter();
        // Creates bannerView, the banner pager, the dot row and the grid that the ad callbacks
        // later use; the view is not yet part of the list.
        initBannerView();
        headerLayout=new RelativeLayout(activity);
        expandableListView.addHeaderView(headerLayout);
        initHeaderView();
        expandableListView.setOnLoadMoreListener(this);
        pullListView.setOnRefreshListener(this);
        connectDescView = (TextView) getView().findViewById(R.id.connnet_desc);

        // Retry button: forces hasMore back to true so loadPage sends a request even after an
        // earlier empty page.
        getView().findViewById(R.id.btn_conect).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hasMore = true;
                loadPage();
            }
        });
        // The loading view is hidden again by onSuccess2, onFailure or the offline branch of
        // loadPage.
        showLoading();
        loadPage();
        // Returning true consumes group clicks, so taps neither collapse nor expand groups; they
        // are opened by expandAllGroups after each load.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            public boolean onGroupClick(ExpandableListView parent,
                    View v, int groupPosition, long id) {
                return true;
            }
        });
        expandableListView.setAdapter(adapter);
    }

    public void onResume()
    {
        super.onResume();
        try{
            // Auto paging runs only while the fragment is resumed; onPause stops it. Any exception
            // is only printed.
            this.topBannerPager.startAutoScroll();
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }

    }

    @Override
    public void onPause()
    {
        // Stops banner paging while the fragment is not in front.
        super.onPause();
        try{
            this.topBannerPager.stopAutoScroll();
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Loads the page numbered pageIndex. With hasMore false it just ends the load-more footer with
     * a toast. Offline, it ends every progress indicator and, only if no groups are shown yet,
     * swaps the list for the connect layout with its retry button. Online, it sends the request
     * with this fragment as callback and, for page one, also requests the banner and grid ads, so
     * each refresh reloads them.
     */
    public void loadPage() {
        if (!hasMore) {
            showToast(R.string.no_more_data);
            expandableListView.onLoadMoreComplete();
            expandableListView.hideFooterView();
            return;
        }
        if (!NetToolUtil.isNetworkAvailable(activity)) {
            hideLoading();
            pullListView.onRefreshComplete();
            expandableListView.onLoadMoreComplete();
            expandableListView.hideFooterView();
            showNetError();
            // With data already on screen the list stays visible and only the network error is
            // shown.
            if (resources.size() == 0) {
                pullListView.setVisibility(View.GONE);
                connectLayout.setVisibility(View.VISIBLE);
                getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
                if (connectDescView != null) {
                    connectDescView.setText(activity.getResources().getString(
                            R.string.no_wifi_map));
                }
            }
        } else{
            // The reply goes to onSuccess2 or onFailure; attributeId may be null, "" or an id.
            ServiceRegistry.getStatsReporter().getMapReflashResources(pageIndex, McResourceBaseTypeEnums.Seed.getCode()
                    , "", attributeId, this);
            if(pageIndex==1)
            {
                loadBannerAd();
                loadGridAd();
            }
        }
    }

    /**
     * Keeps the current pageIndex, which onSuccess2 has already moved past the last loaded page.
     */
    @Override
    public void onLoadMore() {
        loadPage();
    }

    /**
     * Pull-to-refresh resets paging and drops the pending ad, but keeps the old groups on screen
     * until onSuccess2 clears them when page one arrives.
     */
    @Override
    public void onRefresh() {
        hasMore = true;
        adEntity=null;
        pageIndex = 1;
        loadPage();
    }


    /**
     * When the new page's first group has the same timestamp as the last group already shown,
     * takes that shown group out of resources and puts a merged group at the head of tempList, so
     * the following addAll restores it with the items of both pages. Example: shown [A, B] and new
     * [B', C], with B and B' sharing a timestamp, become resources [A] and tempList [B+B', C],
     * giving [A, B+B', C]. The merged group reuses B's item list. An empty tempList makes get(0)
     * throw before any change; the exception is printed.
     */
    public void mergeLastGroup(List<MapReflashResource> tempList) {
        try{
            if (resources != null && resources.size() > 0) {
                String lastTimestamp = resources.get(resources.size() - 1).getTimestamp();
                if (lastTimestamp.equals(tempList.get(0).getTimestamp())) {
                    List<ResourceDetailEntity>  lastDetailEntities = resources.get(resources.size() - 1).getDataItems();
                    lastDetailEntities.addAll(tempList.get(0).getDataItems());
                    tempList.remove(0);
                    resources.remove(resources.size() - 1);
                    MapReflashResource mergedMapReflashResource=new MapReflashResource();
                    mergedMapReflashResource.setTimestamp(lastTimestamp);
                    mergedMapReflashResource.setDataItems(lastDetailEntities);
                    tempList.add(0,mergedMapReflashResource);
                }
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Expands each group the adapter reports; run after every load because taps cannot open
     * groups.
     */
    public void expandAllGroups() {
        for (int i = 0; i < adapter.getGroupCount(); i++)
            expandableListView.expandGroup(i);
    }


    @Override
    public boolean isCancelled() {
        if(!isAdded())
            return true;
        return false;
    }

    @Override
    public void onSuccess2(MapReflashResourceRespones resp) {
        if(!isAdded()){
            return ;
        }
        expandableListView.onLoadMoreComplete();
        expandableListView.hideFooterView();
        hideLoading();
        if (resp != null) {
            pageIndex++;
            // The pull refresh ends and old groups are dropped only here, so a failed refresh
            // leaves the previous list in place.
            if (pageIndex == 2) {
                pullListView.onRefreshComplete();
                resources.clear();
            }
            // An empty page ends paging; any non-empty page turns load-more back on.
            if(resp.getAllData().size()==0)
                hasMore=false;
            else
                hasMore=true;
            // mergeLastGroup edits the list returned by getAllData and addAll reads getAllData
            // again, so the merge depends on both calls giving the same list.
            mergeLastGroup(resp.getAllData());
            resources.addAll(resp.getAllData());
            pullListView.setVisibility(View.VISIBLE);
            connectLayout.setVisibility(View.GONE);
            // Only after the first page and only when the first group has an item list are the two
            // list ads requested; both callbacks write the single adEntity field, so the one that
            // arrives last is the one kept.
            if (pageIndex ==2&&resources.size()>0&&resources.get(0)!=null&&resources.get(0).getDataItems()!=null) {
                loadListAd(listAdSlotId);
                loadListAd(190);
            }
            // Tries again to place an ad still waiting, since this page may have added a second
            // group.
            insertAdItem();
            adapter.notifyDataSetChanged();
            expandAllGroups();
        } else {
            pullListView.onRefreshComplete();
            hasMore = false;
        }
    }

    /**
     * Requests one resource ad for the given slot through AdLoader, passing the adapter and the
     * first group's item list. When the ad arrives and the fragment is still added, it becomes
     * adEntity and insertAdItem places it. Reads resources.get(0), so at least one group must
     * exist when it is called.
     */
    private void loadListAd(int adSlotId)
    {
        AdLoader loader = new AdLoader(1);
        loader.insertResourceAd(this, adSlotId, this.adapter, resources.get(0).getDataItems() ,new AdLoader.AdCallback() {
            @Override
            public void onAdLoaded(Object data) {
                if(!isAdded())
                    return;
                adEntity = (ResourceAdDetailEntity)data;
                insertAdItem();
            }
        });
    }


    /**
     * Puts adEntity into the first group at its position field when that index is inside the list,
     * or else at the end of the first group once a second group exists. The contains check keeps
     * one ad from being inserted twice. Example: position 3 with five items inserts at index 3;
     * position 3 with two items and one group inserts nothing, and after a later page adds a
     * second group the ad is appended at index 2.
     */
    private void insertAdItem()
    {
        if (adEntity!=null&&resources.size()>0&&!resources.get(0).getDataItems().contains(adEntity)) {
            if(resources.get(0).getDataItems().size()>adEntity.position)
            {
                resources.get(0).getDataItems().add(adEntity.position, adEntity);
                adapter.notifyDataSetChanged();
            }
            else if(resources.size()>1){
                resources.get(0).getDataItems().add(adEntity);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onFailure(int errorType, String message) {
        if(!isAdded()){
            return ;
        }
        pullListView.onRefreshComplete();
        expandableListView.onLoadMoreComplete();
        expandableListView.hideFooterView();
        hideLoading();
    }


    /**
     * Inflates the header bar as the second list header, hides its version section and turns the
     * rank button into the filter button that opens the version dialog.
     */
    public void initHeaderView() {
        View topBar = LayoutInflater.from(activity).inflate(R.layout.inflate_res_header_view, null);
        expandableListView.addHeaderView(topBar);
        topBar.findViewById(R.id.version_layout).setVisibility(View.GONE);
        rankButton = (Button) topBar.findViewById(R.id.check_rank);
        rankButton.setText(activity.getResources().getString(R.string.version_label_seed));
        rankButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showVersionDialog();
            }
        });

    }

    /**
     * Rebuilds the dialog entries: one fixed, checked entry first, then one unchecked entry per
     * element of SeedListActvity.seedItems in the same order. That order lets onVersionSelected
     * map dialog position p to seedItems index p - 1.
     */
    public void loadVersionItems() {
        versionItems.clear();
        versionItems.add(new VersionItem("全部", true));
        if(SeedListActvity.seedItems!=null)
        {
            for (VersionItemsEntity info :SeedListActvity.seedItems) {
                VersionItem versionItem = new VersionItem(info.getAttributeName(), false);
                versionItems.add(versionItem);
            }
        }
    }

    /**
     * Builds the entries only while the list holds fewer than two, so a null seedItems is tried
     * again on the next open and a built list keeps its check marks. A new dialog object is
     * created on each open.
     */
    private void showVersionDialog() {
        if (versionItems.size() < 2) {
            loadVersionItems();
        }
        versionDialog = new VersionChooseDialog(activity, R.style.version_dialog, versionItems, 6);
        versionDialog.setListener(this);
        versionDialog.show();
    }

    @Override
    public void onVersionSelected(int type, int position,
            String versionName) {
        attributeId="";
        hasMore = true;
        for (VersionItem item : versionItems) {
            item.checked = false;
        }
        if (position == 0) {
            rankButton.setText(activity.getResources().getString(R.string.version_label_seed));
        } else {
            rankButton.setText(versionName);
        }
        versionItems.get(position).checked = true;
        if (position != 0) {
            attributeId =String.valueOf(SeedListActvity.seedItems.get(position-1).getAttributeId());
        }
        resources.clear();
        adapter.notifyDataSetChanged();
        adEntity=null;
        pageIndex = 1;
        loadPage();
        versionDialog.dismiss();
    }

    /**
     * Loads the icon grid ad shown under the banner. On a non-empty result it makes sure
     * bannerView is in the header, shows the grid and sets one column per ad so they share a
     * single row. A missing, empty or failed result hides only the grid.
     */
    public void loadGridAd(){
        if(gridAdSlotId<=0)
            return;
        ServiceRegistry.getAdApi().loadAd(gridAdSlotId, new ApiCallback<AdResult>() {
            @Override
            public boolean isCancelled() {
                if(!isAdded())
                    return true;
                return false;
            }

            @Override
            public void onSuccess(ApiResponse<AdResult> resp) {
                if(!isAdded())
                    return;
                if(resp==null||resp.getResult()==null||resp.getResult().getData()==null)
                {
                    bottomGrid.setVisibility(View.GONE);
                    return;
                }
                if(bottomGridAdapter!=null&&resp.getResult().getData().size()>0) {
                    if (headerLayout.getChildCount()==0)
                        headerLayout.addView(bannerView);
                    bannerView.setVisibility(View.VISIBLE);
                    bottomGrid.setVisibility(View.VISIBLE);
                    bottomGridAdapter.setItems(resp.getResult().getData());
                    bottomGrid.setNumColumns(bottomGridAdapter.getCount());
                    bottomGridAdapter.notifyDataSetChanged();
                }else{
                    bottomGrid.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int errorType, String message) {
                if(!isAdded())
                    return;
                bottomGrid.setVisibility(View.GONE);
            }
        });
    }

    public void loadBannerAd(){
        // Loads the sliding banner ads. The adapter takes the list, the pager moves to page 1, the
        // first real ad because page 0 is a copy of the last, and one dot per ad is built. A
        // missing, empty or failed result hides bannerView as a whole, which also hides a grid ad
        // shown in it.
        if(bannerAdSlotId<=0)
            return;
        ServiceRegistry.getAdApi().loadAd(bannerAdSlotId, new ApiCallback<AdResult>() {
            @Override
            public boolean isCancelled() {
                if(!isAdded())
                    return true;
                return false;
            }

            @Override
            public void onSuccess(ApiResponse<AdResult> resp) {
                if(!isAdded())
                    return;
                if(resp==null||resp.getResult()==null||resp.getResult().getData()==null)
                {
                    bannerView.setVisibility(View.GONE);
                    bannerView.findViewById(R.id.bannar_layout).setVisibility(View.GONE);
                    return;
                }
                // setAds ignores an empty list, so older views stay in the adapter while the
                // header is hidden below.
                topBannerAdapter.setAds(resp.getResult().getData());
                if(topBannerPager!=null&&resp.getResult().getData()!=null&&resp.getResult().getData().size()>0) {
                    // With a single ad the pager stays on page 0, a copy of that ad.
                    if (resp.getResult().getData().size() > 1)
                        topBannerPager.setCurrentItem(1);
                    if(headerLayout.getChildCount()==0)
                        headerLayout.addView(bannerView);
                    bannerView.setVisibility(View.VISIBLE);
                    bannerView.findViewById(R.id.bannar_layout).setVisibility(View.VISIBLE);
                    buildDots(resp.getResult().getData());
                }else{
                    bannerView.setVisibility(View.GONE);
                    bannerView.findViewById(R.id.bannar_layout).setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int errorType, String message) {
                if(!isAdded())
                    return;
                bannerView.setVisibility(View.GONE);
                bannerView.findViewById(R.id.bannar_layout).setVisibility(View.GONE);
            }
        });
    }


    /**
     * Builds the header view with the auto-scrolling banner pager, its dot row and the ad grid,
     * hidden until an ad arrives. The pager height is a sixth of the screen height, so a 1920 px
     * tall screen gives 320 px. Grid taps record two stat events and open the ad's link through
     * McLauncherUtil.
     */
    private View initBannerView() {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;
        int mapClassifyLayoutHeight=screenHeight/6;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, mapClassifyLayoutHeight);
         bannerView = LayoutInflater.from(activity).inflate(
                R.layout.community_top_banner_item_layout, null);
        bannerView.setVisibility(View.GONE);
        topBannerPager = (AutoScrollViewPager) bannerView
                .findViewById(R.id.top_flipper);
        adDotLayout = (LinearLayout) bannerView.findViewById(R.id.ad_dot);
        bottomGrid = (GridView) bannerView
                .findViewById(R.id.bottom_flipper);
        // On API level 10 and below the grid gets its own background colour and a 30 dp height,
        // the height only when layout params already exist.
        if (Build.VERSION.SDK_INT <= 10) {
            bottomGrid.setBackgroundColor(Color
                    .parseColor("#fffbe9"));
            if (bottomGrid.getLayoutParams() != null)
                bottomGrid.getLayoutParams().height = DisplayUtil
                        .dip2px(activity, 30);
        }
        bottomGridAdapter = new AdGridAdapter(activity);
        bottomGrid.setAdapter(bottomGridAdapter);
        bottomGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                AdInfo entity = (AdInfo) bottomGridAdapter.getItem(position);
                // Ads without a link do nothing on tap.
                if (entity != null && !StringUtil.isEmpty(entity.getOrgUrl())) {
                    StatisticsUtil.onEvent(activity, "map_hot_list_ad_txt_link" + '/' + entity.getName(), "map_hot_list_ad_txt_link");
                    GameUtils.sendResourceStat(activity, 2, entity.getId(), 300, 1);
                    McLauncherUtil.handleUrlScheme((Context) activity, entity.getOrgUrl());

                }
            }
        });
        // Dot updates flow from the adapter's onPageSelected through AdClickCallback to
        // updateDotIndicator.
        topBannerAdapter = new AdBannerPagerAdapter(activity, pageKey, topBannerPager,
                new SeedListFragment.AdClickCallback());
        topBannerPager.setLayoutParams(layoutParams);
        topBannerPager.setAdapter(topBannerAdapter);
        // Auto-scroll setup for the pager: the interval is given as a long, paging cycles, and
        // touching stops scrolling.
        topBannerPager.setInterval(4000L);
        topBannerPager.setCycle(true);
        topBannerPager.setBorderAnimation(true);
        topBannerPager.setStopScrollWhenTouch(true);
        topBannerPager.setSlideBorderMode(1);
        return bannerView;
    }

    /**
     * Adapter for the header grid: keeps the list handed to setItems without copying it, reports
     * zero items before that, and binds each cell's icon and name through a view holder.
     */
    class AdGridAdapter extends BaseAdapter {
        private List<AdInfo> items;
        private Activity activity;
        public AdGridAdapter(Activity activity){
            this.activity =activity;
        }

        public void setItems(List<AdInfo> items){
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridItemHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(
                        R.layout.item_community_top_grid_view, null);
                holder = new GridItemHolder();
                holder.iconView = (ImageView) convertView
                        .findViewById(R.id.tag_image);
                holder.titleView = (TextView) convertView
                        .findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (GridItemHolder) convertView.getTag();
            }
            // Exceptions while binding are printed and the cell is returned as it is.
            try{
                AdInfo entity = (AdInfo) getItem(position);
                if (entity != null) {
                    ImageLoader.displayImage(activity, entity.getImgUrl(), holder.iconView);
                    holder.titleView.setText(entity.getName());
                }
            }catch(Exception ex)
            {
                ex.printStackTrace();
            }
            return convertView;
        }

        class GridItemHolder {
            ImageView iconView;
            TextView titleView;
        }
    }

    /**
     * Rebuilds the dot row with one dot per ad, the first one orange, but only when there are at
     * least two ads. With exactly one ad the old dots are removed and none are added; a null or
     * empty list leaves the row untouched.
     */
    private void buildDots(List<AdInfo> ads)
    {
        if(this.adDotLayout!=null){
            if(ads!=null&&ads.size()>0)
            {
                this.adDotLayout.removeAllViews();
                if(ads.size()>1)
                {
                    for(int i=0;i<ads.size();i++)
                    {
                        ImageView dotImage = new ImageView(this.activity);
                        if(i==0)
                            dotImage.setImageResource(R.drawable.dot_orange);
                        else
                            dotImage.setImageResource(R.drawable.dot_gray);
                        dotImage.setPadding(ContributeHelper.dpToPx(activity,4.0F),0,ContributeHelper.dpToPx(activity,4.0F),0);
                        this.adDotLayout.addView(dotImage);
                    }
                }
            }
        }

    }

    /**
     * Pager adapter that wraps around: for n ads it keeps n + 2 image views, a copy of the last
     * ad, the n ads, then a copy of the first. When the pager lands on a copy, onPageSelected
     * jumps without animation to the matching real page, then reports the ad index to the callback
     * that drives the dot row. It registers itself as the pager's page change listener.
     */
    class AdBannerPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener
    {
        private List<AdInfo> adInfos;

        private LinkedList<View> views;

        private Activity activity;

        private ViewPager pager;

        private ArgsCallback clickCallback;

        private String pageKey;
        public AdBannerPagerAdapter(Activity activity, String pageKey, ViewPager pager, ArgsCallback callback){
            adInfos = new ArrayList<AdInfo>();
            views = new LinkedList<View>();
            this.activity = activity;
            this.pager  =pager;
            this.clickCallback = callback;
            this.pageKey = pageKey;
            pager.setOnPageChangeListener(this);
        }

        /**
         * Ignores null or empty lists and keeps the current ads; otherwise copies the ads in and
         * rebuilds every view.
         */
        public void setAds(List<AdInfo> ads){
            if(ads!=null&&ads.size()>0){
                this.adInfos.clear();
                this.adInfos.addAll(ads);
                rebuildViews();
            }
        }

        /**
         * Example: ads [A, B, C] give views [C, A, B, C, A], a count of 5, with the real ads on
         * pages 1 to 3.
         */
        private void rebuildViews(){
            if(adInfos.size()>0){
                views.clear();
                addAdView(adInfos.get(adInfos.size() - 1));
                for(AdInfo ad:adInfos)
                    addAdView(ad);
                addAdView(adInfos.get(0));
            }
            this.notifyDataSetChanged();
        }

        /**
         * Maps a pager page to its ad: page p from 1 to n gives ad p - 1, page 0 gives ad 0, and
         * an index past the list yields null because the exception is caught.
         */
        public AdInfo getAdAt(int index){
            try{
                if(index==0)
                    return this.adInfos.get(index);
                else
                    return this.adInfos.get(index-1);

            }catch(Exception ex)
            {
                ex.printStackTrace();
                return null;
            }
        }
        /**
         * Creates a stretched image view for one ad, uses the ad id as view id and appends it; the
         * wrap copies are separate views of the same ad.
         */
        public  void addAdView(AdInfo ad){
            String imgUrl = ad.getImgUrl();
            int adId = ad.getId();
            ImageView image = new ImageView(activity);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setId(adId);
            ImageLoader.displayImage(activity, imgUrl, image);
            views.add(image);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        /**
         * Returns the stored view for the page instead of creating one, sets a click listener that
         * opens the ad from getAdAt(position) when it has a link, and adds it to the pager.
         */
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = views.get(position);
            view.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    AdInfo entity = getAdAt(position);
                    if (entity != null && !StringUtil.isEmpty(entity.getOrgUrl()))
                    {
                        StatisticsUtil.onEvent(activity, "map_hot_list_ad_image_link" +  '/' + entity.getName(), "map_hot_list_ad_image_link");
                        GameUtils.sendResourceStat(activity, 2, entity.getId(), 300, 1);
                        McLauncherUtil.handleUrlScheme((Context) activity, entity.getOrgUrl());
                    }
                }
            });
            ((ViewPager) container).addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((ImageView) object);
        }

        @Override
        public void onPageSelected(int position) {
            if (views.size() > 1) {
                if (position < 1)
                {
                    position = this.adInfos.size();
                    this.pager.setCurrentItem(position,
                            false);
                }
                else if (position > this.adInfos.size()) {
                    this.pager.setCurrentItem(1,
                            false);
                    position = 1;
                }
            }
            if(this.clickCallback != null && position>=1){
                this.clickCallback.handle(position-1);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
    }

    /**
     * Receives the ad index from onPageSelected, parsed from the text of the first argument, and
     * passes it to updateDotIndicator.
     */
    class AdClickCallback implements ArgsCallback
    {
        @Override
        public void handle(Object... args) {
            if(args != null)
            {
                Integer index = Integer.valueOf(args[0].toString());
                if(index != null)
                {
                    updateDotIndicator(index);
                }
            }
        }

    }

    /**
     * Greys every dot, then colours the one at position orange. With no dots nothing happens; a
     * position with no dot makes getChildAt return null, and the exception is printed after all
     * dots were already greyed.
     */
    private void updateDotIndicator(int position){
        try{
            if(adDotLayout!=null)
            {
                int count = adDotLayout.getChildCount();
                if(count>0) {
                    for (int i = 0; i < count; i++) {
                        ImageView childImage = (ImageView) adDotLayout.getChildAt(i);
                        childImage.setImageResource(R.drawable.dot_gray);
                    }
                    ((ImageView) adDotLayout.getChildAt(position)).setImageResource(R.drawable.dot_orange);
                }
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Exposes resources to the list: one group per element, whose children are that element's item
     * list, which may include inserted ad entities. Children use three view types: 0 for image
     * ads, 1 for ad rows with icon, title and brief, and 2 for seeds.
     */
    class SeedExpandableAdapter extends BaseExpandableListAdapter {
        public Object getChild(int groupPosition, int childPosition) {
            return getChildItem(groupPosition, childPosition);
        }

        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * Must cover every value getChildType returns; an ad whose showType lies outside 0 to 2
         * breaks the list's view recycling.
         */
        public int getChildTypeCount() {
            return 3;
        }

        /**
         * Picks the layout by getChildType and reuses convertView through its holder tag, which
         * relies on the list only passing back views of the same child type.
         */
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {

            switch (getChildType(groupPosition, childPosition)) {

                // Ad row: the action area reports a stat with the ad code and opens the ad link.
                case 1://广告
                    AdItemHolder adItemHolder = null;
                    final ResourceAdDetailEntity adDetail = (ResourceAdDetailEntity)getChildItem(groupPosition, childPosition);
                    if (convertView == null)
                    {
                        adItemHolder = new AdItemHolder();
                        convertView = LayoutInflater.from(SeedListFragment.this.activity).inflate(R.layout.map_download_item_ad, null);
                        adItemHolder.iconView = ((ImageView)convertView.findViewById(R.id.icon));
                        adItemHolder.titleView = ((TextView)convertView.findViewById(R.id.title));
                        adItemHolder.briefView = ((TextView)convertView.findViewById(R.id.brief));
                        adItemHolder.actionView = convertView.findViewById(R.id.sprend_action);
                        convertView.setTag(adItemHolder);
                    }
                    else
                    {
                        adItemHolder =(AdItemHolder)convertView.getTag();
                    }
                    adItemHolder.titleView.setText(adDetail.getTitle());
                    adItemHolder.briefView.setText(adDetail.brief);
                    ImageLoader.displayImageFlagged(SeedListFragment.this.activity, adDetail.imgUrl, adItemHolder.iconView, true);
                    adItemHolder.actionView.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            GameUtils.reportResourceStat(SeedListFragment.this.activity, 2, adDetail.adCode, 300, 1, null);
                            McLauncherUtil.handleUrlScheme((Context) SeedListFragment.this.activity, adDetail.linkUrl);
                        }
                    });
                    break;
                // Image ad built into a plain RelativeLayout by AdViewBuilder; tapping the image
                // reports the same stat and opens the link.
                case 0://图片广告
                    com.duowan.groundhog.mctools.activity.base.AdViewHolder viewHolder = null;
                    final ResourceAdDetailEntity adDetail1 = (ResourceAdDetailEntity)getChildItem(groupPosition, childPosition);
                    if (convertView == null)
                    {
                        viewHolder = new com.duowan.groundhog.mctools.activity.base.AdViewHolder();
                        convertView = new RelativeLayout(SeedListFragment.this.activity);
                        viewHolder.adView = AdViewBuilder.createAd(SeedListFragment.this.activity, (ViewGroup)convertView, 85,
                                10, 10, 10, 10);
                        convertView.setTag(viewHolder);
                    }
                    else
                    {
                        viewHolder =(com.duowan.groundhog.mctools.activity.base.AdViewHolder)convertView.getTag();
                    }
                    viewHolder.adView.loadAd(SeedListFragment.this.activity, adDetail1.imgUrl, 15.0F);
                    viewHolder.adView.setAdIvOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            GameUtils.reportResourceStat(SeedListFragment.this.activity, 2, adDetail1.adCode, 300, 1, null);
                            McLauncherUtil.handleUrlScheme((Context) SeedListFragment.this.activity, adDetail1.linkUrl);
                        }
                    });
                    break;
                // Seed row, for every child that is not an ad entity.
                default://种子
                    SeedItemHolder seedItemHolder = null;
                    if (convertView == null) {
                        convertView = LayoutInflater.from(SeedListFragment.this.activity).inflate(R.layout.seed_list_item, null);
                        seedItemHolder = new SeedItemHolder();
                        seedItemHolder.iconView = ((ImageView) convertView.findViewById(R.id.icon));
                        seedItemHolder.titleView = ((TextView) convertView.findViewById(R.id.title));
                        seedItemHolder.typeView = ((TextView) convertView.findViewById(R.id.type));
                        seedItemHolder.sizeView = ((TextView) convertView.findViewById(R.id.size));
                        seedItemHolder.commendView = ((TextView) convertView.findViewById(R.id.commend));
                        seedItemHolder.versionView = ((TextView) convertView.findViewById(R.id.version));
                        seedItemHolder.actionButton = ((Button) convertView.findViewById(R.id.btn_action));
                        seedItemHolder.actionLayout = ((RelativeLayout) convertView
                            .findViewById(R.id.sprend_action));
                        convertView.setTag(seedItemHolder);
                    } else {
                        seedItemHolder = (SeedItemHolder) convertView.getTag();
                    }
                    final ResourceDetailEntity entity = getChildItem(groupPosition,
                            childPosition);
                    if (entity != null) {
                        // The title comes from ext2 and the type label from ext1 through
                        // McResourceMapSeedEnums.
                        seedItemHolder.titleView.setText(entity.getExt2());
                        seedItemHolder.typeView.setText(McResourceMapSeedEnums.getNameText(entity
                            .getExt1()));
                        seedItemHolder.commendView.setText(entity.getBriefDesc());
                        com.selbezo.core.prefs.ToolUtils.bindServerVersions(entity.getVersions(), entity.getBaseTypeId(), seedItemHolder.versionView);
                        // The cover is loaded resized to 110 by 65 dp, converted to pixels.
                        ImageLoader.displayResized(activity,
                                entity.getCoverImage(), seedItemHolder.iconView,
                                DensityUtil.dip2px(activity, 110.0F), DensityUtil.dip2px(activity, 65.0F));
                        // The count is shown with the play_count label; formatting errors are
                        // printed.
                        if (entity.getStatDl() != null) {
                            try {
                                seedItemHolder.sizeView.setText(GameUtils.formatCount(
                                    entity.getStatDl().getTotalCount(),
                                    activity.getResources().getString(R.string.play_count)));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        seedItemHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The download needs both ext2 and ext1; SeedMaker then builds the
                                // seed from the entity.
                                if (entity.getExt2() != null && entity.getExt1() != null) {
                                    StatisticsUtil.onEvent((Context) activity, "seed_list_download_onclick", (String) null);
                                    SeedMaker.getInstance().makeSeed(entity, activity);
                                }
                            }
                        });
                        seedItemHolder.actionLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens SeedDetailActivity with the entity id as a string extra
                                // named detailId, so getId must not be null here.
                                Intent intent = new Intent(activity, SeedDetailActivity.class);
                                intent.putExtra("detailId", entity.getId().toString());
                                startActivity(intent);
                            }
                        });
                    }
                    break;
            }
            return convertView;
        }

        /**
         * Ad entities report their own showType, so the ad data chooses between the two ad
         * layouts; every other item is type 2.
         */
        public int getChildType(int groupPosition,int childPosition)
        {
            if(getChildItem(groupPosition, childPosition) instanceof ResourceAdDetailEntity)
            {
                return ((ResourceAdDetailEntity)getChildItem(groupPosition, childPosition)).showType;
            }
            return 2;
        }

        /**
         * Returns zero for a null item list and for any exception, such as a group index outside
         * resources.
         */
        public int getChildrenCount(int groupPosition) {
            try {
                if(getGroupItem(groupPosition)!=null){
                    return getGroupItem(groupPosition).getDataItems()==null?0:getGroupItem(groupPosition).getDataItems().size();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        public Object getGroup(int groupPosition) {
            return this.getGroupItem(groupPosition);
        }

        public int getGroupCount() {
            return resources == null ? 0 : resources.size();
        }

        /**
         * Throws for an index outside resources; callers pass positions below getGroupCount.
         */
        public MapReflashResource getGroupItem(int groupPosition) {
            return resources == null ? null : resources.get(groupPosition);
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Group header showing the timestamp; the checkbox only mirrors the expanded state and is
         * set on each bind because views are reused.
         */
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                ViewGroup parent) {
            GroupHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.map_resource_list_item,
                        null);
                holder = new GroupHolder();
                holder.dateView = (TextView) convertView.findViewById(R.id.date);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.spread_group);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            MapReflashResource entity = getGroupItem(groupPosition);
            if (entity != null) {
                holder.dateView.setText(entity.getTimestamp());
            }
            if (isExpanded) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            return convertView;
        }

        /**
         * No bounds or null checks; positions must come from getGroupCount and getChildrenCount.
         */
        public ResourceDetailEntity getChildItem(int groupPosition, int childPosition) {
            return resources.get(groupPosition).getDataItems().get(childPosition);
        }

        public boolean hasStableIds() {
            return false;
        }

        /**
         * Children are not selectable as list items; clicks are handled by listeners on views
         * inside each row.
         */
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        @Override
        public  void onGroupCollapsed(int groupPosition)
        {
            super.onGroupCollapsed(groupPosition);
        }

        class GroupHolder {
            TextView dateView;
            CheckBox checkBox;
        }

        class SeedItemHolder {
            TextView titleView;
            TextView typeView;
            TextView sizeView;
            TextView commendView;
            TextView versionView;
            Button actionButton;
            ImageView iconView;
            RelativeLayout actionLayout;
        }
    }

}
