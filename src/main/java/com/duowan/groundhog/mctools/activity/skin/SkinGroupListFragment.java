/*
 * Shows one tab of a skin resource list: a pull-to-refresh expandable list of timestamped skin
 * groups, with three header slots above it for a banner and text-ad strip, a recommended-skins
 * list, and a header view. The tab title picks the list endpoint and the ad ids, so it must be set
 * before onActivityCreated builds the views. refreshData drives loading: each page comes back
 * through onSuccess2, which merges it into reflashResources, inserts any loaded ad entry and
 * expands every group. On page 1 it also starts the recommendation and both ad requests. onResume
 * and onPause register and unregister a download broadcast receiver whose handler records finished
 * skins and redraws both adapters.
 */
package com.duowan.groundhog.mctools.activity.skin;

import android.app.Activity;
import android.app.DownloadManager;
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
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.brocast.ResourceDownloadBrocast;
import com.duowan.groundhog.mctools.activity.callback.TouchCallback;
import com.duowan.groundhog.mctools.activity.mycontribute.ContributeHelper;
import com.duowan.groundhog.mctools.activity.resource.ResourceTabListener;
import com.duowan.groundhog.mctools.activity.skin.adapter.SkinExpandableAdapter;
import com.duowan.groundhog.mctools.activity.skin.adapter.SkinItemHolder;
import com.duowan.groundhog.mctools.activity.skin.manager.SkinManager;
import com.duowan.groundhog.mctools.activity.wallet.MyWalletBuyController;
import com.duowan.groundhog.mctools.activity.wallet.MyWalletBuyableFragment;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.task.AdLoader;
import com.selbezo.app.util.AppUtil;
import com.selbezo.app.util.DensityUtil;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.widget.AutoScrollViewPager;
import com.selbezo.app.widget.GrapeListview;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshBase;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshExpandableListView;
import com.selbezo.core.callback.ApiCallback;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.core.prefs.AppPreferences;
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
 * Acts as its own result callback for list pages (onSuccess2, onFailure, isCancelled) and as the
 * refresh and load-more listener of the pull list.
 */
public class SkinGroupListFragment extends MyWalletBuyableFragment implements ResourceTabListener,
        PullToRefreshBase.OnRefreshListener, PullToRefreshBase.OnRefreshListener2,
        ValueCallback2<MapReflashResourceRespones> {
    /**
     * Three header slots, added to the list in this order in onActivityCreated; loaded content is
     * placed into them later rather than adding new headers.
     */
    private RelativeLayout bannerContainer, specialContainer, recommendContainer;
    private PullToRefreshExpandableListView pullRefreshList;
    private PullToRefreshExpandableListView.MyExpandableListView expandableList;
    private SkinExpandableAdapter skinAdapter;
    private RecommendAdapter recommendAdapter;
    Activity activity;
    private DownloadManager downloadManager;
    private ResourceDownloadBrocast downloadReceiver;
    /**
     * Filled in onActivityCreated from AppUtil.getUniqueId.
     */
    String deviceId;
    /**
     * Set false in onActivityCreated.
     */
    boolean requesting;
    McResourcesDao resourceDao;
    private TextView networkDescView;
    private LinearLayout connectLayout;
    /**
     * Set by setUserVisibleHint; downloadHandler reports a finished download only while this is
     * true.
     */
    private boolean userVisible;
    private SkinManager skinDataManager;
    /**
     * True for both escaped tab titles, so loadRecommendSkins only requests recommendations for
     * any other title.
     */
    private boolean skipRecommend;
    /**
     * Ad entry spliced into the first list group by insertAdDetail; cleared on pull-to-refresh so
     * a fresh one can load.
     */
    private ResourceAdDetailEntity adDetail;

    /**
     * TAG
     */
    private final String tag = "SkinGroupListFragment";

    /**
     * Groups currently shown, in load order; the same list instance is handed to
     * skinAdapter.setGroups and mutated in place.
     */
    private List<MapReflashResource> reflashResources = new ArrayList<MapReflashResource>();
    /**
     * Cleared when a page comes back empty or a request fails; refreshData then refuses to load
     * further pages.
     */
    boolean hasMoreData = true;
    /**
     * Next page to request; 1 means the next response replaces the list. onSuccess2 increments it
     * after each page.
     */
    int pageIndex = 1;
    /**
     * Maps a resource id to a title, rebuilt from the database in onResume and extended by
     * downloadHandler.
     */
    Map<Long, String> downloadTitles = new HashMap<Long, String>();
    private String mTabTitle;
    private String tabType;
    /**
     * Inflated once by initTopBanner and shared by the banner pager and the bottom text-ad grid;
     * it is added to bannerContainer only when an ad request succeeds.
     */
    private View bannerView;
    private AutoScrollViewPager topPager;
    private GridView bottomGrid;
    private LinearLayout dotLayout;
    private TopAdPagerAdapter topPagerAdapter;
    private BottomAdAdapter bottomGridAdapter;
    /**
     * Ad ids for the recommended-entry, banner and bottom-grid requests; a value of zero or less
     * turns that request off.
     */
    private int recommendAdId = 97, bannerAdId = 157, bottomAdId = 166;

    /**
     * Needed by Android when it recreates the fragment; in that case the tab title comes back
     * through onSaveInstanceState and onActivityCreated.
     */
    public SkinGroupListFragment() {

    }

    public SkinGroupListFragment(String tabTitle, TouchCallback ca) {
        mTabTitle = tabTitle;
        callback = ca;
        // The same title test and settings are repeated in onActivityCreated for a restored
        // fragment. The first title keeps the default ad ids; the second sets all three ids to
        // zero, which disables every ad request. Any other title keeps the defaults and leaves
        // recommendations on.
        if (tabTitle != null && tabTitle.equals("\u63a8\u8350")) {
            recommendAdId = 97;
            skipRecommend = true;
            bannerAdId = 157;
            bottomAdId = 166;
        } else if (tabTitle != null && tabTitle.equals("\u62d3\u5c55\u5305")) {
            recommendAdId = 0;
            skipRecommend = true;
            bannerAdId = 0;
            bottomAdId = 0;
        }
    }

    @Override
    public void setArgs(Object... args) {
        // A null array is rejected outright, while a wrong or missing first element is only logged
        // and leaves callback unchanged.
        if (args == null) {
            throw new RuntimeException("Invalid arguments!");
        }
        try {
            callback = (TouchCallback) args[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the tab title is saved; the touch callback is not, and must be supplied again
        // through setArgs.
        outState.putString("mTabTitle", mTabTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout parameters are not applied.
        return inflater.inflate(R.layout.resources_group_list_fragment, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the title saved by onSaveInstanceState and reapplies the per-title ad ids and
        // recommendation flag set by the constructor.
        if (null != savedInstanceState) {
            mTabTitle = savedInstanceState.getString("mTabTitle");
            if (mTabTitle != null && mTabTitle.equals("\u63a8\u8350")) {
                recommendAdId = 97;
                skipRecommend = true;
                bannerAdId = 157;
                bottomAdId = 166;
            } else if (mTabTitle != null && mTabTitle.equals("\u62d3\u5c55\u5305")) {
                recommendAdId = 0;
                skipRecommend = true;
                bannerAdId = 0;
                bottomAdId = 0;
            }
        }
        // The host activity must be a SkinManagerActivity, or this cast throws.
        activity = (SkinManagerActivity) getActivity();
        skinDataManager = new SkinManager(getActivity());
        skinDataManager.loadSettings();
        networkDescView = (TextView) this.getView().findViewById(R.id.connnet_desc);
        connectLayout = (LinearLayout) this.getView().findViewById(R.id.connect);
        pullRefreshList = (PullToRefreshExpandableListView) this.getView().findViewById(R.id.item_list);

        // refreshHandler is passed so the adapter can ask for both lists to be redrawn.
        skinAdapter = new SkinExpandableAdapter(activity, this, skinDataManager,refreshHandler);

        expandableList = pullRefreshList.getrefreshableView();
        // Must run before the headers are added and before onResume, since it creates topPager,
        // bannerView and the ad adapters used later.
        initTopBanner();
        bannerContainer = new RelativeLayout(activity);
        expandableList.addHeaderView(bannerContainer);
        specialContainer = new RelativeLayout(activity);
        expandableList.addHeaderView(specialContainer);
        recommendContainer = new RelativeLayout(activity);
        expandableList.addHeaderView(recommendContainer);

        // Consumes every group click, so groups cannot be collapsed; expandAllGroups keeps them
        // open after each page.
        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        // Forwards every touch to the callback but returns false, so the list still scrolls and
        // refreshes.
        pullRefreshList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (callback != null) {
                    callback.onTouched();
                }
                return false;
            }
        });

        pullRefreshList.setOnRefreshListener(this);
        expandableList.setOnLoadMoreListener(this);
        downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        deviceId = AppUtil.getUniqueId((Context) activity);
        requesting = false;
        // The retry button shown on network errors re-enables paging but keeps pageIndex, so it
        // asks for the next page.
        this.getView().findViewById(R.id.btn_conect).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                hasMoreData = true;
                refreshData();
            }
        });
        resourceDao = new McResourcesDao(activity);
        // The adapter is set after all three headers, because this list accepts headers only
        // before its adapter is attached.
        expandableList.setAdapter(skinAdapter);
    }

    @Override
    public boolean loadData(boolean isFirst) {
        if (!isFirst) {
            showLoading();
            refreshData();
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume so the receiver never outlives a visible
        // fragment.
        unregisterReceiver();
        // topPager is null if onActivityCreated has not run; the resulting exception is caught and
        // logged.
        try {
            topPager.stopAutoScroll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no receiver is registered, so calling it twice is harmless.
     */
    public void unregisterReceiver() {
        if (downloadReceiver != null) {
            activity.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }

    /**
     * Each call builds a new RecommendAdapter and stores it in the field, replacing the one from
     * any earlier recommendation load.
     */
    private View createRecommendView() {
        View v = LayoutInflater.from(activity).inflate(R.layout.map_resource_recommend_layout, null);
        GrapeListview listview = (GrapeListview) v.findViewById(R.id.item_list);
        recommendAdapter = new RecommendAdapter();
        listview.setAdapter(recommendAdapter);
        return v;
    }

    public void loadRecommendSkins() {
        if (skipRecommend) {
            return;
        }
        // Asks for one page of recommended skins; the result fills the specialContainer slot.
        ServiceRegistry.getStatsReporter().getRecommendedResources(McResourceBaseTypeEnums.Skin.getCode(), 1, new ValueCallback2<MapReflashResource>() {

            @Override
            public boolean isCancelled() {
                // Makes the request drop its result once the fragment is detached.
                return !isAdded();
            }

            @Override
            public void onSuccess2(MapReflashResource response) {
                if (!isAdded()) {
                    return;
                }
                // An empty or missing result leaves the previous recommendation view and items
                // untouched.
                if (response != null && response.getDataItems() != null && response.getDataItems().size() > 0) {
                    if (specialContainer.getChildCount() > 0) {
                        specialContainer.removeAllViews();
                    }
                    specialContainer.addView(createRecommendView());
                    // The header view is added once, and only while isManaging() returns true.
                    if (recommendContainer.getChildCount() == 0 && isManaging()) {
                        recommendContainer.addView(createHeaderView(), new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                    }
                    // resourceItems is the backing list of RecommendAdapter, so it is refilled in
                    // place and the adapter notified.
                    resourceItems.clear();
                    resourceItems.addAll(response.getDataItems());
                    recommendAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
            }
        });
    }

    /**
     * Central loader used by the first load, pull-to-refresh, load-more and the retry button.
     */
    public void refreshData() {
        // Paging has stopped: the load-more footer is closed and the user told there is nothing
        // more.
        if (!hasMoreData) {
            this.showToast(R.string.no_more_data);
            expandableList.onLoadMoreComplete();
            expandableList.hideFooterView();
            this.showToast(R.string.no_more_data);
            return;
        }
        connectLayout.setVisibility(View.GONE);
        // Without a network, every list is emptied and redrawn and the retry layout is shown, so
        // stale items are not left on screen.
        if (!NetToolUtil.isNetworkAvailable(activity)) {
            resourceItems.clear();
            if (recommendAdapter != null) {
                recommendAdapter.notifyDataSetChanged();
            }
            reflashResources.clear();
            skinAdapter.notifyDataSetChanged();
            pullRefreshList.onRefreshComplete();
            hideLoading();
            showNetError();
            connectLayout.setVisibility(View.VISIBLE);
            this.getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
            if (networkDescView != null) {
                networkDescView.setText(activity.getResources().getString(R.string.no_wifi_map));
            }
        } else {
            // Page 1 also reloads recommendations and both ads; later pages fetch list data only.
            requestResources();
            if (pageIndex == 1) {
                loadRecommendSkins();
                loadBannerAd();
                loadBottomAd();
            }
        }
    }

    /**
     * The escaped tab title chooses which list endpoint is called; each gets this fragment as its
     * callback, so every response lands in onSuccess2 or onFailure.
     */
    private void requestResources() {
        if (mTabTitle != null && mTabTitle.equals("\u63a8\u8350")) {
            ServiceRegistry.getStatsReporter().getLatestMapReflashResources(McResourceBaseTypeEnums.Skin.getCode(), pageIndex, this);
        } else if (mTabTitle != null && mTabTitle.equals("\u62d3\u5c55\u5305")) {
            ServiceRegistry.getStatsReporter().getMapReflashResourcesPage(McResourceBaseTypeEnums.Skin.getCode(), pageIndex, this);
        } else {
            ServiceRegistry.getStatsReporter().getMapReflashResources(pageIndex, McResourceBaseTypeEnums.Skin.getCode(), "", null, this);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.userVisible = isVisibleToUser;
        // A stats event is sent each time the first-title tab becomes visible.
        if (isVisibleToUser) {
            if (mTabTitle != null && mTabTitle.equals("\u63a8\u8350")) {
                StatisticsUtil.onEvent((Context) this.getActivity(), "res_map_recommend", (Map) null);
            }
        }
    }

    @Override
    public boolean isCancelled() {
        // Lets pending list requests drop their result once the fragment is detached.
        return !isAdded();
    }

    // -------------------获得资源列表回调-----------------------
    @Override
    public void onSuccess2(MapReflashResourceRespones result) {
        if (!isAdded()) {
            return;
        }
        hideLoading();
        if (result != null) {
            // The first page replaces everything and closes the pull-to-refresh spinner.
            if (pageIndex == 1) {
                reflashResources.clear();
                pullRefreshList.onRefreshComplete();
            }
            // Incremented before the checks below, so pageIndex 2 here means the page just handled
            // was the first.
            pageIndex++;
            // An empty page ends paging; the next refreshData call only shows the no-more-data
            // toast.
            if (result.getAllData().size() > 0) {
                hasMoreData = true;
            } else {
                hasMoreData = false;
            }
            // Must run before addAll: it may remove the last stored group and put a merged copy at
            // the head of the new data, so the addAll re-adds it once.
            mergeReflashList(result.getAllData());
            reflashResources.addAll(result.getAllData());
            // Ad entries are requested once per refresh, after the first page arrives, and only
            // when the first group has items. Two ad ids are loaded and each result overwrites
            // adDetail, so the later reply is the one inserted.
            if (pageIndex == 2 && reflashResources.size() > 0) {
                if (reflashResources.get(0) != null && reflashResources.get(0).getDataItems() != null) {
                    if (recommendAdId > 0) {
                        loadAdDetail(recommendAdId);
                        loadAdDetail(178);
                    }
                }
            }
            skinAdapter.setGroups(reflashResources);
            // Called here as well as from the ad callback, because either the ad or the page can
            // arrive first.
            insertAdDetail();
            skinAdapter.notifyDataSetChanged();
            // Needed after every page because group clicks are consumed and new groups start
            // collapsed.
            expandAllGroups();
            expandableList.onLoadMoreComplete();
            expandableList.hideFooterView();
        } else {
            hasMoreData = false;
            expandableList.onLoadMoreComplete();
            expandableList.hideFooterView();
        }
    }

    /**
     * Uses the items of the first group at call time; isAdded is checked again in the callback
     * because the reply can come after the fragment is detached.
     */
    private void loadAdDetail(int adCode) {
        AdLoader adLoader = new AdLoader(1);
        adLoader.insertResourceAd(this,adCode, skinAdapter, reflashResources.get(0).getDataItems(), new AdLoader.AdCallback() {
            @Override
            public void onAdLoaded(Object object) {
                if (!isAdded()) {
                    return;
                }
                adDetail = (ResourceAdDetailEntity) object;
                insertAdDetail();
            }
        });
    }

    /**
     * Places the ad at its own position in the first group, once. For example, with position 3 and
     * a first group of 10 items, it goes in at index 3 and the later items shift down.
     */
    private void insertAdDetail() {
        if (adDetail != null && reflashResources.size() > 0) {
            // The contains check keeps a second call from inserting the same entry twice.
            if (!reflashResources.get(0).getDataItems().contains(adDetail)) {
                if (reflashResources.get(0).getDataItems().size() > adDetail.position) {
                    reflashResources.get(0).getDataItems().add(adDetail.position, adDetail);
                    skinAdapter.notifyDataSetChanged();
                } else if (reflashResources.size() > 1) {
                    // add at the end of first group
                    reflashResources.get(0).getDataItems().add(adDetail);
                    skinAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onFailure(int errorCode, String msg) {
        if (!isAdded()) {
            return;
        }
        hideLoading();
        // Any failure stops paging until a pull-to-refresh or the retry button resets hasMoreData.
        hasMoreData = false;
        expandableList.onLoadMoreComplete();
        expandableList.hideFooterView();
        pullRefreshList.onRefreshComplete();
    }

    // -------------------下拉刷新-----------------------

    @Override
    public void onLoadMore() {
        refreshData();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts at page 1 and drops the old ad entry so it is fetched again
        // with the new first page.
        pageIndex = 1;
        adDetail = null;
        hasMoreData = true;
        refreshData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The whole body sits in one try, so a failure at any step skips the steps after it.
        try {
            topPager.startAutoScroll();
            // Rebuilds the id-to-title map of locally stored resources of base type 2; the query
            // used depends on which game install type is active.
            downloadTitles.clear();
            List<McResources> list = null;
            if (GameInstallUtil.getInstallGameType() != InstallGameTypeEnums.ChinaGame.getCode())
                list = resourceDao.findByBaseType(2);
            else
                list = resourceDao.findByBaseTypeFromWhere(2);
            if (list != null) {
                for (McResources r : list) {
                    downloadTitles.put(r.getId(), r.getTitle());
                }
            }
            // Registered only when absent, so repeated resumes do not register twice; onPause
            // removes it.
            if (downloadReceiver == null) {
                downloadReceiver = new ResourceDownloadBrocast(downloadHandler);
                activity.registerReceiver(downloadReceiver, new IntentFilter("PROGRESS_DOWNLOAD_SKIN"));
            }
            this.skinAdapter.setDownloadTitles(downloadTitles);
            skinDataManager.loadSettings();
            if (null != skinAdapter)
                skinAdapter.notifyDataSetChanged();
            if (null != recommendAdapter) {
                recommendAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared with the list adapter and each recommendation row so they can request a redraw of
     * both lists.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (null != skinAdapter)
                skinAdapter.notifyDataSetChanged();
            if (null != recommendAdapter) {
                recommendAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * 列表合并处理
     */
    public List<MapReflashResource> mergeReflashList(List<MapReflashResource> newlistData) {
        try {
            if (null != reflashResources && reflashResources.size() > 0) {
                String mminTime = reflashResources.get(reflashResources.size() - 1).getTimestamp();

                if (mminTime.equals(newlistData.get(0).getTimestamp())) {
                    List<ResourceDetailEntity> oldItemList = reflashResources.get(reflashResources.size() - 1)
                            .getDataItems();
                    oldItemList.addAll(newlistData.get(0).getDataItems());

                    newlistData.remove(0);
                    reflashResources.remove(reflashResources.size() - 1);

                    MapReflashResource mapResource = new MapReflashResource();
                    mapResource.setTimestamp(mminTime);
                    mapResource.setDataItems(oldItemList);
                    newlistData.add(0, mapResource);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return newlistData;
    }

    /**
     * Expands every group the adapter reports.
     */
    public void expandAllGroups() {
        for (int i = 0; i < skinAdapter.getGroupCount(); i++) {
            expandableList.expandGroup(i);
        }
    }

    /**
     * 刷新界面数据
     */
    @Override
    public void onRefreshUi(MyWalletBuyController walletBuyController) {
        // Both adapters are redrawn so item states change after a wallet purchase.
        if (null != skinAdapter) {
            skinAdapter.notifyDataSetChanged();
        }
        if (null != recommendAdapter) {
            recommendAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Sends how many pages were loaded, pageIndex minus one; after two pages pageIndex is
            // 3 and "2" is sent. Only the two matching escaped titles report.
            if (null != mTabTitle && null != getActivity()) {
                if (mTabTitle.equals("\u7cbe\u54c1")) {
                    StatisticsUtil.onEvent(getActivity(), "res_skin_end_page", "res_skin_boutique", (pageIndex - 1) + "");
                } else if (mTabTitle.equals("\u63a8\u8350")) {
                    StatisticsUtil.onEvent(getActivity(), "res_skin_end_page", "res_skin_recommend", (pageIndex - 1) + "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the text-ad grid in the shared banner view; skipped when the id is zero or less.
     */
    public void loadBottomAd() {
        if (bottomAdId <= 0) {
            return;
        }
        ServiceRegistry.getAdApi().loadAd(bottomAdId, new ApiCallback<AdResult>() {

            @Override
            public boolean isCancelled() {
                return !isAdded();
            }

            @Override
            public void onSuccess(ApiResponse<AdResult> response) {
                if (!isAdded()) {
                    return;
                }
                if (response != null && response.getResult() != null && response.getResult().getData() != null) {
                    if (bottomGridAdapter != null && response.getResult().getData().size() > 0) {
                        // bannerView is shared with loadBannerAd, so whichever reply comes first
                        // attaches it; the count check keeps it from being added twice.
                        if (bannerContainer.getChildCount() == 0) {
                            bannerContainer.addView(bannerView);
                        }
                        bannerView.setVisibility(View.VISIBLE);
                        bottomGrid.setVisibility(View.VISIBLE);
                        bottomGridAdapter.setAds(response.getResult().getData());
                        // One column per ad lays all ads out in a single row.
                        bottomGrid.setNumColumns(bottomGridAdapter.getCount());
                        bottomGridAdapter.notifyDataSetChanged();
                    } else {
                        // Hides only the grid; the banner part of the shared view is left as it
                        // is.
                        bottomGrid.setVisibility(View.GONE);
                    }
                } else {
                    bottomGrid.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (!isAdded()) {
                    return;
                }
                bottomGrid.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Fills the auto-scrolling banner pager; skipped when the id is zero or less.
     */
    public void loadBannerAd() {

        if (bannerAdId <= 0) {
            return;
        }
        ServiceRegistry.getAdApi().loadAd(bannerAdId, new ApiCallback<AdResult>() {

            @Override
            public boolean isCancelled() {
                return !isAdded();
            }

            @Override
            public void onSuccess(ApiResponse<AdResult> response) {
                if (!isAdded()) {
                    return;
                }
                if (response != null && response.getResult() != null && response.getResult().getData() != null) {
                    // setAds ignores an empty list, so an empty reply keeps any earlier pages.
                    topPagerAdapter.setAds(response.getResult().getData());
                    if (topPager != null && response.getResult().getData() != null
                            && response.getResult().getData().size() > 0) {
                        // Page 0 holds a copy of the last ad, so item 1 is the first real ad when
                        // there is more than one.
                        if (response.getResult().getData().size() > 1) {
                            topPager.setCurrentItem(1);
                        }
                        if (bannerContainer.getChildCount() == 0) {
                            bannerContainer.addView(bannerView);
                        }
                        bannerView.setVisibility(View.VISIBLE);
                        bannerView.findViewById(R.id.bannar_layout).setVisibility(View.VISIBLE);
                        showDots(response.getResult().getData());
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
            public void onFailure(int errorCode, String msg) {
                if (!isAdded()) {
                    return;
                }
                bannerView.setVisibility(View.GONE);
                bannerView.findViewById(R.id.bannar_layout).setVisibility(View.GONE);
            }
        });

    }

    //顶部导航广告
    private View initTopBanner() {
        // The banner height is one sixth of the screen height; a 1920-pixel-tall screen gives 320
        // pixels.
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int heightPixels = metrics.heightPixels;
        int height = heightPixels / 6;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                height);
        bannerView = LayoutInflater.from(activity).inflate(
                R.layout.community_top_banner_item_layout, null);
        bannerView.setVisibility(View.GONE);
        topPager = (AutoScrollViewPager) bannerView.findViewById(R.id.top_flipper);
        dotLayout = (LinearLayout) bannerView.findViewById(R.id.ad_dot);
        bottomGrid = (GridView) bannerView.findViewById(R.id.bottom_flipper);
        // On SDK level 10 or lower the grid gets a fixed background color and a 30 dp height.
        if (Build.VERSION.SDK_INT <= 10) {
            bottomGrid.setBackgroundColor(Color.parseColor("#fffbe9"));
            if (bottomGrid.getLayoutParams() != null) {
                bottomGrid.getLayoutParams().height = DisplayUtil.dip2px(activity, 30);
            }
        }
        bottomGridAdapter = new BottomAdAdapter(activity);
        bottomGrid.setAdapter(bottomGridAdapter);
        bottomGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Empty slots and ads without a target URL are ignored; otherwise the click is
                // recorded and its URL handed to McLauncherUtil.
                AdInfo info = (AdInfo) bottomGridAdapter.getItem(position);
                if (info == null || StringUtil.isEmpty(info.getOrgUrl())) {
                    return;
                }
                StatisticsUtil.onEvent(activity, "map_hot_list_ad_txt_link/"
                        + info.getName(), "map_hot_list_ad_txt_link");
                GameUtils.sendResourceStat(activity, 2, info.getId(), 300, 1);
                McLauncherUtil.handleUrlScheme((Context) activity, info.getOrgUrl());
            }
        });
        // AdIndexListener gets the zero-based ad index of each selected page so the dots can
        // follow it.
        topPagerAdapter = new TopAdPagerAdapter(activity, tabType, topPager, new AdIndexListener());
        topPager.setLayoutParams(layoutParams);
        topPager.setAdapter(topPagerAdapter);

        topPager.setInterval(4000L);
        // 支持循环播放
        topPager.setCycle(true);
        topPager.setBorderAnimation(true);
        // 触碰时停止滚动
        topPager.setStopScrollWhenTouch(true);
        // Cycling, border animation and stop-on-touch are set on the pager itself, which wraps
        // through the copy pages built by TopAdPagerAdapter.
        topPager.setSlideBorderMode(1);
        return bannerView;
    }

    //导航停留时切换白点颜色
    private void updateDotIndicator(int position) {
        // Resets every dot to gray and marks the one at position; a position with no dot throws
        // inside the try and is logged.
        try {
            if (dotLayout != null) {
                int childCount = dotLayout.getChildCount();
                if (childCount > 0) {
                    for (int i = 0; i < childCount; i++) {
                        ImageView child = (ImageView) dotLayout.getChildAt(i);
                        child.setImageResource(R.drawable.dot_gray);
                    }
                    ImageView child = (ImageView) dotLayout.getChildAt(position);
                    child.setImageResource(R.drawable.dot_orange);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //导航广告 白点
    private void showDots(List<AdInfo> ads) {
        // Dots are rebuilt for each banner load, one per ad, and only when there are at least two
        // ads; the first starts highlighted.
        if (dotLayout != null && ads != null && ads.size() > 0) {
            dotLayout.removeAllViews();
            if (ads.size() > 1) {
                for (int i = 0; i < ads.size(); i++) {
                    ImageView imageView = new ImageView(activity);
                    if (i == 0) {
                        imageView.setImageResource(R.drawable.dot_orange);
                    } else {
                        imageView.setImageResource(R.drawable.dot_gray);
                    }

                    // 4 dp of horizontal padding on each side separates the dots.
                    imageView.setPadding(ContributeHelper.dpToPx(activity, 4f), 0, ContributeHelper.dpToPx(activity, 4f), 0);
                    dotLayout.addView(imageView);
                }
            }
        }
    }

    /**
     * Receives the zero-based index from TopAdPagerAdapter.onPageSelected and updates the dot
     * indicator with it.
     */
    class AdIndexListener implements ArgsCallback {

        @Override
        public void handle(Object... args) {
            if (args != null) {
                // The first argument is read through its string form; a value that is not a whole
                // number throws NumberFormatException here.
                Integer index = Integer.valueOf(args[0].toString());
                if (index != null) {
                    updateDotIndicator(index);
                }
            }
        }

    }

    /**
     * Feeds the bottom text-ad grid; its list is replaced by setAds and stays null, giving zero
     * items, until the first ad reply.
     */
    class BottomAdAdapter extends BaseAdapter {

        private Activity activity;
        private List<AdInfo> ads;

        public BottomAdAdapter(Activity activity) {
            this.activity = activity;
        }

        public void setAds(List<AdInfo> ads) {
            this.ads = ads;
        }

        @Override
        public int getCount() {
            return ads == null ? 0 : ads.size();
        }

        @Override
        public Object getItem(int position) {
            return ads == null ? null : ads.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Standard holder pattern: views are looked up once per inflated row and reused
            // through the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_community_top_grid_view, null);
                holder = new ViewHolder();
                holder.tagImage = (ImageView) convertView.findViewById(R.id.tag_image);
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                AdInfo info = (AdInfo) getItem(position);

                if (null != info) {
                    ImageLoader.displayImage(activity, info.getImgUrl(), holder.tagImage);
                    holder.titleView.setText(info.getName());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        class ViewHolder {
            ImageView tagImage;
            TextView titleView;
        }

    }

    /**
     * Builds one ImageView per ad with an extra copy of the last ad in front and of the first ad
     * behind, so the pager can wrap around without a visible jump. With ads A, B, C the pages are
     * C, A, B, C, A. It registers itself as the pager's page listener and turns page positions
     * back into zero-based ad indexes.
     */
    class TopAdPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
        private Activity activity;
        private LinkedList<View> pageViews;
        private ViewPager pager;
        private ArgsCallback pageListener;
        private String tabKey;
        private List<AdInfo> ads = new ArrayList<AdInfo>();

        public TopAdPagerAdapter(Activity activity, String tabKey, ViewPager pager, ArgsCallback callback) {
            this.pageViews = new LinkedList<View>();
            this.activity = activity;
            this.pager = pager;
            this.pageListener = callback;
            this.tabKey = tabKey;
            pager.setOnPageChangeListener(this);
        }

        /**
         * An empty or null list is ignored, keeping the current pages.
         */
        public void setAds(List<AdInfo> ads) {

            if (ads != null && ads.size() > 0) {
                this.ads.clear();
                this.ads.addAll(ads);
                rebuildPages();
            }
        }

        /**
         * Must keep the two extra copy pages; onPageSelected and getAdAt both rely on real ads
         * sitting at pages 1 through ads.size().
         */
        private void rebuildPages() {
            if (ads.size() > 0) {
                pageViews.clear();
                //首尾各多加一页，用于循环滚动
                addPageView(ads.get(ads.size() - 1));
                for (AdInfo ad : ads) {
                    addPageView(ad);
                }
                addPageView(ads.get(0));
            }
            this.notifyDataSetChanged();
        }

        //按页码查询广告
        public AdInfo getAdAt(int position) {
            try {
                if (position == 0) {
                    return ads.get(position);
                } else {
                    return ads.get(position - 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        public void addPageView(AdInfo ad) {
            String url = ad.getImgUrl();
            int id = ad.getId();
            ImageView v = new ImageView(activity);

            v.setScaleType(ImageView.ScaleType.FIT_XY);
            // The view id is set to the ad's id.
            v.setId(id);
            ImageLoader.displayImage(activity, url, v);
            pageViews.add(v);
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself, so the key and the view are the same
            // object.
            return arg0.equals(arg1);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Page views are built once in rebuildPages and reused here, with a new click listener
            // bound to this position each time.
            View v = pageViews.get(position);
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AdInfo ad = getAdAt(position);
                    if (ad == null || StringUtil.isEmpty(ad.getOrgUrl())) {
                        return;
                    }
                    StatisticsUtil.onEvent(TopAdPagerAdapter.this.activity, "map_hot_list_ad_image_link/"
                            + ad.getName(), "map_hot_list_ad_image_link");
                    GameUtils.sendResourceStat(TopAdPagerAdapter.this.activity, 2, ad.getId(), 300, 1);
                    McLauncherUtil.handleUrlScheme((Context) TopAdPagerAdapter.this.activity, ad.getOrgUrl());

                }
            });
            ViewPager viewPager = (ViewPager) container;
            viewPager.addView(v, 0);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ViewPager viewPager = (ViewPager) container;
            viewPager.removeView((ImageView) object);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * Jumps from a copy page to the real page it copies without animation. With 3 ads, page 0
         * goes to page 3 and page 4 goes to page 1. The listener then gets the zero-based index,
         * for example 0 for page 1.
         */
        @Override
        public void onPageSelected(int position) {
            int currentIndex = position;
            if (pageViews.size() > 1) {
                if (position < 1) {
                    currentIndex = ads.size();
                    pager.setCurrentItem(currentIndex, false);
                } else if (position > ads.size()) {
                    currentIndex = 1;
                    pager.setCurrentItem(currentIndex, false);
                }
            }
            if (pageListener != null && currentIndex >= 1) {
                pageListener.handle(currentIndex - 1);
            }
        }
    }

    /**
     * Shows resourceItems, filled by loadRecommendSkins, in the recommendation header list.
     */
    class RecommendAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return resourceItems == null ? 0 : resourceItems.size();
        }

        @Override
        public Object getItem(int position) {
            return getEntity(position);
        }

        public ResourceDetailEntity getEntity(int position) {
            return resourceItems == null ? null : resourceItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SkinItemHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.skin_download_recommend_item, null);
                holder = new SkinItemHolder();
                holder.checkIcon = (ImageView) convertView.findViewById(R.id.check_icon);
                holder.bindViews(convertView);
                convertView.setTag(holder);
            } else {
                holder = (SkinItemHolder) convertView.getTag();
            }
            ResourceDetailEntity entity = getEntity(position);
            // Skin items get a 70 by 70 dp icon; any other base type gets 110 by 65 dp.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.icon.getLayoutParams();
            if (entity.getBaseTypeId().intValue() == McResourceBaseTypeEnums.Skin.getCode()) {
                params.width = DensityUtil.dip2px(getActivity(), 70.0F);
                params.height = DensityUtil.dip2px(getActivity(), 70.0F);
            } else {
                params.width = DensityUtil.dip2px(getActivity(), 110.0F);
                params.height = DensityUtil.dip2px(getActivity(), 65.0F);
            }

            try {
                // Binding errors are logged so that one bad item does not stop the list from
                // drawing.
                holder.bindWithPosition(activity, SkinGroupListFragment.this, false, entity, skinDataManager, refreshHandler, downloadTitles, null, false, position, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

    }

    /**
     * Backs RecommendAdapter; it is cleared and refilled in place, never replaced.
     */
    private List<ResourceDetailEntity> resourceItems = new ArrayList<ResourceDetailEntity>();

    /**
     * Told about every touch on the list; set by the constructor or setArgs.
     */
    TouchCallback callback = null;
    /**
     * Receives messages from the download receiver: arg1 of 1 means a finished download, -1 a
     * failed one, and both adapters are redrawn afterwards.
     */
    Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.arg1) {
                case 1:
                    // Only the visible tab handles a finished download, so several tabs do not
                    // each act on the same broadcast.
                    if (userVisible) {
                        Long rsId = null;
                        String rsVersion = null;
                        String remark = null;
                        String msgStr = msg.obj != null ? msg.obj.toString() : "";
                        // The message text is split on semicolons into id, title and version. For
                        // example "42;Red;1.0" gives id 42, title "Red" and version "1.0". With
                        // fewer parts, the missing fields stay null and the steps that need them
                        // are skipped.
                        String[] parts = msgStr.split(";");
                        if (parts != null && parts.length > 0) {
                            // The null default leaves rsId null when the first part gives no id,
                            // which skips both updates below.
                            rsId = StringUtil.parseLongOrDefault(parts[0], (Long) null);
                        }
                        if (parts != null && parts.length > 1) {
                            remark = parts[1];
                        }
                        if (parts != null && parts.length > 2) {
                            rsVersion = parts[2];
                        }
                        if (rsId != null && rsVersion != null) {
                            // Selects the downloaded skin for the given version, but only when the
                            // message carried both an id and a version.
                            skinDataManager.selectSkinForVersion(rsId.longValue(), rsVersion);
                        }
                        if (rsId != null && remark != null) {
                            downloadTitles.put(rsId, remark);
                        }
                        // The map is handed to the adapter again so the new title shows.
                        skinAdapter.setDownloadTitles(downloadTitles);
                        ToastUtil.showToast(activity.getApplicationContext(), R.string.toast_download_success);
                    }
                    break;
                case -1:
                    ToastUtil.showToast(activity.getApplicationContext(), R.string.toast_download_faild);
                    break;
            }
            if (null != skinAdapter)
                skinAdapter.notifyDataSetChanged();
            if (null != recommendAdapter) {
                recommendAdapter.notifyDataSetChanged();
            }
        }
    };
}
