/*
 * Shows addon resources as a paged, pull-to-refresh expandable list grouped by timestamp, with
 * three header slots above it: a looping banner-ad pager, a row of text-link ads, and a
 * recommended-items list. The tab title picks the ad slots, whether recommendations load, and
 * which list request is sent. loadPage sends requestPage and, on the first page only, the three
 * header loads. onSuccess2 merges each response into resourcePages, inserts inline ads into the
 * first group and expands every group. Download broadcasts update the shared id-to-title map
 * through downloadHandler. onResume also reads local resources, reviews and worlds on a worker
 * thread, then hands them to the apply dialog on the UI thread.
 */
package com.duowan.groundhog.mctools.activity.addon;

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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.addon.adapter.ResourceItemView;
import com.duowan.groundhog.mctools.activity.addon.adapter.ResourceListAdapter;
import com.duowan.groundhog.mctools.activity.brocast.ResourceDownloadBrocast;
import com.duowan.groundhog.mctools.activity.callback.TouchCallback;
import com.duowan.groundhog.mctools.activity.mycontribute.ContributeHelper;
import com.duowan.groundhog.mctools.activity.resource.ResourceTabListener;
import com.duowan.groundhog.mctools.activity.wallet.MyWalletBuyController;
import com.duowan.groundhog.mctools.activity.wallet.MyWalletBuyableFragment;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.task.AdLoader;
import com.selbezo.app.task.ResourceDownloadTask;
import com.selbezo.app.util.DensityUtil;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.widget.AutoScrollViewPager;
import com.selbezo.app.widget.GrapeListview;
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
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.model.persistence.McResources;
import com.selbezo.model.persistence.TBReview;
import com.selbezo.model.result.AdResult;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.persistence.McResourcesDao;
import com.selbezo.persistence.ReviewDao;
import com.selbezo.pesdk.archive.WorldItem;
import com.selbezo.util.ArgsCallback;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 所有的列表页
 */
public class AddonTabFragment extends MyWalletBuyableFragment implements ResourceTabListener, PullToRefreshBase.OnRefreshListener2,
        PullToRefreshBase.OnRefreshListener, ValueCallback2<MapReflashResourceRespones> {

    /**
     * Decides the per-tab settings in applyTabConfig and the request used in requestPage. It is
     * saved under "mTabTitle" because the no-argument constructor leaves it null when the fragment
     * is recreated.
     */
    private String tabTitle;
    /**
     * Groups handed to the list adapter, each with a timestamp and its items. The first group also
     * receives the inline ads.
     */
    private List<MapReflashResource> resourcePages = new ArrayList<MapReflashResource>();
    private PullToRefreshExpandableListView pullListView;
    private PullToRefreshExpandableListView.MyExpandableListView expandableListView;
    private ResourceListAdapter adapter;
    /**
     * Set false when a response has no groups or a request fails. loadPage then only shows a toast
     * and closes the footer, until the retry button or onRefresh sets it back to true.
     */
    private boolean hasMore = true;
    /**
     * Number of the next page to request. It starts at 1 and onSuccess2 increments it on every
     * non-null response, so it is 2 right after the first page has arrived.
     */
    private int page = 1;
    private McResourcesDao resourceDao;
    private ReviewDao reviewDao;
    private LinearLayout connectLayout;
    /**
     * Resource id to title. Filled from the local store and from successful download messages, and
     * read by both the list adapter and the recommended item views.
     */
    private Map<Long, String> idToTitle = new HashMap<Long, String>();
    private ResourceDownloadBrocast downloadReceiver;
    private LinearLayout dotLayout;
    private AdGridAdapter gridAdapter;
    private AdPagerAdapter topAdapter;
    private View bannerView;
    private AddonManagerActivity activity;
    private AutoScrollViewPager topPager;
    private GridView bottomGrid;

    /**
     * Ad slot ids and the index of the first inline ad. These defaults apply unless applyTabConfig
     * overrides them; a value of 0 or less turns the matching load off.
     */
    private int bannerAdSlot = 51;
    private int gridAdSlot = 50;
    private int firstAdPosition = 148;
    private McResourcesDao localResourceDao;
    private String search = null;
    /**
     * When true, loadRecommend returns without sending a request. Both tabs configured in
     * applyTabConfig set it.
     */
    private boolean skipRecommend;

    /**
     * Written on the worker thread in loadLocalData and read in the UI-thread runnable that it
     * posts afterwards.
     */
    private List<McResources> mcResources;
    private List<TBReview> reviews;
    private List<WorldItem> worldItems;
    private AddonApplyDialog applyDialog;
    /**
     * Told about every touch on the list. It comes from the two-argument constructor or from
     * setArgs.
     */
    private TouchCallback touchCallback;
    private AddonChecker addonChecker;
    /**
     * Header holders that start empty and are filled only when their loads succeed. This lets the
     * headers exist before the adapter is set.
     */
    private RelativeLayout headerContainer;
    private RelativeLayout bannerContainer;

    private TextView connectDescText;

    /**
     * Used when the framework recreates the fragment. tabTitle is then restored from the saved
     * state in onActivityCreated.
     */
    public AddonTabFragment() {}

    /**
     * Applies the tab settings at once, so the ad slots and the recommend flag are fixed before
     * any load runs.
     */
    public AddonTabFragment(String tabTitle, TouchCallback touchCallback) {
        this.tabTitle = tabTitle;
        this.touchCallback = touchCallback;
        applyTabConfig();
    }

    /**
     * A null argument array throws. Otherwise the first element is cast to TouchCallback; a wrong
     * type or an empty array is printed and the previous callback is kept.
     */
    @Override
    public void setArgs(Object... args) {
        if (args == null) {
            throw new RuntimeException("Invalid arguments!");
        }
        try {
            touchCallback = (TouchCallback) args[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the zero-based ad index from AdPagerAdapter.onPageSelected, parses its text as an
     * int, and highlights the matching dot.
     */
    class DotCallback implements ArgsCallback {
        @Override
        public void handle(Object... args) {
            if (args != null) {
                Integer position = Integer.valueOf(args[0].toString());
                if (position != null) {
                    selectDot(position);
                }
            }
        }
    }

    /**
     * 各个分类的页面广告，推荐的不同配置
     */
    private void applyTabConfig() {
        // The "推荐" tab uses banner slot 130 and grid slot 133 with no recommend section. The "拓展包"
        // tab turns off both ad slots, the inline ads and recommendations. Any other title keeps
        // the field defaults.
        if (tabTitle != null && tabTitle.equals("推荐")) {
            bannerAdSlot = 130;
            gridAdSlot = 133;
            skipRecommend = true;
            firstAdPosition = 148;
        } else if (tabTitle != null && tabTitle.equals("拓展包")) {
            bannerAdSlot = 0;
            gridAdSlot = 0;
            skipRecommend = true;
            firstAdPosition = 0;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("mTabTitle", tabTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.resources_group_list_fragment, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title is restored and the settings reapplied before any load, because those values
        // decide which requests are sent.
        if (savedInstanceState != null) {
            tabTitle = savedInstanceState.getString("mTabTitle");
            applyTabConfig();
        }
        // The host must be AddonManagerActivity; any other host makes this cast throw
        // ClassCastException.
        activity = (AddonManagerActivity) getActivity();
        pullListView = (PullToRefreshExpandableListView) getView().findViewById(R.id.item_list);
        connectDescText = (TextView) getView().findViewById(R.id.connnet_desc);

        connectLayout = (LinearLayout) getView().findViewById(R.id.connect);
        adapter = new ResourceListAdapter(activity, this);
        localResourceDao = new McResourcesDao(activity);
        expandableListView = pullListView.getrefreshableView();
        // Returning true consumes group clicks, so the user cannot collapse a group.
        // expandAllGroups reopens every group after each load.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        // A pull-down reaches onRefresh, which resets the page. Reaching the list end reaches
        // onLoadMore, which requests the current page.
        pullListView.setOnRefreshListener(this);
        expandableListView.setOnLoadMoreListener(this);
        // Returns false so the list still gets the event and can scroll after the callback is
        // told.
        pullListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (touchCallback != null) {
                    touchCallback.onTouched();
                }
                return false;
            }
        });

        // The retry button sets hasMore back to true so that loadPage sends a request instead of
        // showing "no more data".
        getView().findViewById(R.id.btn_conect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasMore = true;
                loadPage();
            }
        });
        // Must run before any load, because loadPage and the two ad loads use bannerView, topPager
        // and bottomGrid.
        createBannerView();
        bannerContainer = new RelativeLayout(activity);
        // The header order is banner, then recommendations, then the extra header. They are added
        // before setAdapter, which older ListView versions require.
        expandableListView.addHeaderView(bannerContainer);
        recommendContainer = new RelativeLayout(activity);
        expandableListView.addHeaderView(recommendContainer);
        headerContainer = new RelativeLayout(activity);
        expandableListView.addHeaderView(headerContainer);
        expandableListView.setAdapter(adapter);
        resourceDao = new McResourcesDao(activity);
        reviewDao = new ReviewDao(activity);
        applyDialog = new AddonApplyDialog(activity);
        // The same checker and apply dialog are shared by the list adapter and each recommended
        // item view.
        addonChecker = AddonFragmentFactory.create(activity);
        adapter.setCallback(addonChecker);
        adapter.setAddonPanel(applyDialog);
    }

    @Override
    public boolean loadData(boolean saved) {
        // A saved state skips loading entirely. The method returns true in both cases.
        if (!saved) {
            showLoading();
            loadPage();
        }
        return true;
    }

    /**
     * 加载gridview里边的广告数据
     */
    public void loadGridAds() {
        // Returns at once for the "拓展包" tab, whose grid slot is 0.
        if (gridAdSlot <= 0) {
            return;
        }
        // Once the fragment is detached, isCancelled reports true and both handlers return early,
        // so no views are touched.
        ServiceRegistry.getAdApi().loadAd(gridAdSlot, new ApiCallback<AdResult>() {
            @Override
            public boolean isCancelled() {
                return !isAdded();
            }

            @Override
            public void onSuccess(ApiResponse<AdResult> response) {
                if (!isAdded())
                    return;
                if (response == null || response.getResult() == null || response.getResult().getData() == null) {
                    bottomGrid.setVisibility(View.GONE);
                    return;
                }
                // An empty ad list hides the grid. Otherwise bannerView is attached to its
                // container on whichever ad load succeeds first; the child-count check stops it
                // being added twice.
                if (gridAdapter == null || response.getResult().getData().size() <= 0) {
                    bottomGrid.setVisibility(View.GONE);
                } else {
                    if (bannerContainer.getChildCount() == 0) {
                        bannerContainer.addView(bannerView);
                    }
                    bannerView.setVisibility(View.VISIBLE);
                    bottomGrid.setVisibility(View.VISIBLE);
                    gridAdapter.setAds(response.getResult().getData());
                    // Setting the column count to the ad count places every ad in one row. For
                    // example, 3 ads give 3 columns.
                    bottomGrid.setNumColumns(gridAdapter.getCount());
                    gridAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int code, String reason) {
                if (!isAdded())
                    return;
                bottomGrid.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 获取推荐图片广告数据
     */
    public void loadBannerAds() {
        if (bannerAdSlot <= 0) {
            return;
        }

        ServiceRegistry.getAdApi().loadAd(bannerAdSlot, new ApiCallback<AdResult>() {
            @Override
            public boolean isCancelled() {
                return !isAdded();
            }

            @Override
            public void onSuccess(ApiResponse<AdResult> response) {
                if (!isAdded())
                    return;
                // A missing result hides both the banner header and its inner banner layout, so no
                // empty strip is shown.
                if (response == null || response.getResult() == null || response.getResult().getData() == null) {
                    bannerView.setVisibility(View.GONE);
                    bannerView.findViewById(R.id.bannar_layout).setVisibility(View.GONE);
                    return;
                }
                // setAds rebuilds the pager with a copy of the last ad in front and a copy of the
                // first at the end. With 3 ads the views are [c, a, b, c, a], and item 1 is the
                // first real ad.
                topAdapter.setAds(response.getResult().getData());
                if (topPager != null && response.getResult().getData() != null
                        && response.getResult().getData().size() > 0) {
                    if (response.getResult().getData().size() > 1) {
                        topPager.setCurrentItem(1);
                    }
                    if (bannerContainer.getChildCount() == 0) {
                        bannerContainer.addView(bannerView);
                    }
                    bannerView.setVisibility(View.VISIBLE);
                    bannerView.findViewById(R.id.bannar_layout).setVisibility(View.VISIBLE);
                    // Dots are rebuilt from the same list, so their count matches the real ads and
                    // not the padded views.
                    createDots(response.getResult().getData());
                } else {
                    bannerView.setVisibility(View.GONE);
                    bannerView.findViewById(R.id.bannar_layout).setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailure(int code, String reason) {
                if (!isAdded())
                    return;
                bannerView.setVisibility(View.GONE);
                bannerView.findViewById(R.id.bannar_layout).setVisibility(View.GONE);
            }
        });
    }

    /**
     * 加载顶部图片广告布局
     */
    private View createBannerView() {
        // The banner height is one sixth of the screen height. For example, a 1920 px tall screen
        // gives 320 px.
        int top_height = activity.getResources().getDisplayMetrics().heightPixels / 6;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                top_height);
        bannerView = LayoutInflater.from(activity).inflate(R.layout.community_top_banner_item_layout, null);
        bannerView.setVisibility(View.GONE);
        topPager = (AutoScrollViewPager) bannerView.findViewById(R.id.top_flipper);
        dotLayout = (LinearLayout) bannerView.findViewById(R.id.ad_dot);
        bottomGrid = (GridView) bannerView.findViewById(R.id.bottom_flipper);
        // On API level 10 and below, the grid gets a solid background and a height of 30 dp,
        // provided it already has layout params.
        if (Build.VERSION.SDK_INT <= 10) {
            bottomGrid.setBackgroundColor(Color.parseColor("#fffbe9"));
            if (bottomGrid.getLayoutParams() != null) {
                bottomGrid.getLayoutParams().height = DisplayUtil.dip2px(activity, 30);
            }
        }
        gridAdapter = new AdGridAdapter(activity);
        bottomGrid.setAdapter(gridAdapter);
        bottomGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Only ads with a non-empty target URL react. A click logs a statistics event and
                // a resource stat, then opens the URL through the launcher's scheme handler.
                AdInfo ad = (AdInfo) gridAdapter.getItem(position);
                if (ad != null && !StringUtil.isEmpty(ad.getOrgUrl())) {
                    StatisticsUtil.onEvent(activity, "addon_hot_list_ad_txt_link/" + ad.getName(), "addon_hot_list_ad_txt_link");
                    GameUtils.sendResourceStat(activity, 2, ad.getId(), 300, 1);
                    McLauncherUtil.handleUrlScheme((Context) activity, ad.getOrgUrl());
                }
            }
        });

        // The pager moves every 4000 ms (4 seconds) and wraps around at the end. Auto-scrolling
        // pauses while the user touches it.
        topAdapter = new AdPagerAdapter(activity, "", topPager, new DotCallback());
        topPager.setLayoutParams(params);
        topPager.setAdapter(topAdapter);
        topPager.setInterval(4000L);
        topPager.setCycle(true);
        topPager.setBorderAnimation(true);
        topPager.setStopScrollWhenTouch(true);
        topPager.setSlideBorderMode(1);
        return bannerView;
    }

    private RelativeLayout recommendContainer;
    private RecommendAdapter recommendAdapter;
    private List<ResourceDetailEntity> recommendItems = new ArrayList<ResourceDetailEntity>();

    /**
     * Makes a new list and a new adapter each time. It replaces recommendAdapter, so loadRecommend
     * removes the old view before adding this one.
     */
    private View createRecommendView() {
        View recommondView = LayoutInflater.from(activity).inflate(R.layout.map_resource_recommend_layout, null);
        GrapeListview recommendListView = (GrapeListview) recommondView.findViewById(R.id.item_list);
        recommendAdapter = new RecommendAdapter();
        recommendListView.setAdapter(recommendAdapter);
        return recommondView;
    }

    /**
     * Requests page 1 of recommended addon resources. On a non-empty result it replaces the
     * recommend header, adds the extra header once when isManaging() is true, and copies the items
     * into recommendItems. Failures and empty results leave any existing section as it is.
     */
    public void loadRecommend() {

        if (skipRecommend) {
            return;
        }
        ServiceRegistry.getStatsReporter().getRecommendedResources(McResourceBaseTypeEnums.Addon.getCode(), 1,
                new ValueCallback2<MapReflashResource>() {
                    @Override
                    public boolean isCancelled() {
                        return !isAdded();
                    }

                    @Override
                    public void onSuccess2(MapReflashResource resources) {
                        if (!isAdded())
                            return;
                        if (resources == null || resources.getDataItems() == null || resources.getDataItems().size() <= 0) {
                            return;
                        }
                        if (recommendContainer.getChildCount() > 0) {
                            recommendContainer.removeAllViews();
                        }
                        recommendContainer.addView(createRecommendView());
                        if (headerContainer.getChildCount() == 0 && isManaging()) {
                            headerContainer.addView(createHeaderView(), new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT));
                        }
                        recommendItems.clear();
                        recommendItems.addAll(resources.getDataItems());
                        recommendAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(int status, String t) {
                    }
                });
    }

    /**
     * Turns every dot gray, then the one at index orange. An index with no dot throws; the
     * exception is caught and printed.
     */
    private void selectDot(int index) {
        try {
            if (dotLayout == null)
                return;
            int count = dotLayout.getChildCount();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    ImageView dot = (ImageView) dotLayout.getChildAt(i);
                    dot.setImageResource(R.drawable.dot_gray);
                }
                ((ImageView) dotLayout.getChildAt(index)).setImageResource(R.drawable.dot_orange);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The old dots are removed first. A single ad leaves the layout empty, and with several ads
     * the first dot starts orange to match the pager's first real ad.
     */
    private void createDots(List<AdInfo> data) {
        if (dotLayout == null || data == null || data.size() <= 0)
            return;
        dotLayout.removeAllViews();
        if (data.size() > 1) {
            for (int i = 0; i < data.size(); i++) {
                ImageView dot = new ImageView(activity);
                if (i == 0) {
                    dot.setImageResource(R.drawable.dot_orange);
                } else {
                    dot.setImageResource(R.drawable.dot_gray);
                }
                dot.setPadding(ContributeHelper.dpToPx(activity, 4.0F), 0, ContributeHelper.dpToPx(activity, 4.0F), 0);
                dotLayout.addView(dot);
            }
        }
    }

    /**
     * Keeps the list reference passed to setAds. getItem throws for an index outside that list.
     */
    class AdGridAdapter extends BaseAdapter {
        private List<AdInfo> ads;
        private Activity activity;

        public AdGridAdapter(Activity activity) {
            super();
            this.activity = activity;
        }

        public void setAds(List<AdInfo> ads) {
            this.ads = ads;
        }

        @Override
        public int getCount() {
            return (ads == null ? 0 : ads.size());
        }

        @Override
        public Object getItem(int arg0) {
            return ads == null ? null : ads.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        /**
         * A new row is inflated only when no view can be reused. Its child views are cached in a
         * holder stored in the view's tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(
                        R.layout.item_community_top_grid_view, null);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.tag_image);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                AdInfo bean = (AdInfo) getItem(position);
                if (bean != null) {
                    ImageLoader.displayImage(activity, bean.getImgUrl(), holder.image);
                    holder.title.setText(bean.getName());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        class ViewHolder {
            ImageView image;
            TextView title;
        }
    }

    /**
     * The receiver is unregistered while paused and registered again by loadStoredData on resume.
     * The try block covers a pager that was never created.
     */
    @Override
    public void onPause() {
        super.onPause();
        unregisterDownloadReceiver();
        try {
            topPager.stopAutoScroll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing the field makes a repeat call do nothing. It also lets loadStoredData see that it
     * must register again.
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
     * With no more data, it only shows a toast and closes the footer. With no network, it clears
     * the list and recommend data, hides both ad views and shows the retry layout, leaving page
     * unchanged. Otherwise it sends the list request, and on page 1 (the first load or after a
     * refresh) it also starts the banner, grid and recommend loads.
     */
    public void loadPage() {
        if (!hasMore) {
            showToast(R.string.no_more_data);
            expandableListView.onLoadMoreComplete();
            expandableListView.hideFooterView();
            return;
        }
        connectLayout.setVisibility(View.GONE);
        if (!NetToolUtil.isNetworkAvailable(activity)) {
            resourcePages.clear();
            adapter.notifyDataSetChanged();
            recommendItems.clear();
            if (recommendAdapter != null)
                recommendAdapter.notifyDataSetChanged();
            pullListView.onRefreshComplete();
            hideLoading();
            showNetError();
            connectLayout.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
            if (connectDescText != null)
                connectDescText.setText(activity.getResources().getString(R.string.no_wifi_map));
            bannerView.setVisibility(View.GONE);
            bottomGrid.setVisibility(View.GONE);
            return;
        }
        requestPage();
        if (page == 1) {
            loadBannerAds();
            loadGridAds();
            loadRecommend();
        }
    }

    /**
     * Each of the three requests reports back to this fragment's onSuccess2 and onFailure. Only
     * the last one passes the search term.
     */
    private void requestPage() {

        if (tabTitle != null && tabTitle.equals("推荐")) {
            ServiceRegistry.getStatsReporter().getLatestMapReflashResources(McResourceBaseTypeEnums.Addon.getCode(), page, this);
        } else if (tabTitle != null && tabTitle.equals("拓展包")) {
            ServiceRegistry.getStatsReporter().getMapReflashResourcesPage(McResourceBaseTypeEnums.Addon.getCode(), page, this);
        } else {
            ServiceRegistry.getStatsReporter().getMapReflashResources(page, McResourceBaseTypeEnums.Addon.getCode(), "", search, this);
        }
    }

    /**
     * Rebuilds the id-to-title map from stored resources of base type 77. It registers the
     * download receiver if none is registered, so messages reach downloadHandler, then redraws
     * both lists. Any exception is printed and the rest is skipped.
     */
    public void loadStoredData() {
        try {
            List<McResources> locals = localResourceDao.findByBaseType(77);
            idToTitle.clear();
            if (idToTitle != null) {
                for (McResources r : locals) {
                    idToTitle.put(r.getId(), r.getTitle());
                }
            }
            if (downloadReceiver == null) {
                downloadReceiver = new ResourceDownloadBrocast(downloadHandler);
                activity.registerReceiver(downloadReceiver, new IntentFilter("PROGRESS_DOWNLOAD_ADDON"));
            }
            adapter.setTitles(idToTitle);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (recommendAdapter != null)
                recommendAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Local data loads only when the tab is visible to the user and attached. Pager
        // auto-scroll restarts either way.
        if (getUserVisibleHint() && isAdded()) {
            loadStoredData();
            loadLocalData();
        }
        try {
            topPager.startAutoScroll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * arg1 carries the result. 0 does nothing and -1 shows a failure toast. 1 means success: obj
     * is text like "123;Name", so id 123 maps to "Name"; an id that does not parse gives null and
     * the map is left as is. Any other code is turned into text by DownloadResultType.getName and
     * shown if not empty. After every message, both lists are redrawn.
     */
    Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int type = msg.arg1;
            switch (type) {
                case 0:
                    break;
                case -1:
                    ToastUtil.showToast(activity.getApplicationContext(), R.string.toast_download_faild);
                    break;
                case 1:
                    String str = msg.obj != null ? msg.obj.toString() : "";
                    String[] info = str.split(";");
                    Long id = null;
                    String title = null;
                    if (info != null && info.length > 0) {
                        id = StringUtil.parseLongOrDefault(info[0], (Long) null);
                        if (info.length > 1)
                            title = info[1];
                        if (info.length > 2)
                            str = info[2];
                    }
                    if (id != null)
                        idToTitle.put(id, title);
                    ToastUtil.showToast(activity.getApplicationContext(), R.string.toast_download_success);
                    break;
                default:
                    String txt = ResourceDownloadTask.DownloadResultType.getName(type);
                    if (!StringUtil.isEmpty(txt)) {
                        ToastUtil.showToast(activity.getApplicationContext(), txt);
                    }
                    break;
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (recommendAdapter != null) {
                recommendAdapter.notifyDataSetChanged();
            }
        }

    };

    /**
     * Reads from the database and the installed worlds off the main thread, turning each null
     * result into an empty list. It then runs on the UI thread to hand all three lists to the
     * apply dialog and refresh it.
     */
    public void loadLocalData() {
        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                mcResources = resourceDao.findAllByBaseType(1);
                if (mcResources == null) {
                    mcResources = new ArrayList<McResources>();
                }
                reviews = reviewDao.findByBaseType(1);
                if (reviews == null) {
                    reviews = new ArrayList<TBReview>();
                }
                worldItems = GameInstallUtil.getWorldItems(activity);
                if (worldItems == null) {
                    worldItems = new ArrayList<WorldItem>();
                }
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (applyDialog != null) {
                                applyDialog.setData(worldItems, mcResources, reviews, reviewDao);
                                applyDialog.refresh();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Called after each page load, because new groups start collapsed and group clicks cannot open
     * them.
     */
    public void expandAllGroups() {
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            expandableListView.expandGroup(i);
        }
    }

    /**
     * 合并相同模块的数据
     */
    public void mergeWithLastPage(List<MapReflashResource> newStatus) {
        try {
            if (resourcePages != null && resourcePages.size() > 0) {
                String newTime = resourcePages.get(resourcePages.size() - 1).getTimestamp();
                if (newTime.equals(newStatus.get(0).getTimestamp())) {
                    List<ResourceDetailEntity> targets = resourcePages.get(resourcePages.size() - 1).getDataItems();
                    targets.addAll(newStatus.get(0).getDataItems());
                    newStatus.remove(0);
                    resourcePages.remove(resourcePages.size() - 1);
                    MapReflashResource target = new MapReflashResource();
                    target.setTimestamp(newTime);
                    target.setDataItems(targets);
                    newStatus.add(0, target);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Groups are not cleared here. onSuccess2 clears them when the first page's response arrives,
     * so the old list stays visible until then.
     */
    @Override
    public void onRefresh() {
        page = 1;
        pendingAd = null;
        hasMore = true;
        loadPage();
    }

    @Override
    public void onLoadMore() {
        loadPage();
    }

    /**
     * The last inline ad delivered by AdLoader. It is inserted again after each page load if the
     * first group lacks it, and cleared on refresh.
     */
    private ResourceAdDetailEntity pendingAd;

    /**
     * page is incremented first, so page == 2 means this response is page 1: the old groups are
     * cleared and the pull indicator closed. An empty response sets hasMore to false. Groups are
     * then merged, appended and passed to the adapter.
     */
    @Override
    public void onSuccess2(MapReflashResourceRespones list) {
        if (!isAdded()) {
            return;
        }
        hideLoading();
        if (list != null) {
            page++;
            if (page == 2) {
                resourcePages.clear();
                pullListView.onRefreshComplete();
            }
            if (list.getAllData().size() > 0) {
                hasMore = true;
            } else {
                hasMore = false;
            }
            mergeWithLastPage(list.getAllData());
            resourcePages.addAll(list.getAllData());
            adapter.setResources(resourcePages);

            // Inline ads are requested only with the first page and only when firstAdPosition is
            // above 0. The two requests target item index firstAdPosition and 193 of the first
            // group.
            if (page == 2 && resourcePages.size() > 0 && resourcePages.get(0) != null
                    && resourcePages.get(0).getDataItems() != null && firstAdPosition > 0) {
                insertAd(firstAdPosition);
                insertAd(193);
            }
            insertPendingAd();

            adapter.notifyDataSetChanged();
            expandAllGroups();
            expandableListView.onLoadMoreComplete();
            expandableListView.hideFooterView();

        } else {
            hasMore = false;
            expandableListView.onLoadMoreComplete();
            expandableListView.hideFooterView();
        }
    }

    /**
     * Gives AdLoader the first group's item list. When an ad arrives and the fragment is still
     * attached, it becomes pendingAd and is inserted at once.
     */
    private void insertAd(final int position) {
        AdLoader loader = new AdLoader(1);
        loader.insertResourceAd(this, position, adapter, resourcePages.get(0).getDataItems(), new AdLoader.AdCallback() {
            @Override
            public void onAdLoaded(Object targetAd) {
                if (!isAdded()) {
                    return;
                }
                pendingAd = (ResourceAdDetailEntity) targetAd;
                insertPendingAd();
            }
        });
    }

    /**
     * Skipped if the first group already contains the ad. If the group has more items than the
     * ad's position, the ad goes at that index; for example, position 148 in a 200-item group
     * lands at index 148. Otherwise it is appended to the end of the first group, but only when a
     * second group exists. With a single short group it waits for a later page.
     */
    private void insertPendingAd() {
        if (pendingAd != null && resourcePages.size() > 0 && !resourcePages.get(0).getDataItems().contains(pendingAd)) {
            if (resourcePages.get(0).getDataItems().size() > pendingAd.position) {
                resourcePages.get(0).getDataItems().add(pendingAd.position, pendingAd);
                adapter.notifyDataSetChanged();
            } else if (resourcePages.size() > 1) {
                resourcePages.get(0).getDataItems().add(pendingAd);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Stops paging until the user retries or refreshes, and closes both the footer and the pull
     * indicator.
     */
    @Override
    public void onFailure(int status, String t) {
        if (!isAdded()) {
            return;
        }
        hideLoading();
        hasMore = false;
        expandableListView.onLoadMoreComplete();
        expandableListView.hideFooterView();
        pullListView.onRefreshComplete();
    }

    /**
     * List requests take this fragment as their callback, so their results are dropped once it is
     * detached.
     */
    @Override
    public boolean isCancelled() {
        return isAdded() ? false : true;
    }

    /**
     * The controller is not used; both lists are redrawn so every item view rebinds.
     */
    @Override
    public void onRefreshUi(MyWalletBuyController controller) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (recommendAdapter != null) {
            recommendAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logs an event each time the "推荐" tab becomes visible.
        if (isVisibleToUser && tabTitle != null && tabTitle.equals("推荐")) {
            StatisticsUtil.onEvent((Context) getActivity(), "res_addon_recommend", (Map) null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Only the "精品" and "推荐" tabs report the last page reached.
            if (tabTitle == null || getActivity() == null) {
                return;
            }
            // page is one ahead of the last loaded page, so page - 1 reports the last
            // page reached. For example, after three loads page is 4 and 3 is reported.
            if (tabTitle.equals("精品")) {
                StatisticsUtil.onEvent(getActivity(), "res_addon_end_page", "res_addon_boutique", String.valueOf(page - 1));
            } else if (tabTitle.equals("推荐")) {
                StatisticsUtil.onEvent(getActivity(), "res_addon_end_page", "res_addon_recommend", String.valueOf(page - 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the fragment's recommendItems directly. getEntity throws for an index outside that
     * list.
     */
    class RecommendAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getEntity(position);
        }

        @Override
        public int getCount() {
            return recommendItems == null ? 0 : recommendItems.size();
        }

        public ResourceDetailEntity getEntity(int position) {
            return recommendItems == null ? null : recommendItems.get(position);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            // A new item view gets the shared checker and apply dialog once, when it is inflated.
            // Recycled views reuse them from the tag.
            ResourceItemView itemView = null;
            if (view == null) {
                view = LayoutInflater.from(activity).inflate(R.layout.map_resource_recommend_item, null);
                itemView = new ResourceItemView();
                itemView.setCallback(addonChecker);
                itemView.setAddonPanel(applyDialog);
                itemView.bindViews(view);
                itemView.cornerIcon = ((ImageView) view.findViewById(R.id.corner_icon));
                view.setTag(itemView);
            } else {
                itemView = (ResourceItemView) view.getTag();
            }
            ResourceDetailEntity mapItemBean = getEntity(position);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) itemView.icon.getLayoutParams();
            // Skin resources get a 70×70 dp icon; every other type gets 110×65 dp.
            if (mapItemBean.getBaseTypeId().intValue() == McResourceBaseTypeEnums.Skin.getCode()) {
                params.width = DensityUtil.dip2px(getActivity(), 70.0F);
                params.height = DensityUtil.dip2px(getActivity(), 70.0F);
            } else {
                params.width = DensityUtil.dip2px(getActivity(), 110.0F);
                params.height = DensityUtil.dip2px(getActivity(), 65.0F);
            }
            try {
                itemView.bindWithPosition(activity, AddonTabFragment.this, false, mapItemBean, idToTitle, null,
                        false, position, true);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return view;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }

    /**
     * Builds a looping pager. views holds the real ads padded with a copy of the last ad in front
     * and the first ad at the end, so n ads give n + 2 views. Registers itself as the pager's page
     * listener and reports the real ad index to the listener.
     */
    class AdPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        private LinkedList<View> views = new LinkedList<View>();
        private Activity activity;
        private String tag;
        private ViewPager pager;
        private List<AdInfo> ads = new ArrayList<AdInfo>();
        private ArgsCallback listener;

        public AdPagerAdapter(Activity activity, String tag, ViewPager pager, ArgsCallback listener) {
            this.activity = activity;
            this.pager = pager;
            this.listener = listener;
            this.tag = tag;
            pager.setOnPageChangeListener(this);
        }

        /**
         * A null or empty list is ignored and the previous ads and views are kept.
         */
        public void setAds(List<AdInfo> ads) {
            if (ads != null && ads.size() > 0) {
                this.ads.clear();
                this.ads.addAll(ads);
                rebuild();
            }
        }

        private void rebuild() {
            if (ads.size() > 0) {
                // 先清空
                views.clear();
                addAdView(ads.get(ads.size() - 1));
                // 再添加
                for (AdInfo pair : ads) {
                    addAdView(pair);
                }
                addAdView(ads.get(0));
            }
            notifyDataSetChanged();
        }

        /**
         * Maps a pager position to an ad: position 0 gives the first ad, and any other position p
         * gives ad p - 1. A position past the list is caught and returns null.
         */
        public AdInfo getAdAt(int index) {
            try {
                if (index == 0)
                    return ads.get(index);
                else
                    return ads.get(index - 1);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Each call makes a new ImageView, even for the padding copies, because a view can have
         * only one parent. The view id is set to the ad id.
         */
        public void addAdView(AdInfo adInfo) {
            String url = adInfo.getImgUrl();
            int adId = adInfo.getId();
            ImageView view = new ImageView(activity);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setId(adId);
            ImageLoader.displayImage(activity, url, view);
            views.add(view);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0.equals(arg1);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            // Reuses the prebuilt view for this position. The ad is found through getAdAt when the
            // click happens.
            View view = views.get(position);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdInfo ad = getAdAt(position);
                    if (ad != null && !StringUtil.isEmpty(ad.getOrgUrl())) {
                        StatisticsUtil.onEvent(activity, "addon_hot_list_ad_image_link/" + ad.getName(),
                                "addon_hot_list_ad_image_link");
                        GameUtils.sendResourceStat(activity, 2, ad.getId(), 300, 1);
                        McLauncherUtil.handleUrlScheme((Context) activity, ad.getOrgUrl());
                    }
                }
            });
            ((ViewPager) container).addView(view, 0);
            return view;
        }

        /**
         * Only removes the view from the pager; it stays in views so instantiateItem can add it
         * again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((ImageView) object);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {}

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {}

        @Override
        public void onPageSelected(int position) {
            // Landing on a padding view jumps to its real copy without animation. With 3 ads
            // (views 0 to 4), position 0 jumps to 3 and position 4 jumps to 1.
            if (views.size() > 1) {
                if (position < 1) {
                    position = ads.size();
                    pager.setCurrentItem(position, false);
                } else if (position > ads.size()) {
                    position = 1;
                    pager.setCurrentItem(position, false);
                }
            }

            // After the jump the position is between 1 and n, so the dot index passed on is
            // between 0 and n - 1.
            if (listener != null && position >= 1) {
                listener.handle(position - 1);
            }
        }
    }
}
