/*
 * Shows a paged, pull-to-refresh list of map resources grouped by timestamp, with three header
 * rows on top: a rotating image ad banner with a grid of text ads, a recommendation block, and a
 * bottom header. reloadData drives every load: it checks the network, asks requestByTab for the
 * current page with this fragment as callback, and on page 1 also fetches both ad sets and the
 * recommendations. onSuccess2 advances pageIndex, merges a page whose first group continues the
 * last shown timestamp, and may insert a sponsored item into the first group. The downloadedIds
 * string is rebuilt on resume and extended by download broadcasts through the handler, then passed
 * to both adapters so they can mark downloaded entries. onActivityCreated must build the list,
 * banner and header views before any load, because every callback writes into them.
 */
package com.duowan.groundhog.mctools.activity.map;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.brocast.ResourceDownloadBrocast;
import com.duowan.groundhog.mctools.activity.callback.TouchCallback;
import com.duowan.groundhog.mctools.activity.item.VersionItem;
import com.duowan.groundhog.mctools.activity.map.adapter.MapRecommendAdapter;
import com.duowan.groundhog.mctools.activity.map.adapter.MapResourceExpandableAdapter;
import com.duowan.groundhog.mctools.activity.mycontribute.ContributeHelper;
import com.duowan.groundhog.mctools.activity.resource.ResourceTabListener;
import com.duowan.groundhog.mctools.activity.wallet.MyWalletBuyController;
import com.duowan.groundhog.mctools.activity.wallet.MyWalletBuyableFragment;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.task.AdLoader;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.widget.AutoScrollViewPager;
import com.selbezo.app.widget.GrapeListview;
import com.selbezo.app.widget.VersionChooseDialog;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshBase;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshExpandableListView;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.core.callback.ApiCallback;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.core.prefs.GameInstallUtil;
import com.selbezo.model.entity.AdInfo;
import com.selbezo.model.entity.MapReflashResource;
import com.selbezo.model.entity.MapReflashResourceRespones;
import com.selbezo.model.entity.ResourceAdDetailEntity;
import com.selbezo.model.entity.ResourceDetailEntity;
import com.selbezo.model.enums.InstallGameTypeEnums;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.model.persistence.McResources;
import com.selbezo.model.result.AdResult;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.persistence.McResourcesDao;
import com.selbezo.pesdk.archive.WorldItem;
import com.selbezo.util.ArgsCallback;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Serves as the list fragment, the refresh and load-more listener and the page callback at once,
 * so pageIndex, hasMoreData and reflashResources are shared by reloadData, onSuccess2, onFailure
 * and the version filter.
 */
public class MapReflashDownloadFragment extends MyWalletBuyableFragment implements ResourceTabListener,
        VersionChooseDialog.VersionSelectListener, PullToRefreshBase.OnRefreshListener, PullToRefreshBase.OnRefreshListener2, ValueCallback2<MapReflashResourceRespones> {
    private final String logTag="MapReflashDownloadFragment";
    private MapManagerActivity activity;

    private PullToRefreshExpandableListView refreshListView;
    private MapRecommendAdapter recommendAdapter;
    private MapResourceExpandableAdapter mapAdapter;
    private TextView connectDescText;
    private PullToRefreshExpandableListView.MyExpandableListView expandableListView;
    /**
     * Holds the timestamp groups shown by mapAdapter; it is cleared when page 1 arrives and
     * appended to for later pages.
     */
    private List<MapReflashResource> reflashResources = new ArrayList<MapReflashResource>();
    private ResourceDownloadBrocast downloadReceiver;
    /**
     * Ad type used for the sponsored item inserted into the first group; zero or less disables
     * that insertion after page 1.
     */
    private int firstTaskAdType = 88;
    /**
     * Ad type for the rotating banner; loadTopAds returns early when it is zero or less.
     */
    private int bannerAdType = 28;
    /**
     * Ad type for the text ad grid; loadBannerAds returns early when it is zero or less.
     */
    private int recommendAdType = 31;
    /**
     * Set false by an empty page or a failure, after which reloadData only shows the no-more-data
     * toast until a refresh, retry or version change sets it back.
     */
    private boolean hasMoreData = true;
    /**
     * Number of the next page to request; it starts at 1 and onSuccess2 increments it, so a value
     * of 2 right after the increment means the first page just arrived.
     */
    private int pageIndex = 1;
    /**
     * Downloaded resource ids joined as ";id;id;", e.g. ids 5 and 9 give ";5;9;", so each id sits
     * between two separators.
     */
    private String downloadedIds = ";";
    /**
     * Sponsored item waiting to be placed into the first group; cleared whenever paging restarts
     * so an ad from an earlier list is not reinserted.
     */
    private ResourceAdDetailEntity pendingAdDetail;
    private McResourcesDao resourceStore;

    private ArrayList<VersionItem> versionItems = new ArrayList<VersionItem>();
    private ArrayList<VersionItem> versionItemsBackup = new ArrayList<VersionItem>();

    private RelativeLayout headerBottomLayout;
    private RelativeLayout bannerContainer; // 服务器端返回幻灯片
    private RelativeLayout recommendContainer; // 服务器端返回推荐栏目+广告推荐
    private Button filterButton;
    private VersionChooseDialog filterPopup;
    private AutoScrollViewPager bannerPager;
    private LinearLayout bannerDots;
    private GridView bannerGrid;
    private MapBannerPagerAdapter bannerPagerAdapter;
    private TopAdGridAdapter topAdGridAdapter;
    private String attributeId = null;
    private LinearLayout connectLayout;
    private String adKey;
    private boolean skipLoad;
    private View bannerView;
    private List<ResourceDetailEntity> recommendItems = new ArrayList<ResourceDetailEntity>();

    private String tabTitle;

    private TouchCallback pageCallback;


    public MapReflashDownloadFragment() {
    }

    /**
     * Applies the tab-specific ad types right away, because onActivityCreated only reapplies them
     * when restoring saved state.
     */
    public MapReflashDownloadFragment(String tabTitle, TouchCallback pageCallback) {
        super();
        this.tabTitle = tabTitle;
        this.pageCallback = pageCallback;
        applyTabConfig();
    }

    @Override
    public void setArgs(Object... args) {
        if (args != null) {
            try {
                pageCallback = (TouchCallback) args[0];
            } catch (Exception err) {
                err.printStackTrace();
            }
        } else {
            throw new RuntimeException("Invalid arguments!");
        }
    }

    /**
     * A matching tab title sets skipLoad, which makes loadRecommend return at once, and swaps the
     * ad types; a type of zero disables the matching ad load.
     */
    private void applyTabConfig() {
        if (tabTitle != null && tabTitle.equals("")) {
            firstTaskAdType = 0;
            bannerAdType = 118;
            recommendAdType = 121;
            skipLoad = true;
        } else if(tabTitle != null && tabTitle.equals("")) {
            firstTaskAdType = 0;
            bannerAdType = 0;
            recommendAdType = 0;
            skipLoad = true;
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so a fragment rebuilt through the no-argument constructor gets its tab title back
        // in onActivityCreated.
        outState.putString("mTabTitle", tabTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.resources_group_list_fragment, null);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The restored title must be reapplied through applyTabConfig, since only that sets the ad
        // types and skipLoad for the tab.
        if (savedInstanceState != null) {
            tabTitle = savedInstanceState.getString("mTabTitle");
            applyTabConfig();
        }
        activity = (MapManagerActivity) getActivity();

        refreshListView = (PullToRefreshExpandableListView) getView().findViewById(R.id.item_list);
        connectDescText = (TextView) getView().findViewById(R.id.connnet_desc);
        connectLayout = (LinearLayout) getView().findViewById(R.id.connect);
        mapAdapter = new MapResourceExpandableAdapter(activity,this);

        expandableListView = refreshListView.getrefreshableView();
        // Returning true consumes every group click, so groups never collapse; expandAllGroups
        // keeps them open after each page.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        refreshListView.setOnRefreshListener(this);
        expandableListView.setOnLoadMoreListener(this);
        // Returns false so the list still scrolls after pageCallback has been told about the
        // touch.
        refreshListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 监听列表滑动
                if (pageCallback != null) {
                    pageCallback.onTouched();
                }
                return false;
            }
        });
        // The retry button resets hasMoreData, so it reloads even after a failure had stopped
        // paging; pageIndex is kept.
        getView().findViewById(R.id.btn_conect).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hasMoreData = true;
                reloadData();
            }
        });
        resourceStore = new McResourcesDao(activity);
        // Must run before any load: loadTopAds and loadBannerAds use the bannerView, bannerPager
        // and grid adapter it creates.
        this.createBannerView();

        // The three headers are empty containers filled later by the ad and recommendation
        // callbacks; they are added before setAdapter, which older Android versions require for
        // header views.
        bannerContainer = new RelativeLayout(activity);
        expandableListView.addHeaderView(bannerContainer);

        recommendContainer = new RelativeLayout(activity);
        expandableListView.addHeaderView(recommendContainer);

        headerBottomLayout = new RelativeLayout(activity);
        expandableListView.addHeaderView(headerBottomLayout);

        expandableListView.setAdapter(mapAdapter);

    }

    @Override
    public boolean loadData(boolean isRefresh) {
        if(!isRefresh){
            showLoading();
            reloadData();
        }
        return true;

    }

    /**
     * Builds a fresh recommendation view and replaces recommendAdapter, so each successful
     * loadRecommend gets a new adapter bound to the new view.
     */
    private View createRecommendView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.map_resource_recommend_layout, null);
        GrapeListview recomendationGlView = (GrapeListview) view.findViewById(R.id.item_list);
        recommendAdapter = new MapRecommendAdapter(activity, this, false, null, false);
        recomendationGlView.setAdapter(recommendAdapter);
        return view;
    }

    public void loadRecommend() {
        if (skipLoad) {
            return;
        }
        // Asks for page 1 of recommended map resources; isCancelled makes the request drop its
        // result once the fragment is detached.
        ServiceRegistry.getStatsReporter().getRecommendedResources(McResourceBaseTypeEnums.Map.getCode(), 1, new ValueCallback2<MapReflashResource>() {
            @Override
            public boolean isCancelled() {
                return !isAdded();
            }

            @Override
            public void onSuccess2(MapReflashResource mapReflashResource) {
                if (!isAdded()) {
                    return;
                }
                // A null or empty result leaves the previous recommendation header as it is.
                if (mapReflashResource == null || mapReflashResource.getDataItems() == null || mapReflashResource
                        .getDataItems().size() == 0) {
                    return;
                }
                // Clearing first keeps only one recommendation view in the container when page 1
                // is loaded again.
                if (recommendContainer.getChildCount() > 0) {
                    recommendContainer.removeAllViews();
                }
                recommendContainer.addView(createRecommendView());

                // The bottom header is added only once, and only while isManaging() holds.
                if (headerBottomLayout.getChildCount() == 0 && isManaging()) {
                    headerBottomLayout.addView(createHeaderView(), new RelativeLayout.LayoutParams(RelativeLayout
                            .LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                }

                // Marks downloaded entries in the new adapter, since it starts without the ids
                // that refreshDownloadedIds gave the old one.
                recommendAdapter.setSeparator(downloadedIds);
                recommendItems.clear();
                recommendItems.addAll(mapReflashResource.getDataItems());
                recommendAdapter.setResources(recommendItems);
                recommendAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {

            }
        });
    }

    public void loadBannerAds() {
        if (recommendAdType <= 0) {
            return;
        }

        // Fills the text ad grid under the banner; bannerView is attached to its container on
        // first use if loadTopAds has not done so.
        ServiceRegistry.getAdApi().loadAd(recommendAdType, new ApiCallback<AdResult>() {
            public boolean isCancelled() {
                return !isAdded();
            }

            @Override
            public void onSuccess(ApiResponse<AdResult> response) {
                if (!isAdded()) {
                    return;
                }
                if (response != null && response.getResult() != null && response.getResult()
                        .getData() != null) {
                    if (topAdGridAdapter != null && response.getResult().getData().size() > 0) {
                        if (bannerContainer.getChildCount() == 0) {
                            bannerContainer.addView(bannerView);
                        }
                        bannerView.setVisibility(View.VISIBLE);
                        bannerGrid.setVisibility(View.VISIBLE);
                        topAdGridAdapter.setItems(response.getResult().getData());
                        // One column per ad puts all text ads in a single row, e.g. three ads give
                        // three columns.
                        bannerGrid.setNumColumns(topAdGridAdapter.getCount());
                        topAdGridAdapter.notifyDataSetChanged();
                    } else {
                        // An empty ad list hides only the grid; the banner part stays as
                        // loadTopAds left it.
                        bannerGrid.setVisibility(View.GONE);

                    }
                } else {
                    bannerGrid.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                if (!isAdded()) {
                    return;
                }
                bannerGrid.setVisibility(View.GONE);
            }
        });

    }


    public void loadTopAds() {
        if (bannerAdType <= 0) {
            return;
        }

        // Fills the rotating banner; any error, empty or missing result hides both the banner view
        // and its inner layout.
        ServiceRegistry.getAdApi().loadAd(bannerAdType, new ApiCallback<AdResult>() {
            public boolean isCancelled() {
                return !isAdded();
            }

            @Override
            public void onSuccess(ApiResponse<AdResult> response) {
                if (!isAdded()) {
                    return;
                }
                if (response != null && response.getResult() != null && response.getResult()
                        .getData() != null) {

                    // setAds ignores null or empty lists, so the pager keeps its old ads when the
                    // new list is empty.
                    bannerPagerAdapter.setAds(response.getResult().getData());
                    if (bannerPager != null && response.getResult().getData() != null && response
                            .getResult()
                            .getData().size() > 0) {
                        // Position 0 is the copy of the last ad, so with two or more ads the pager
                        // starts on position 1, the first real ad.
                        if (response.getResult().getData().size() > 1) {
                            bannerPager.setCurrentItem(1);
                        }

                        if (bannerContainer.getChildCount() == 0) {
                            bannerContainer.addView(bannerView);
                        }

                        bannerView.setVisibility(View.VISIBLE);

                        bannerView.findViewById(R.id.bannar_layout).setVisibility(View.VISIBLE);
                        // Rebuilds the dot row to match the new ad count.
                        setupDots(response.getResult().getData());
                    } else {
                        bannerView.setVisibility(View.GONE);
                        bannerView.findViewById(R.id.bannar_layout).setVisibility(View.GONE);

                    }

                } else {
                    bannerView.setVisibility(View.GONE);
                    bannerView.findViewById(R.id.bannar_layout).setVisibility(View.GONE);

                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                if (!isAdded()) {
                    return;
                }
                bannerView.setVisibility(View.GONE);
                bannerView.findViewById(R.id.bannar_layout).setVisibility(View.GONE);

            }
        });

    }

    private View createBannerView() {

        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Banner height is one sixth of the screen height, e.g. 1920 px gives 320 px.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dm.heightPixels / 6);

        bannerView = LayoutInflater.from(activity).inflate(R.layout.community_top_banner_item_layout, null);
        bannerView.setVisibility(View.GONE);

        bannerPager = (AutoScrollViewPager) bannerView.findViewById(R.id.top_flipper);
        bannerDots = (LinearLayout) bannerView.findViewById(R.id.ad_dot);

        bannerGrid = (GridView) bannerView.findViewById(R.id.bottom_flipper);
        // On API level 10 and lower the grid gets a solid background and a fixed 30 dp height.
        if (Build.VERSION.SDK_INT <= 10) {
            bannerGrid.setBackgroundColor(Color.parseColor("#fffbe9"));
            if (bannerGrid.getLayoutParams() != null) {
                bannerGrid.getLayoutParams().height = DisplayUtil.dip2px(activity, 30);
            }
        }
        topAdGridAdapter = new TopAdGridAdapter(activity);
        bannerGrid.setAdapter(topAdGridAdapter);
        // Opens a tapped text ad's orgUrl after logging the event and reporting the stat; ads
        // without orgUrl do nothing.
        bannerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                AdInfo entity = (AdInfo) topAdGridAdapter.getItem(i);
                if (entity != null && !StringUtil.isEmpty(entity.getOrgUrl())) {
                    StatisticsUtil.onEvent(activity, "map_hot_list_ad_txt_link/" + entity.getName(), "map_hot_list_ad_txt_link");
                    GameUtils.reportResourceStat(activity, 2, entity.getId(), 300, 1, null);
                    McLauncherUtil.handleUrlScheme((Context) activity, entity.getOrgUrl());
                }

            }
        });

        // Gets the adKey field as it is at this point, and AdDotCallback so page changes update
        // the dots.
        bannerPagerAdapter = new MapBannerPagerAdapter(activity, adKey, bannerPager, new AdDotCallback());
        bannerPager.setLayoutParams(params);
        bannerPager.setAdapter(bannerPagerAdapter);

        // Auto-scrolls every 4000 ms and cycles; onResume and onPause start and stop the
        // scrolling.
        bannerPager.setInterval(4000);
        bannerPager.setCycle(true);
        bannerPager.setBorderAnimation(true);
        bannerPager.setStopScrollWhenTouch(true);
        bannerPager.setSlideBorderMode(1);

        return bannerView;
    }

    /**
     * Adapter for the text ad grid; setItems swaps the list without notifying, so callers call
     * notifyDataSetChanged themselves.
     */
    class TopAdGridAdapter extends BaseAdapter {
        private Activity context;
        private List<AdInfo> adItems;

        public TopAdGridAdapter(Activity context) {
            this.context = context;
        }

        public void setItems(List<AdInfo> items) {
            this.adItems = items;
        }

        @Override
        public int getCount() {
            return adItems == null ? 0 : adItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null when no list has been set; a position outside a set list throws.
            return adItems == null ? null : adItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AdGridViewHolder holder;
            // Reuses recycled cells through the holder kept in the view tag, so findViewById runs
            // once per cell.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_community_top_grid_view, null);

                holder = new AdGridViewHolder();

                holder.icon = (ImageView) convertView.findViewById(R.id.tag_image);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (AdGridViewHolder) convertView.getTag();
            }

            // Errors while binding an ad are printed and the cell is returned as it is.
            try {
                AdInfo entity = (AdInfo) getItem(position);
                if (entity != null) {
                    ImageLoader.displayImage(context, entity.getImgUrl(), holder.icon);
                    holder.title.setText(entity.getName());
                }
            } catch (Exception err) {
                err.printStackTrace();
            }

            return convertView;
        }

        class AdGridViewHolder {
            ImageView icon;
            TextView title;
        }
    }

    /**
     * Cyclic banner pager: the views carry an extra copy of the last ad in front and of the first
     * ad at the end, and onPageSelected jumps off those copies to the matching real page.
     */
    class MapBannerPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        private String adKey;
        private List<AdInfo> adList = new ArrayList<AdInfo>();
        private Activity activity;
        private LinkedList<View> viewList = new LinkedList<View>();
        private ViewPager viewPager;
        private ArgsCallback clickCallback;

        public MapBannerPagerAdapter(Activity activity, String adKey,
                                     ViewPager viewPager, ArgsCallback clickCallback) {
            this.activity = activity;
            this.viewPager = viewPager;
            this.clickCallback = clickCallback;
            this.adKey = adKey;
            // The adapter listens to its own pager, so jumps and dot updates happen on every page
            // change.
            viewPager.setOnPageChangeListener(this);
        }

        public void setAds(List<AdInfo> ads) {
            // Null or empty lists are ignored, keeping the current ads and views.
            if (ads != null && ads.size() > 0) {
                adList.clear();
                adList.addAll(ads);
                rebuildViews();
            }
        }

        /**
         * For ads A, B, C the views become C, A, B, C, A, so getCount is 5 and the real ads sit at
         * positions 1 to 3.
         */
        private void rebuildViews() {
            if (adList.size() > 0) {
                viewList.clear();
                // the last and first ads are repeated at both ends so the pager can cycle
                addAdView(adList.get(adList.size() - 1));
                for (AdInfo ad : adList) {
                    addAdView(ad);
                }
                addAdView(adList.get(0));
            }
            notifyDataSetChanged();
        }

        /**
         * Pager positions are one ahead of adList because of the leading copy, so position p maps
         * to adList index p - 1; position 0 maps to index 0, and any exception returns null.
         */
        public AdInfo getAdAt(int index) {
            try {
                if (index == 0) {
                    return adList.get(index);
                } else {
                    return adList.get(index - 1);
                }
            } catch (Exception err) {
                err.printStackTrace();
            }

            return null;
        }

        /**
         * Each ad gets one ImageView scaled to fill the page, with the ad id as view id and its
         * image loaded into it.
         */
        public void addAdView(AdInfo ad) {
            String banner = ad.getImgUrl();
            int id = ad.getId();

            ImageView imageView = new ImageView(activity);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setId(id);
            ImageLoader.displayImage(activity, banner, imageView);

            viewList.add(imageView);
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = viewList.get(position);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Looks the ad up at click time, so the handler opens whatever ad sits at that
                    // position when tapped.
                    AdInfo entity = getAdAt(position);
                    if (entity != null && !StringUtil.isEmpty(entity.getOrgUrl())) {
                        StatisticsUtil.onEvent(activity, "map_hot_list_ad_image_link/" + entity.getName(), "map_hot_list_ad_image_link");
                        GameUtils.reportResourceStat(activity, 2, entity.getId(), 300, 1, null);
                        McLauncherUtil.handleUrlScheme((Context) activity, entity.getOrgUrl());
                    }

                }
            });
            ((ViewPager) container).addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container)
                    .removeView((ImageView) object);
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int position) {
            int currentPageIndex = position;
            if (viewList.size() > 1) {
                if (position < 1) {
                    currentPageIndex = adList.size();
                    viewPager.setCurrentItem(currentPageIndex, false);
                } else if (position > adList.size()) {
                    currentPageIndex = 1;
                    viewPager.setCurrentItem(currentPageIndex, false);
                }
            }
            if (clickCallback != null && currentPageIndex >= 1) {
                clickCallback.handle(currentPageIndex - 1);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    }

    /**
     * Grays every dot, then marks the one at the given index; an index past the last dot throws
     * and is caught and printed.
     */
    private void updateDots(int currentPageIndex) {
        try {
            if (bannerDots == null) {
                return;
            }

            int count = bannerDots.getChildCount();
            ImageView imageView;
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    imageView = (ImageView) bannerDots.getChildAt(i);
                    imageView.setImageResource(R.drawable.dot_gray);
                }

                imageView = (ImageView) bannerDots.getChildAt(currentPageIndex);
                imageView.setImageResource(R.drawable.dot_orange);
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Receives the dot index from onPageSelected as an object and parses it through its text form.
     */
    class AdDotCallback implements ArgsCallback {
        @Override
        public void handle(Object... args) {
            if (args != null) {
                Integer index = Integer.valueOf(args[0].toString());
                if (index != null) {
                    updateDots(index);
                }
            }
        }
    }

    /**
     * Builds one dot per ad with the first one marked; a single ad gets no dots, so updateDots
     * then finds none and does nothing.
     */
    private void setupDots(List<AdInfo> ads) {
        if (bannerDots == null || ads == null || ads.size() <= 0) {
            return;
        }

        bannerDots.removeAllViews();
        if (ads.size() > 1) {
            for (int i = 0; i < ads.size(); i++) {
                ImageView imageView = new ImageView(activity);
                if (i == 0) {
                    imageView.setImageResource(R.drawable.dot_orange);
                } else {
                    imageView.setImageResource(R.drawable.dot_gray);
                }
                imageView.setPadding(ContributeHelper.dpToPx(activity, 4f), 0, ContributeHelper.dpToPx(activity, 4f),0);
                bannerDots.addView(imageView);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The receiver is registered in onResume, so it is removed here to stop broadcasts while
        // paused.
        unregisterDownloadReceiver();

        try {
            bannerPager.stopAutoScroll();
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Setting the field to null lets onResume register a new receiver and makes a second call do
     * nothing.
     */
    public void unregisterDownloadReceiver() {
        if (downloadReceiver != null) {
            activity.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterDownloadReceiver();
    }


    /**
     * Rebuilds downloadedIds off the UI thread, then hands the result to both adapters on the UI
     * thread.
     */
    public void refreshDownloadedIds() {

        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Update downloaded resources
                downloadedIds = ";";
                // One install type reads stored resources with status 1; the other uses the game's
                // world items; each id is appended followed by a separator.
                if (GameInstallUtil.getInstallGameType() == InstallGameTypeEnums.ChinaGame.getCode()) {
                    List<McResources> resources = resourceStore.listByStatus(1);
                    // A null list returns before the UI update, so the adapters keep their
                    // previous ids.
                    if (resources == null) {
                        return;
                    }
                    for (McResources item : resources) {
                        downloadedIds += item.getId() + ";";
                    }
                } else {
                    List<WorldItem> resources = GameInstallUtil.getWorldItems(activity);
                    if (resources == null) {
                        return;
                    }
                    for (WorldItem item : resources) {
                        downloadedIds += item.getId() + ";";
                    }
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mapAdapter.setDownloadedIds(downloadedIds);
                        if (mapAdapter != null) {
                            mapAdapter.notifyDataSetChanged();
                        }

                        if (recommendAdapter != null) {
                            recommendAdapter.setSeparator(downloadedIds);
                            recommendAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Restarts banner scrolling, registers the download receiver when none is held, and
            // refreshes the downloaded ids to catch changes made while paused.
            bannerPager.startAutoScroll();

            if (downloadReceiver == null) {
                // The receiver posts download results to handler, which updates downloadedIds and
                // shows a toast.
                downloadReceiver = new ResourceDownloadBrocast(handler);
                activity.registerReceiver(downloadReceiver, new IntentFilter("PROGRESS_DOWNLOAD_MAP"));
            }

            refreshDownloadedIds();
        } catch (Exception err) {
            err.printStackTrace();
        }
    }


    public void reloadData() {
        // With no more data the load-more footer is closed at once and no request is sent.
        if (!hasMoreData) {
            showToast(R.string.no_more_data);
            expandableListView.onLoadMoreComplete();
            expandableListView.hideFooterView();
            return;
        }
        connectLayout.setVisibility(View.GONE);
        // Offline, both lists are emptied and the retry layout is shown, so stale data is not left
        // under the error.
        if (!NetToolUtil.isNetworkAvailable(activity)) {
            recommendItems.clear();
            if(recommendAdapter !=null){
                recommendAdapter.notifyDataSetChanged();
            }
            reflashResources.clear();
            mapAdapter.notifyDataSetChanged();
            refreshListView.onRefreshComplete();
            hideLoading();
            showNetError();
            connectLayout.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
            if (connectDescText != null)
                connectDescText.setText(activity.getResources().getString(R.string.no_wifi_map));
            return;
        }
        // The page request goes out first; the ad and recommendation loads run only when the list
        // starts from page 1.
        this.requestByTab();
        if (pageIndex == 1) {
            loadTopAds();
            loadBannerAds();
            loadRecommend();
        }
    }



    /**
     * Called after each page so groups, which cannot be collapsed by clicks, are all shown open.
     */
    public void expandAllGroups() {
        for (int i = 0; i < mapAdapter.getGroupCount(); i++) {
            expandableListView.expandGroup(i);
        }
    }

    /**
     * If the new page's first group has the same timestamp as the last shown group, the two are
     * joined: existing [T1: a, b] plus new [T1: c, T2: d] becomes new [T1: a, b, c, T2: d] with
     * the old T1 removed, so the following addAll gives one T1 group.
     */
    public void mergeReflash(List<MapReflashResource> items) {
        try {
            if (reflashResources != null && reflashResources.size() > 0) {
                String lastDate = reflashResources.get(reflashResources.size() - 1).getTimestamp();
                if (lastDate.equals(items.get(0).getTimestamp())) {
                    List<ResourceDetailEntity> details = reflashResources.get(reflashResources.size() - 1)
                            .getDataItems();
                    // The items are appended to the existing group's own list, which then goes
                    // into a new group object in the first slot of the new page.
                    details.addAll(items.get(0).getDataItems());
                    items.remove(0);
                    reflashResources.remove(reflashResources.size() - 1);
                    MapReflashResource entity = new MapReflashResource();
                    entity.setTimestamp(lastDate);
                    entity.setDataItems(details);
                    items.add(0, entity);
                }
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    Handler handler = new Handler() {
        // arg1 carries the result (1 succeeded, -1 failed) and obj the text whose first ";" part
        // is read as the resource id; text that does not parse gives a null id.
        public void handleMessage(Message msg) {
            int type = msg.arg1;
            String reContent = msg.obj == null ? "" : msg.obj.toString();
            String[] contents = reContent.split(";");
            Long resourceId = null;
            if (contents != null && contents.length > 0) {
                resourceId = StringUtil.parseLongOrDefault(contents[0], null);
            }

            switch (type) {
                case 1:
                    if (resourceId != null) {
                        // A successful download adds its id to downloadedIds, e.g. ";5;" with id
                        // 12 becomes ";5;12;".
                        downloadedIds += resourceId + ";";
                        mapAdapter.setDownloadedIds(downloadedIds);
                        if (recommendAdapter != null) {
                            recommendAdapter.setSeparator(downloadedIds);
                        }
                    }

                    ToastUtil.showToast(activity.getApplicationContext(), R.string.toast_download_success);
                    break;
                case -1:
                    ToastUtil.showToast(activity.getApplicationContext(), R.string.toast_download_faild);
                    break;
            }

            // Both adapters are redrawn for every message, including result types that match no
            // case.
            if (mapAdapter != null) {
                mapAdapter.notifyDataSetChanged();
            }

            if (recommendAdapter != null) {
                recommendAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onRefresh() {
        pageIndex = 1;
        pendingAdDetail = null;
        hasMoreData = true;
        reloadData();
    }

    @Override
    public void onLoadMore() {
        reloadData();
    }

    @Override
    public boolean isCancelled() {
        return !isAdded();
    }

    @Override
    public void onSuccess2(MapReflashResourceRespones data) {
        if (!isAdded()) {
            return;
        }

        hideLoading();
        if (data != null) {
            pageIndex++;
            // pageIndex is already incremented, so 2 means page 1 arrived: the old groups are
            // cleared and the pull-to-refresh spinner is stopped.
            if (pageIndex == 2) {
                reflashResources.clear();
                refreshListView.onRefreshComplete();
            }
            // An empty page ends paging; any non-empty page allows another load-more.
            if (data.getAllData().size() > 0) {
                hasMoreData = true;
            } else {
                hasMoreData = false;
            }
            // Merging must happen before addAll, because it removes the last shown group and folds
            // it into the new page's first group.
            mergeReflash(data.getAllData());
            reflashResources.addAll(data.getAllData());
            mapAdapter.setResources(reflashResources);
            // The first group must exist with items, since loadAdTask inserts into it; two ad
            // types are requested, the fixed one only when firstTaskAdType is on.
            if (pageIndex == 2 && reflashResources.size() > 0 && reflashResources.get(0) != null && reflashResources.get(0).getDataItems() != null && firstTaskAdType > 0) {
                loadAdTask(firstTaskAdType);
                loadAdTask(172);
            }

            // Reinserts a pending ad, since a first page replaced by refresh or merge would no
            // longer contain it.
            refreshAdInsert();

            mapAdapter.notifyDataSetChanged();
            expandAllGroups();

            // Closes the load-more footer in both the success and the null-data branch.
            expandableListView.onLoadMoreComplete();
            expandableListView.hideFooterView();
        } else {
            hasMoreData = false;
            expandableListView.onLoadMoreComplete();
            expandableListView.hideFooterView();
        }
    }

    /**
     * AdLoader gets the first group's items as its target; onAdLoaded stores the result as
     * pendingAdDetail and places it.
     */
    private void loadAdTask(int adType){
        new AdLoader(1).insertResourceAd(this, adType, mapAdapter, reflashResources.get(0).getDataItems(), new AdLoader.AdCallback() {
            @Override
            public void onAdLoaded(Object adDetailEntity) {
                if (!isAdded()) {
                    return;
                }
                pendingAdDetail = (ResourceAdDetailEntity) adDetailEntity;
                refreshAdInsert();
            }
        });
    }

    private void refreshAdInsert(){
        // The contains check stops the same ad being inserted twice when both onSuccess2 and
        // onAdLoaded call this.
        if (pendingAdDetail != null && reflashResources.size() > 0 && !(reflashResources.get(0).getDataItems().contains(pendingAdDetail))) {
            // Inserts at the ad's own position when the first group has more items than that, e.g.
            // position 3 in a group of 10 items; otherwise it is appended only when a second group
            // exists.
            if (reflashResources.get(0).getDataItems().size() > pendingAdDetail.position) {
                reflashResources.get(0).getDataItems().add(pendingAdDetail.position, pendingAdDetail);
                mapAdapter.notifyDataSetChanged();
            } else if (reflashResources.size() > 1) {
                reflashResources.get(0).getDataItems().add(pendingAdDetail);
                mapAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onFailure(int errorCode, String errorMessage) {
        if (!isAdded()) {
            return;
        }
        hideLoading();
        hasMoreData = false;
        expandableListView.onLoadMoreComplete();
        expandableListView.hideFooterView();
        refreshListView.onRefreshComplete();
    }

    @Override
    public void onVersionSelected(int majorIndex, int minorIndex, String desc) {
        if (!isAdded()) {
            return;
        }

        for (VersionItem item : versionItems) {
            item.checked = false;
        }
        versionItems.get(minorIndex).checked = true;
        filterButton.setText(desc);

        // Index 0 clears the filter; other indexes read the activity's list at minorIndex - 1,
        // e.g. index 3 uses entry 2.
        if (minorIndex == 0) {
            attributeId = null;
        } else {
            attributeId = String.valueOf(MapManagerActivity.versionItems.get(minorIndex - 1).getAttributeId());
        }

        pageIndex = 1;
        pendingAdDetail = null;
        hasMoreData = true;

        connectLayout.setVisibility(View.GONE);

        // Mirrors the offline branch of reloadData but calls requestByTab directly, so banner, ad
        // grid and recommendations are not reloaded on a filter change.
        if (!NetToolUtil.isNetworkAvailable(activity)) {
            reflashResources.clear();
            mapAdapter.notifyDataSetChanged();
            refreshListView.onRefreshComplete();
            hideLoading();
            showNetError();
            connectLayout.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
            if (connectDescText != null)
                connectDescText.setText(activity.getResources().getString(R.string.no_wifi_map));
        }else {
            requestByTab();
            showLoading();
        }

        if (filterPopup != null) {
            filterPopup.dismiss();
        }

    }

    /**
     * Two tab-specific branches request the latest resources by page; any other tab requests the
     * filtered list using attributeId, null meaning no version chosen.
     */
    private void requestByTab(){
        if (tabTitle != null && tabTitle.equals("")) {
            ServiceRegistry.getStatsReporter().getLatestMapReflashResources(McResourceBaseTypeEnums.Map.getCode(), pageIndex, this);
        } else if (tabTitle != null && tabTitle.equals("")) {
            ServiceRegistry.getStatsReporter().getLatestMapReflashResources(McResourceBaseTypeEnums.Map.getCode(), pageIndex, this);
        }else {
            ServiceRegistry.getStatsReporter().getMapReflashResources(pageIndex, McResourceBaseTypeEnums.Map.getCode(),"",attributeId, this);
        }
    }

    @Override
    public void onRefreshUi(MyWalletBuyController myWalletBuyController) {

        if(mapAdapter!=null){
            mapAdapter.notifyDataSetChanged();
        }
        if(recommendAdapter !=null){
            recommendAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Logs the recommend-tab view event each time that tab becomes visible to the user.
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            if(tabTitle !=null && tabTitle.equals("")){
                StatisticsUtil.onEvent((Context) getActivity(), "res_map_recommend", (Map) null);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Reports how many pages were loaded as pageIndex - 1, e.g. pageIndex 4 sends "3"; a null
        // title or detached activity skips the report.
        super.onDestroyView();
        try {
            if(tabTitle == null || getActivity() == null){
                return;
            }
            if(tabTitle .equals("")){
                StatisticsUtil.onEvent(getActivity(), "res_map_end_page", "res_map_boutique",(pageIndex - 1)+"");
            }else if(tabTitle.equals("")){
                StatisticsUtil.onEvent(getActivity(), "res_map_end_page", "res_map_recommend",(pageIndex - 1)+"");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
