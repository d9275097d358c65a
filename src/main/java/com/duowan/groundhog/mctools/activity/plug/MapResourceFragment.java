/*
 * Shows a paged, pull-to-refresh expandable list of script resources, grouped by timestamp, with
 * optional headers for a banner pager, a text-ad grid, a recommended list and a version/type
 * filter. refreshList is the single entry point: it checks hasMore and the network, asks
 * requestMapResources for the current page, and on page 1 also reloads the banner, grid and
 * recommended headers. Page results come back to onSuccess2, since the fragment is its own request
 * callback; it advances pageNumber, merges a group split across pages, appends it and places one
 * inline ad in the first group. onRefresh, the retry button and the filter dialog all reset the
 * shared paging state (pageNumber, hasMore and, except for the retry button, insertedAd) before
 * loading. A download broadcast receiver is registered in onResume and dropped in onPause and
 * onDestroy, and it forwards results to downloadHandler.
 */
package com.duowan.groundhog.mctools.activity.plug;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.AdItemHolder;
import com.duowan.groundhog.mctools.activity.base.AdViewHolder;
import com.duowan.groundhog.mctools.activity.brocast.ResourceDownloadBrocast;
import com.duowan.groundhog.mctools.activity.callback.TouchCallback;
import com.duowan.groundhog.mctools.activity.item.VersionItem;
import com.duowan.groundhog.mctools.activity.mycontribute.ContributeHelper;
import com.duowan.groundhog.mctools.activity.resource.ResourceTabListener;
import com.duowan.groundhog.mctools.activity.wallet.MyWalletBuyController;
import com.duowan.groundhog.mctools.activity.wallet.MyWalletBuyableFragment;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.task.AdLoader;
import com.selbezo.app.util.AdViewBuilder;
import com.selbezo.app.util.DensityUtil;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.widget.AutoScrollViewPager;
import com.selbezo.app.widget.GrapeListview;
import com.selbezo.app.widget.VersionChooseDialog;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshBase;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshExpandableListView;
import com.selbezo.core.callback.ApiCallback;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.core.prefs.AppPreferences;
import com.selbezo.core.prefs.GameInstallUtil;
import com.selbezo.model.entity.AdInfo;
import com.selbezo.model.entity.MapReflashResource;
import com.selbezo.model.entity.MapReflashResourceRespones;
import com.selbezo.model.entity.McResourceClassifyEntity;
import com.selbezo.model.entity.ResourceAdDetailEntity;
import com.selbezo.model.entity.ResourceDetailEntity;
import com.selbezo.model.entity.VersionItemsEntity;
import com.selbezo.model.enums.InstallGameTypeEnums;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.model.result.AdResult;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.persistence.McResourcesDao;
import com.selbezo.core.prefs.ToolUtils;
import com.selbezo.util.ArgsCallback;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Resource tab fragment that also serves as the callback for its own page requests
 * (ValueCallback2) and for pull-down and load-more events, so all list traffic runs through the
 * overridden methods below.
 */
public class MapResourceFragment extends MyWalletBuyableFragment implements ResourceTabListener, VersionChooseDialog.VersionSelectListener,
        PullToRefreshBase.OnRefreshListener, PullToRefreshBase.OnRefreshListener2, ValueCallback2<MapReflashResourceRespones> {
    /**
     * Used when the system recreates the fragment; tabTitle is then restored from the saved bundle
     * in onActivityCreated, and applyTabConfig runs again there.
     */
    public MapResourceFragment() {
    }

    /**
     * applyTabConfig runs here so that the ad positions and flags already match the tab before any
     * view is created.
     */
    public MapResourceFragment(String tabTitle, TouchCallback touchCallback) {
        this.tabTitle = tabTitle;
        this.callback = touchCallback;
        applyTabConfig();
    }

    /**
     * Expects params[0] to be a TouchCallback. A null array throws, but an empty array or a wrong
     * type is only printed and leaves callback as it was.
     */
    @Override
    public void setArgs(Object... params) {
        if (params == null) {
            throw new RuntimeException("Invalid arguments!");
        }
        try {
            callback = (TouchCallback) params[0];
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Overrides the field defaults (91, 34, 37, both flags false) for two tab titles; any other
     * title keeps them. For "推荐", recommendAdPosition 0 stops the inline ads in onSuccess2 while
     * the banner and grid still load; for "拓展包", every position is 0, so loadBannerAds and
     * loadGridAds return at once. Both titles set skipAds, which only stops loadRecommendAds, and
     * hideHeader, which only stops initVersionHeader.
     */
    private void applyTabConfig() {
        if (tabTitle != null && tabTitle.equals("推荐")) {
            recommendAdPosition = 0;
            bannerAdPosition = 124;
            gridAdPosition = 127;
            skipAds = true;
            hideHeader=true;
        } else if (tabTitle != null && tabTitle.equals("拓展包")) {
            recommendAdPosition = 0;
            bannerAdPosition = 0;
            gridAdPosition = 0;
            skipAds = true;
            hideHeader=true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Only the title is saved, so a recreated fragment gets its callback back only through
        // setArgs.
        bundle.putString("mTabTitle", tabTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for initVersionHeader, which inflates the filter header later in onActivityCreated.
        this.inflater = inflater;
        return inflater.inflate(R.layout.resources_group_list_fragment, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The no-arg constructor leaves the field defaults in place, so the title must be restored
        // and the config applied again before any header or ad load reads the flags.
        if (savedInstanceState != null) {
            tabTitle = savedInstanceState.getString("mTabTitle");
            applyTabConfig();
        }
        activity = getActivity();
        refreshList = (PullToRefreshExpandableListView) getView().findViewById(R.id.item_list);
        expandableListView = refreshList.getrefreshableView();
        connectDescView = (TextView) getView().findViewById(R.id.connnet_desc);
        connectLayout = (LinearLayout) getView().findViewById(R.id.connect);

        listAdapter = new MapResourceListAdapter();
        // Returning true consumes every group click, so tapping a date header never collapses it;
        // expandAllGroups keeps all groups open after each load.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                return true;
            }
        });

        // Returning false lets the list still handle the touch for scrolling and pulling; the
        // callback is only told that a touch happened.
        refreshList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (callback != null) {
                    callback.onTouched();
                }
                return false;
            }
        });

        // Pull-down goes to onRefresh (page 1), and reaching the end goes to onLoadMore (next
        // page).
        refreshList.setOnRefreshListener(this);
        expandableListView.setOnLoadMoreListener(this);
        getView().findViewById(R.id.btn_conect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets paging so that a request after an offline screen or a failure starts from
                // the first page again.
                pageNumber = 1;
                hasMore = true;
                refreshList();
            }
        });

        // Passed to every ResourcePluginItem that the two adapters set up.
        dataStore = new McResourcesDao(activity);
        // The banner view is built hidden and is not attached here; loadBannerAds or loadGridAds
        // adds it to topAdContainer once ads arrive.
        initBannerView();

        topAdContainer = new RelativeLayout(activity);
        expandableListView.addHeaderView(topAdContainer);

        recommendContainer = new RelativeLayout(activity);
        expandableListView.addHeaderView(recommendContainer);

        adContainer = new RelativeLayout(activity);
        expandableListView.addHeaderView(adContainer);

        // Without this header, versionHeaderView stays null, which is why refreshList null-checks
        // it.
        if (!hideHeader) {
            initVersionHeader();
        }
        expandableListView.setAdapter(listAdapter);
        PluginManager.getInstance().init(activity);
    }

    @Override
    public boolean loadData(boolean doNothing) {
        if (!doNothing) {
            showLoading();
            refreshList();
        }
        return true;
    }

    /**
     * Both buttons open the same dialog class: type 1 with the version list and type 7 with the
     * classify list. onVersionSelected uses the type to decide which filter to change.
     */
    private void initVersionHeader() {
        versionHeaderView = inflater.inflate(R.layout.inflate_res_header_view, null);
        expandableListView.addHeaderView(versionHeaderView);
        versionHeaderView.findViewById(R.id.rank_layout).setVisibility(View.GONE);
        checkVersionButton = (Button) versionHeaderView.findViewById(R.id.check_version);
        checkVersionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field list is passed, so showVersionDialog's rebuild of it also changes what
                // this dialog shows.
                showVersionDialog(versionItems, 1);
            }
        });
        versionHeaderView.findViewById(R.id.type_layout).setVisibility(View.VISIBLE);
        typeRankButton = (Button) versionHeaderView.findViewById(R.id.type_rank);
        typeRankButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showVersionDialog(classifyItems, 7);
            }
        });
        // Built now from PluginManagerActivity's static lists; if those were empty at this point,
        // showVersionDialog rebuilds the lists later.
        buildVersionItems();
        buildClassifyItems();
    }

    /**
     * Builds the hidden banner view: an auto-scrolling pager one sixth of the screen tall (1920 px
     * screen → 320 px), a dot row, and a grid of text ads below it.
     */
    private View initBannerView() {
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        height /= 6;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);

        bannerView = LayoutInflater.from(activity).inflate(R.layout.community_top_banner_item_layout, null);
        bannerView.setVisibility(View.GONE);
        topFlipper = (AutoScrollViewPager) bannerView.findViewById(R.id.top_flipper);
        adDotLayout = (LinearLayout) bannerView.findViewById(R.id.ad_dot);

        bottomGrid = (GridView) bannerView.findViewById(R.id.bottom_flipper);
        // On API level 10 and lower, the grid gets a fixed background colour and a 30 dp height.
        if (Build.VERSION.SDK_INT <= 10) {
            bottomGrid.setBackgroundColor(Color.parseColor("#fffbe9"));
            if (bottomGrid.getLayoutParams() != null) {
                bottomGrid.getLayoutParams().height = DisplayUtil.dip2px(activity, 30);
            }
        }
        gridAdapter = new AdGridAdapter(activity);
        bottomGrid.setAdapter(gridAdapter);

        // Only ads with a non-empty orgUrl react to a tap: a stats event and a resource stat are
        // reported first, then the URL scheme is handed to McLauncherUtil.
        bottomGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AdInfo info = (AdInfo) gridAdapter.getItem(position);
                if (info != null && !StringUtil.isEmpty(info.getOrgUrl())) {
                    StatisticsUtil.onEvent(activity, "plugin_hot_list_ad_txt_link/" + info.getName(),
                            "plugin_hot_list_ad_txt_link");
                    GameUtils.reportResourceStat(activity, 2, info.getId(), 300, 1, null);
                    McLauncherUtil.handleUrlScheme((Context) activity, info.getOrgUrl());
                }

            }
        });

        // The pager adapter registers itself as the page-change listener and reports the selected
        // real page to AdPageClickCallback, which moves the highlighted dot.
        bannerAdapter = new AdPagerAdapter(activity, adKey, topFlipper, new AdPageClickCallback());

        topFlipper.setLayoutParams(layoutParams);
        topFlipper.setAdapter(bannerAdapter);
        // Pages advance every 4000 ms, wrap around, and stop while the user touches the pager.
        topFlipper.setInterval(4000L);
        topFlipper.setCycle(true);
        topFlipper.setBorderAnimation(true);
        topFlipper.setStopScrollWhenTouch(true);
        topFlipper.setSlideBorderMode(1);
        return bannerView;
    }

    /**
     * Each call creates a new RecommendAdapter and stores it in the field, so later
     * notifyDataSetChanged calls reach only the most recently attached list.
     */
    private View createRecommendView() {
        final View itemview = LayoutInflater.from(activity).inflate(R.layout.map_resource_recommend_layout, null);
        final GrapeListview grid = (GrapeListview) itemview.findViewById(R.id.item_list);
        recommendAdapter = new RecommendAdapter();
        grid.setAdapter(recommendAdapter);

        return itemview;
    }

    /**
     * Fetches recommended script resources (page 1) and shows them in recommendContainer. When
     * skipAds is set, no request is made and the container stays empty.
     */
    public void loadRecommendAds() {
        if (skipAds) return;

        ServiceRegistry.getStatsReporter().getRecommendedResources(McResourceBaseTypeEnums.Script.getCode(), 1, new ValueCallback2<MapReflashResource>() {
            @Override
            public boolean isCancelled() {
                // Once the fragment is detached, the request is treated as cancelled.
                return !isAdded();
            }

            @Override
            public void onSuccess2(MapReflashResource o) {
                if (!isAdded()) return;
                // An empty or null result leaves any earlier recommended list on screen untouched.
                if (o != null && o.getDataItems() != null && o.getDataItems().size() > 0) {
                    // refreshList calls this on every page-1 load, so the old recommended view is
                    // removed first to keep views from stacking.
                    if (recommendContainer.getChildCount() > 0) {
                        recommendContainer.removeAllViews();
                    }
                    recommendContainer.addView(createRecommendView());

                    // The view from createHeaderView is added only once, and only while isManaging
                    // returns true.
                    if (adContainer.getChildCount() == 0 && isManaging()) {
                        adContainer.addView(createHeaderView(), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                    }
                    // The recommended items are replaced rather than appended; the adapter reads
                    // recommendItems directly.
                    recommendItems.clear();
                    recommendItems.addAll(o.getDataItems());
                    recommendAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });

    }

    /**
     * Paints every dot grey, then the dot at position orange. An index past the last dot throws,
     * and the exception is caught and printed; with one ad there are no dots, so the childCount
     * check skips the loop.
     */
    private void selectBannerDot(int position) {
        try {
            if (adDotLayout != null) {
                int childCount = adDotLayout.getChildCount();
                if (childCount > 0) {
                    for (int i = 0; i < childCount; i++) {
                        ((ImageView) adDotLayout.getChildAt(i)).setImageResource(R.drawable.dot_gray);
                    }
                    ((ImageView) adDotLayout.getChildAt(position)).setImageResource(R.drawable.dot_orange);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the dot row for a new ad list. With exactly one ad the row is cleared and left
     * empty; with more, the first dot starts orange to match the pager's first real page, and each
     * dot gets 4 dp of horizontal padding.
     */
    private void showBannerDots(List<AdInfo> ads) {
        if (adDotLayout != null && ads != null && ads.size() > 0) {
            adDotLayout.removeAllViews();
            if (ads.size() > 1) {
                for (int i = 0; i < ads.size(); i++) {
                    ImageView v = new ImageView(activity);
                    if (i == 0) {
                        v.setImageResource(R.drawable.dot_orange);
                    } else {
                        v.setImageResource(R.drawable.dot_gray);
                    }
                    v.setPadding(ContributeHelper.dpToPx(activity, 4.0F), 0, ContributeHelper.dpToPx(activity, 4.0F), 0);
                    adDotLayout.addView(v);
                }
            }
        }
    }

    /**
     * Loads the text-ad grid under the banner; a position of 0 or less turns it off.
     */
    public void loadGridAds() {
        if (gridAdPosition <= 0) return;

        ServiceRegistry.getAdApi().loadAd(gridAdPosition, new ApiCallback<AdResult>() {
            @Override
            public boolean isCancelled() {
                return !isAdded();
            }

            @Override
            public void onSuccess(ApiResponse<AdResult> response) {
                if (!isAdded()) return;
                if ((response != null && response.getResult() != null && response.getResult().getData() != null)) {
                    // The column count equals the number of ads, so they sit in one row; 3 ads
                    // give 3 columns.
                    if (gridAdapter != null && response.getResult().getData().size() > 0) {
                        // The banner view may already have been attached by loadBannerAds; the
                        // child-count check keeps it from being added twice.
                        if (topAdContainer.getChildCount() == 0) {
                            topAdContainer.addView(bannerView);
                        }
                        bannerView.setVisibility(View.VISIBLE);
                        bottomGrid.setVisibility(View.VISIBLE);
                        gridAdapter.setAds(response.getResult().getData());
                        bottomGrid.setNumColumns(gridAdapter.getCount());
                        gridAdapter.notifyDataSetChanged();
                    } else {
                        // Only the grid is hidden here, while bannerView keeps whatever visibility
                        // the banner load gave it.
                        bottomGrid.setVisibility(View.GONE);
                    }
                } else {
                    bottomGrid.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                bottomGrid.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Loads the image banner; a position of 0 or less turns it off. The grid lives inside
     * bannerView, so a banner failure that hides bannerView hides the grid too, and the grid and
     * banner responses each set bannerView's visibility, so whichever arrives last wins.
     */
    public void loadBannerAds() {
        if (bannerAdPosition <= 0) return;

        ServiceRegistry.getAdApi().loadAd(bannerAdPosition, new ApiCallback<AdResult>() {
            @Override
            public boolean isCancelled() {
                return !isAdded();
            }

            @Override
            public void onSuccess(ApiResponse<AdResult> response) {
                if (!isAdded()) return;
                if ((response != null && response.getResult() != null && response.getResult().getData() != null)) {
                    // setAds ignores an empty list, so an empty response keeps the pages from the
                    // previous load.
                    bannerAdapter.setAds(response.getResult().getData());

                    if (topFlipper != null && response.getResult().getData() != null && response.getResult().getData().size() > 0) {
                        // Page 0 is a copy of the last ad (see rebuildPages), so with several ads
                        // the pager starts on page 1, the first real ad.
                        if (response.getResult().getData().size() > 1) {
                            topFlipper.setCurrentItem(1);
                        }
                        if (topAdContainer.getChildCount() == 0) {
                            topAdContainer.addView(bannerView);
                        }
                        bannerView.setVisibility(View.VISIBLE);
                        bannerView.findViewById(R.id.bannar_layout).setVisibility(View.VISIBLE);
                        showBannerDots(response.getResult().getData());
                    } else {
                        bannerView.findViewById(R.id.bannar_layout).setVisibility(View.GONE);
                    }
                } else {
                    bannerView.setVisibility(View.GONE);
                    bannerView.findViewById(R.id.bannar_layout).setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailure(int code, String msg) {
                bannerView.setVisibility(View.GONE);
                bannerView.findViewById(R.id.bannar_layout).setVisibility(View.GONE);
            }
        });
    }


    /**
     * A pageNumber of 1 loads the first page and reloads the header ads, while a higher value
     * appends the next page. pageNumber changes only in onSuccess2, so after a failure the same
     * page is requested again.
     */
    public void refreshList() {
        // Once a page comes back empty or a request fails, load-more just ends the footer and
        // shows the no-more-data toast; onRefresh, the retry button or a filter change sets
        // hasMore back to true.
        if (!hasMore) {
            showToast(R.string.no_more_data);
            expandableListView.onLoadMoreComplete();
            expandableListView.hideFooterView();
            showToast(R.string.no_more_data);
            return;
        }
        connectLayout.setVisibility(View.GONE);
        // When offline, all list and recommended data is cleared, and the connect layout with its
        // retry button replaces the content. The filter header is hidden as well, until a later
        // page-1 load shows it again.
        if (!NetToolUtil.isNetworkAvailable(activity)) {
            recommendItems.clear();
            if (recommendAdapter != null)
                recommendAdapter.notifyDataSetChanged();
            mapResources.clear();
            listAdapter.notifyDataSetChanged();
            refreshList.onRefreshComplete();

            hideLoading();
            showNetError();

            connectLayout.setVisibility(View.VISIBLE);

            if (versionHeaderView != null)
                versionHeaderView.setVisibility(View.GONE);
            getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
            if (connectDescView != null)
                connectDescView.setText(activity.getResources().getString(R.string.no_wifi_map));
            return;
        }

        requestMapResources();

        // Header ads are reloaded only for the first page, not for each load-more.
        if (pageNumber == 1) {
            if (versionHeaderView != null)
                versionHeaderView.setVisibility(View.VISIBLE);
            loadBannerAds();
            loadGridAds();
            loadRecommendAds();
        }

    }


    /**
     * Picks the endpoint by tab title; only the default branch sends the filters. classifyId is ""
     * and versionId null while 全部 is chosen, and the default call takes pageNumber before the type
     * code, unlike the other two.
     */
    private void requestMapResources() {
        if (tabTitle != null && tabTitle.equals("推荐")) {
            ServiceRegistry.getStatsReporter().getLatestMapReflashResources(McResourceBaseTypeEnums.Script.getCode(), pageNumber, this);
        } else if (tabTitle != null && tabTitle.equals("拓展包")) {
            ServiceRegistry.getStatsReporter().getMapReflashResourcesPage(McResourceBaseTypeEnums.Script.getCode(), pageNumber, this);
        } else {
            ServiceRegistry.getStatsReporter().getMapReflashResources(pageNumber, McResourceBaseTypeEnums.Script.getCode(), classifyId, versionId, this);
        }
    }

    /**
     * 反注册下载接收器
     */
    public void unregisterDownloadReceiver() {
        // Setting the field to null lets onPause and onDestroy both call this without
        // unregistering twice, and lets onResume register a new receiver.
        if (downloadReceiver != null) {
            activity.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        unregisterDownloadReceiver();
        try {
            // The catch also covers the case where the pager was never created.
            topFlipper.stopAutoScroll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterDownloadReceiver();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // downloadHandler reads this flag, so download-success handling only runs for the visible
        // tab.
        this.userVisible = isVisibleToUser;

        if (isVisibleToUser && tabTitle != null && tabTitle.equals("推荐")) {
            StatisticsUtil.onEvent((Context) getActivity(), "res_mod_recommend", (Map) null);
        }
    }

    /**
     * Restarts the banner, reloads the set of opened scripts, registers the download receiver and
     * redraws both lists, because row state depends on jsOpenedList.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            topFlipper.startAutoScroll();

            String keyString = null;
            SharedPreferences preferences = ToolUtils.getPreferences(Activity.MODE_PRIVATE);
            if (preferences != null) {
                keyString = preferences.getString("js_opened", null);
            }
            // The list is rebuilt only when the stored string is non-empty and the install type is
            // not ChinaGame; otherwise the previous contents stay. split drops trailing empty
            // strings, so "12,15" gives two entries and turns plugins on, while "," gives none and
            // turns them off.
            if (!StringUtil.isEmpty(keyString) && GameInstallUtil.getInstallGameType() != InstallGameTypeEnums.ChinaGame.getCode()) {
                jsOpenedList.clear();
                String[] keys = keyString.split(",");
                for (String s : keys) {
                    jsOpenedList.add(s);
                }
                if (jsOpenedList.size() > 0) {
                    AppPreferences.setPluginEnable(activity, true);
                } else {
                    AppPreferences.setPluginEnable(activity, false);
                }
            }

            // Registered only while null; onPause unregisters and clears the field, so each resume
            // registers exactly one receiver.
            if (downloadReceiver == null) {
                downloadReceiver = new ResourceDownloadBrocast(downloadHandler);
                activity.registerReceiver(downloadReceiver, new IntentFilter("PROGRESS_DOWNLOAD_JS"));
            }

            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
            if (recommendAdapter != null) {
                recommendAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 下拉刷新落时回调
     */
    @Override
    public void onRefresh() {
        pageNumber = 1;
        // Clearing insertedAd lets a new inline ad be placed in the fresh first group.
        insertedAd = null;
        hasMore = true;
        refreshList();
    }

    /**
     * 上拉加载回调
     */
    @Override
    public void onLoadMore() {
        // pageNumber was already advanced by the last onSuccess2, so this requests the next page.
        refreshList();
    }

    /**
     * Joins a date group split across two pages. If the last stored group and the first new group
     * share a timestamp, the stored group is removed and its item list, with the new items
     * appended, goes to the front of newResources. For example, stored [A(t1), B(t2)] plus new
     * [C(t2), D(t3)] leaves stored [A] and new [B+C(t2), D], which the caller then appends. It
     * must run before addAll. An empty newResources or a null timestamp throws, and the exception
     * is caught and printed with both lists left unchanged.
     */
    public void mergeFirstGroup(List<MapReflashResource> newResources) {
        try {
            if (mapResources != null && mapResources.size() > 0) {
                String lastTimestamp = mapResources.get(mapResources.size() - 1).getTimestamp();
                if (lastTimestamp.equals(newResources.get(0).getTimestamp())) {
                    List<ResourceDetailEntity> lastList = mapResources.get(mapResources.size() - 1).getDataItems();
                    // The stored group's own list object is reused, so an inline ad already in it
                    // stays in place.
                    lastList.addAll(newResources.get(0).getDataItems());
                    newResources.remove(0);
                    mapResources.remove(mapResources.size() - 1);
                    MapReflashResource newProductList = new MapReflashResource();
                    newProductList.setTimestamp(lastTimestamp);
                    newProductList.setDataItems(lastList);
                    newResources.add(0, newProductList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 展开所有 Group
     */
    public void expandAllGroups() {
        // Needed after every data change because group clicks are consumed and groups never expand
        // on their own.
        for (int i = 0, count = listAdapter.getGroupCount(); i < count; i++) {
            expandableListView.expandGroup(i);
        }
    }

    ////实现ValueCallback2<MapReflashResourceRespones>接口
    @Override
    public boolean isCancelled() {
        // Responses that arrive after the fragment is detached are dropped.
        return !isAdded();
    }

    /**
     * Handles a page of grouped resources. pageNumber is incremented first, so a value of 2 means
     * this was the first page; that is when old data is cleared and the pull-down indicator is
     * closed. A page with no groups sets hasMore to false, which ends paging. A null response also
     * ends paging but leaves the list as it was.
     */
    @Override
    public void onSuccess2(MapReflashResourceRespones o) {
        if (!isAdded())
            return;
        hideLoading();
        if (o != null) {
            pageNumber++;
            if (pageNumber == 2) {
                mapResources.clear();
                refreshList.onRefreshComplete();
            }
            if (o.getAllData().size() > 0) {
                hasMore = true;
            } else {
                hasMore = false;
            }

            mergeFirstGroup(o.getAllData());

            mapResources.addAll(o.getAllData());

            // Inline ads are requested only with the first page, and only when recommendAdPosition
            // is positive, which is off for the 推荐 and 拓展包 tabs. Two loads are made, one for
            // recommendAdPosition and one for 187; each ad that loads becomes insertedAd and is
            // placed by insertInlineAd.
            if (pageNumber == 2 && mapResources.size() > 0 && mapResources.get(0) != null && mapResources.get(0).getDataItems() != null) {
                if (recommendAdPosition > 0) {
                    loadInlineAd(recommendAdPosition);
                    loadInlineAd(187);
                }
            }
            // Called on every page so that an ad loaded before the first group was long enough
            // gets another chance to be placed.
            insertInlineAd();
            listAdapter.notifyDataSetChanged();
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
     * Hands the first group's item list, the adapter and the position to AdLoader. The loaded item
     * is expected to be a ResourceAdDetailEntity. It is ignored if the fragment has been detached
     * by then.
     */
    private void loadInlineAd(int position) {
        new AdLoader(1).insertResourceAd(this, position, listAdapter,
                mapResources.get(0).getDataItems(), new AdLoader.AdCallback() {
                    @Override
                    public void onAdLoaded(Object adItem) {
                        if (!isAdded()) {
                            return;
                        }
                        insertedAd = (ResourceAdDetailEntity) adItem;
                        insertInlineAd();
                    }
                });
    }

    /**
     * Puts insertedAd into the first group once. contains (equals) stops a second insert on later
     * pages. If the group has more items than the ad's position, the ad goes at that index
     * (position 3 with 10 items → index 3). If not, the ad is appended only when a second group
     * exists; otherwise it waits for a later call.
     */
    private void insertInlineAd() {
        if (insertedAd == null) return;
        if (mapResources.size() > 0 && !mapResources.get(0).getDataItems().contains(insertedAd)) {
            if (mapResources.get(0).getDataItems().size() > insertedAd.position) {
                mapResources.get(0).getDataItems().add(insertedAd.position, insertedAd);
                listAdapter.notifyDataSetChanged();
            } else if (mapResources.size() > 1) {
                mapResources.get(0).getDataItems().add(insertedAd);
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The server message, if any, is shown as a toast. hasMore becomes false so that load-more
     * stops, and both the footer and the pull-down indicator are closed.
     */
    @Override
    public void onFailure(int errorCode, String msg) {
        if (!isAdded())
            return;
        if (isAdded() && msg != null) {
            Toast.makeText(this.getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
        hideLoading();
        hasMore = false;
        expandableListView.onLoadMoreComplete();
        expandableListView.hideFooterView();
        refreshList.onRefreshComplete();
    }

    ////end

    /// version dialog on top
    private ArrayList<VersionItem> versionItems = new ArrayList<VersionItem>();
    private ArrayList<VersionItem> rankItems = new ArrayList<VersionItem>();
    private ArrayList<VersionItem> classifyItems = new ArrayList<VersionItem>();
    /**
     * null means no version filter; set by onVersionSelected.
     */
    private String versionId = null;
    private VersionChooseDialog versionDialog;

    /**
     * If the list for this type holds only the 全部 entry (size below 2), it is rebuilt from
     * PluginManagerActivity's current lists first. Rebuilding also moves the check mark back to
     * 全部.
     */
    private void showVersionDialog(ArrayList<VersionItem> versionItems, int type) {
        if (type == 1 && this.versionItems.size() < 2) {
            buildVersionItems();
        } else if (type == 7 && classifyItems.size() < 2) {
            buildClassifyItems();
        }
        versionDialog = new VersionChooseDialog(activity, R.style.version_dialog, versionItems, type);
        versionDialog.setListener(this);
        versionDialog.show();
    }

    /**
     * Entry 0 is always 全部 and starts checked; then comes one entry per versionList element, in
     * the same order. That order lets onVersionSelected map dialog position p to versionList.get(p
     * - 1).
     */
    private void buildVersionItems() {
        versionItems.clear();
        VersionItem itemversionItem = new VersionItem("全部", true);
        versionItems.add(itemversionItem);
        if (PluginManagerActivity.versionList != null) {
            for (VersionItemsEntity entity : PluginManagerActivity.versionList) {
                itemversionItem = new VersionItem(entity.getAttributeName(), false);
                versionItems.add(itemversionItem);
            }
        }
    }

    /**
     * Same layout as the version list, built from typeList: 全部 at 0, then one entry per type in
     * order.
     */
    private void buildClassifyItems() {
        classifyItems.clear();
        VersionItem itemversionItem = new VersionItem("全部", true);
        classifyItems.add(itemversionItem);
        if (PluginManagerActivity.typeList != null) {
            for (McResourceClassifyEntity entity : PluginManagerActivity.typeList) {
                itemversionItem = new VersionItem(entity.getTypeName(), false);
                classifyItems.add(itemversionItem);
            }
        }
    }

    /**
     * Applies a dialog choice: moves the check mark, turns the position into a filter id, then
     * reloads from page 1. Position 0 clears the filter; any other position maps to the static
     * list with an offset of one, so position 3 → versionList.get(2). mcVersion is used only as
     * the button label.
     */
    @Override
    public void onVersionSelected(int type, int position, String mcVersion) {
        if (!isAdded()) return;
        if (type == 1) {
            Iterator<VersionItem> iterator = versionItems.iterator();
            while (iterator.hasNext()) {
                iterator.next().checked = false;
            }
            VersionItem item = versionItems.get(position);
            item.checked = true;

            if (position == 0) {
                versionId = null;
                checkVersionButton.setText("版本");
            } else {
                checkVersionButton.setText(mcVersion);

                // With no static list, the method returns here: the label has changed, but the
                // filter, the data and the open dialog stay as they were.
                if (PluginManagerActivity.versionList == null || PluginManagerActivity.versionList.size() == 0) return;

                versionId = String.valueOf(PluginManagerActivity.versionList.get(position - 1).getAttributeId());
            }
        } else if (type == 7) {
            Iterator<VersionItem> iterator = classifyItems.iterator();
            while (iterator.hasNext()) {
                iterator.next().checked = false;
            }
            VersionItem item = classifyItems.get(position);
            item.checked = true;

            if (position == 0) {
                classifyId = "";
                typeRankButton.setText("类型");
            } else {
                typeRankButton.setText(mcVersion);

                if (PluginManagerActivity.typeList == null || PluginManagerActivity.typeList.size() == 0) return;

                classifyId = String.valueOf(PluginManagerActivity.typeList.get(position - 1).getId());
            }
        }
        // Resets paging and clears the list before requesting. requestMapResources is called
        // directly rather than refreshList, so the banner, grid and recommended headers are not
        // reloaded on a filter change.
        pageNumber = 1;
        insertedAd = null;
        hasMore = true;
        connectLayout.setVisibility(View.GONE);
        mapResources.clear();
        listAdapter.notifyDataSetChanged();

        if (!NetToolUtil.isNetworkAvailable(activity)) {
            hideLoading();
            showNetError();
            connectLayout.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
            if (connectDescView != null)
                connectDescView.setText(activity.getResources().getString(R.string.no_wifi_map));
        } else {
            requestMapResources();
            showLoading();
        }
        if (versionDialog != null) {
            versionDialog.dismiss();
        }
    }

    /**
     * Redraws both lists when the buy controller asks for a UI refresh, since rows are rendered
     * from their own state in setup.
     */
    @Override
    public void onRefreshUi(MyWalletBuyController controller) {
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        if (recommendAdapter != null) {
            recommendAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reports how many pages were loaded, for two tab titles only. pageNumber is the next page to
     * request, so after two successful loads it is 3 and "2" is sent.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (tabTitle != null && getActivity() != null) {
                if (tabTitle.equals("精品")) {
                    StatisticsUtil.onEvent(getActivity(), "res_mod_end_page", "res_mod_boutique", String.valueOf(pageNumber - 1));
                } else if (tabTitle.equals("推荐")) {
                    StatisticsUtil.onEvent(getActivity(), "res_mod_end_page", "res_mod_recommend", String.valueOf(pageNumber - 1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Groups are the fragment's mapResources entries and children are each group's dataItems. The
     * adapter reads those lists directly, so every change must be followed by
     * notifyDataSetChanged.
     */
    class MapResourceListAdapter extends BaseExpandableListAdapter {
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getChildItem(groupPosition, childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions; hasStableIds returns false to match.
            return childPosition;
        }

        @Override
        public int getChildTypeCount() {
            // Types 0 and 1 come from an ad's showType and type 2 is a normal resource row.
            // convertView is recycled per type, so each view arrives with the tag type its case
            // expects.
            return 3;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            int type = getChildType(groupPosition, childPosition);
            ResourceDetailEntity entity;
            switch (type) {
                case 0:
                    ResourceAdDetailEntity adEntity = (ResourceAdDetailEntity) getChildItem(groupPosition, childPosition);
                    AdViewHolder adItem;
                    if (convertView == null) {
                        adItem = new AdViewHolder();
                        convertView = new RelativeLayout(activity);
                        adItem.adView = AdViewBuilder.createAdWithDivider(activity, (ViewGroup) convertView, 85, 10, 10, 10, 10);
                        convertView.setTag(adItem);
                    } else {
                        adItem = (AdViewHolder) convertView.getTag();
                    }
                    adItem.adView.loadAd(activity, adEntity.imgUrl, 15.0f);
                    // A final copy is needed because the listener outlives this call and the local
                    // variable is reused across the cases.
                    final ResourceAdDetailEntity finalAdEntity0 = adEntity;
                    adItem.adView.setAdIvOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            GameUtils.reportResourceStat(activity, 2, finalAdEntity0.adCode, 300, 1, null);
                            McLauncherUtil.handleUrlScheme((Context) activity, finalAdEntity0.linkUrl);
                        }
                    });
                    break;
                case 1:
                    adEntity = (ResourceAdDetailEntity) getChildItem(groupPosition, childPosition);
                    AdItemHolder adItemHolder;
                    if (convertView == null) {
                        adItemHolder = new AdItemHolder();
                        convertView = LayoutInflater.from(activity).inflate(R.layout.map_download_item_ad, null);
                        adItemHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
                        adItemHolder.title = (TextView) convertView.findViewById(R.id.title);
                        adItemHolder.brief = (TextView) convertView.findViewById(R.id.brief);
                        adItemHolder.spreadAction = convertView.findViewById(R.id.sprend_action);
                        convertView.setTag(adItemHolder);
                    } else {
                        adItemHolder = (AdItemHolder) convertView.getTag();
                    }
                    adItemHolder.title.setText(adEntity.getTitle());
                    adItemHolder.brief.setText(adEntity.brief);
                    ImageLoader.displayImageFlagged(activity, adEntity.imgUrl, adItemHolder.icon, true);

                    final ResourceAdDetailEntity finalAdEntity = adEntity;
                    adItemHolder.spreadAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            GameUtils.reportResourceStat(activity, 2, finalAdEntity.adCode, 300, 1, null);
                            McLauncherUtil.handleUrlScheme((Context) activity, finalAdEntity.linkUrl);
                        }
                    });
                    break;
                default:
                    ResourcePluginItem item;
                    if (convertView == null) {
                        convertView = LayoutInflater.from(activity).inflate(R.layout.plugin_download_item, null);
                        item = new ResourcePluginItem();
                        item.statusIcon = (ImageView) convertView.findViewById(R.id.check_icon);
                        item.cornerIcon = (ImageView) convertView.findViewById(R.id.corner_icon);
                        item.typeLabel = (TextView) convertView.findViewById(R.id.modtxt);
                        item.bindViews(convertView);
                        convertView.setTag(item);
                    } else {
                        item = (ResourcePluginItem) convertView.getTag();
                    }
                    // A failing setup is printed, and the recycled row keeps whatever it showed
                    // before.
                    try {
                        entity = getChildItem(groupPosition, childPosition);
                        item.setup(activity, MapResourceFragment.this, false, entity, null, false, jsOpenedList, dataStore, refreshHandler);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            return convertView;
        }

        @Override
        public int getChildType(int groupPosition, int childPosition) {
            if (getChildItem(groupPosition, childPosition) instanceof ResourceAdDetailEntity) {
                ResourceAdDetailEntity adEntity = (ResourceAdDetailEntity) getChildItem(groupPosition, childPosition);
                return adEntity.showType;
            } else {
                return 2;
            }
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            try {
                if (getGroupItem(groupPosition) != null) {
                    return getGroupItem(groupPosition).getDataItems() == null ? 0 : getGroupItem(groupPosition).getDataItems().size();
                } else {
                    return 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }

        public MapReflashResource getGroupItem(int groupPosition) {
            return mapResources == null ? null : mapResources.get(groupPosition);
        }

        /**
         * No bounds checks here; callers pass positions the list view got from the counts.
         */
        public ResourceDetailEntity getChildItem(int groupPosition, int childPosition) {
            return mapResources.get(groupPosition).getDataItems().get(childPosition);
        }


        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Shows the group's timestamp as the date, and the checkbox mirrors whether the group is
         * expanded.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            GroupHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.map_resource_list_item, null);
                holder = new GroupHolder();
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.spreadGroup = (CheckBox) convertView.findViewById(R.id.spread_group);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }

            final MapReflashResource reflashResource = getGroupItem(groupPosition);
            if (reflashResource != null)
                holder.date.setText(reflashResource.getTimestamp());
            if (isExpanded) {
                holder.spreadGroup.setChecked(true);
            } else {
                holder.spreadGroup.setChecked(false);
            }
            return convertView;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return getGroupItem(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return mapResources == null ? 0 : mapResources.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
            super.onGroupCollapsed(groupPosition);
        }

        class GroupHolder {
            TextView date;
            CheckBox spreadGroup;
        }
    }

    MapResourceListAdapter listAdapter;
    private PullToRefreshExpandableListView.MyExpandableListView expandableListView;
    PullToRefreshExpandableListView refreshList;
    /**
     * The groups currently shown. onSuccess2, mergeFirstGroup and insertInlineAd mutate it, and it
     * is cleared on a first-page success, when offline, and on a filter change.
     */
    List<MapReflashResource> mapResources = new ArrayList<MapReflashResource>();
    /**
     * false after an empty page, a null response or a failure; refreshList then stops requesting.
     */
    boolean hasMore = true;
    /**
     * The next page to request: 1 after a reset, incremented only by a successful response.
     */
    int pageNumber = 1;
    /**
     * Ids of opened scripts, read from preferences in onResume and passed to every row and to
     * enableScript.
     */
    private ArrayList<String> jsOpenedList = new ArrayList<String>();
    /**
     * Non-null exactly while registered with the activity.
     */
    ResourceDownloadBrocast downloadReceiver;
    LinearLayout connectLayout;
    TextView connectDescView;
    McResourcesDao dataStore;

    /**
     * Receives download results from the broadcast receiver: arg1 1 means success and -1 failure.
     * Both adapters are redrawn whatever arg1 is, and nothing happens once the activity is
     * finishing.
     */
    Handler downloadHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (activity == null || activity.isFinishing())
                return;
            switch (msg.arg1) {
                case 1:
                    // A success is handled only by the visible tab. obj has the form "id;url;md5":
                    // "42;path;hash" gives id 42, url "path" and md5 "hash". enableScript runs
                    // only when all three parts are present and the id parses, yet the success
                    // toast is shown either way.
                    if (userVisible) {
                        String resourceName = msg.obj != null ? msg.obj.toString() : "";
                        String[] strs = resourceName.split(";");
                        Long resourceId = null;
                        String resourceUrl = null;
                        String resourceMd5 = null;
                        if (strs != null && strs.length > 0) {
                            resourceId = strs.length > 0 ? StringUtil.parseLongOrDefault(strs[0], (Long) null) : null;
                            resourceUrl = strs.length > 1 ? strs[1] : null;
                            resourceMd5 = strs.length > 2 ? strs[2] : null;
                        }
                        if (resourceId != null && resourceUrl != null && resourceMd5 != null) {
                            PluginManager.getInstance().enableScript(activity, resourceId, resourceUrl, jsOpenedList, resourceMd5);
                        }

                        ToastUtil.showToast(activity, getResources().getString(R.string.toast_download_success));
                    }
                    break;
                case -1:
                    ToastUtil.showToast(activity, getResources().getString(R.string.toast_download_faild));
                    break;
            }

            if (listAdapter != null) listAdapter.notifyDataSetChanged();
            if (recommendAdapter != null) recommendAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Handed to every ResourcePluginItem so that a row action can ask for both lists to be
     * redrawn.
     */
    Handler refreshHandler = new Handler() {
        public void handleMessage(Message msg) {
            listAdapter.notifyDataSetChanged();
            if (recommendAdapter != null) recommendAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Set in onActivityCreated and null before that; downloadHandler checks for this.
     */
    Activity activity;
    String tabTitle;
    TouchCallback callback;
    private boolean userVisible;
    private LayoutInflater inflater;

    private RelativeLayout topAdContainer;
    private View versionHeaderView;
    private View bannerView;
    private RelativeLayout recommendContainer;
    private RelativeLayout adContainer;

    private AutoScrollViewPager topFlipper;
    private GridView bottomGrid;
    private LinearLayout adDotLayout;
    private AdPagerAdapter bannerAdapter;
    private AdGridAdapter gridAdapter;
    private String adKey;
    private Button checkVersionButton;
    private Button typeRankButton;
    /**
     * "" means all types; set by onVersionSelected.
     */
    private String classifyId = "";
    private RecommendAdapter recommendAdapter;

    /**
     * Shows recommendItems in the recommended header, each row set up by ResourcePluginItem with
     * its position.
     */
    class RecommendAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return recommendItems == null ? 0 : recommendItems.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        public ResourceDetailEntity getItemAt(int position) {
            return recommendItems == null ? null : recommendItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ResourcePluginItem item;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.plugin_download_recommend_item, null);
                item = new ResourcePluginItem();
                item.bindViews(convertView);
                item.statusIcon = (ImageView) convertView.findViewById(R.id.check_icon);
                item.cornerIcon = (ImageView) convertView.findViewById(R.id.corner_icon);
                item.typeLabel = (TextView) convertView.findViewById(R.id.modtxt);
                convertView.setTag(item);
            } else {
                item = (ResourcePluginItem) convertView.getTag();
            }

            ResourceDetailEntity entity = getItemAt(position);
            // The icon must sit in a RelativeLayout for this cast. Skin resources get a 70×70 dp
            // square icon, and all others get 110×65 dp.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) item.icon.getLayoutParams();
            if (entity.getBaseTypeId() == McResourceBaseTypeEnums.Skin.getCode()) {
                params.width = DensityUtil.dip2px(getActivity(), 70.0F);
                params.height = DensityUtil.dip2px(getActivity(), 70.0F);
            } else {
                params.width = DensityUtil.dip2px(getActivity(), 110.0F);
                params.height = DensityUtil.dip2px(getActivity(), 65.0F);
            }

            try {
                item.setupWithPosition(activity, MapResourceFragment.this, false, entity, null, true, jsOpenedList, dataStore, refreshHandler, position, true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }
    }

    /**
     * Grid of text ads under the banner. setAds stores the caller's list as is, so
     * notifyDataSetChanged must follow it, as loadGridAds does.
     */
    class AdGridAdapter extends BaseAdapter {
        private List<AdInfo> ads;
        private Activity activity;

        public AdGridAdapter(Activity activity) {
            this.activity = activity;
        }

        public void setAds(List<AdInfo> ads) {
            this.ads = ads;
        }

        public int getCount() {
            return ads == null ? 0 : ads.size();
        }

        public Object getItem(int position) {
            return ads == null ? null : ads.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        class AdGridHolder {
            ImageView tagImage;
            TextView title;
        }

        /**
         * Loads each ad's image and name; a failure is printed and the recycled cell keeps its old
         * content.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            AdGridHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_community_top_grid_view, null);
                holder = new AdGridHolder();
                holder.tagImage = (ImageView) convertView.findViewById(R.id.tag_image);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (AdGridHolder) convertView.getTag();
            }

            try {
                AdInfo info = (AdInfo) getItem(position);
                if (info != null) {
                    ImageLoader.displayImage(activity, info.getImgUrl(), holder.tagImage);
                    holder.title.setText(info.getName());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

    }

    /**
     * Circular image pager: the pages are the last ad, every ad, then the first ad, so n ads give
     * n + 2 pages (A, B, C → C, A, B, C, A). onPageSelected jumps from either copy to the real
     * page without animation, which lets the auto-scroll wrap without a visible rewind.
     */
    class AdPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
        private Activity activity;
        private List<AdInfo> ads = new ArrayList<AdInfo>();
        private LinkedList<View> pageViews = new LinkedList<View>();
        private ViewPager viewPager;
        private ArgsCallback callback;
        private String key;

        public AdPagerAdapter(Activity activity, String key, ViewPager viewPager, ArgsCallback callback) {
            this.activity = activity;
            this.viewPager = viewPager;
            this.callback = callback;
            this.key = key;
            // The adapter registers itself as the pager's page listener, so onPageSelected below
            // drives both the wrap-around and the dot updates.
            viewPager.setOnPageChangeListener(this);
        }

        /**
         * A null or empty list is ignored and the current pages stay. Otherwise the ads are copied
         * into the adapter's own list and every page view is rebuilt.
         */
        public void setAds(List<AdInfo> ads) {
            if (ads == null || ads.size() <= 0)
                return;
            this.ads.clear();
            this.ads.addAll(ads);
            rebuildPages();
        }

        /**
         * Page views are built once here and reused by instantiateItem, so the number of pages
         * changes only when setAds runs.
         */
        private void rebuildPages() {
            if (ads.size() > 0) {
                pageViews.clear();
                // Build circular structure
                addPage(ads.get(ads.size() - 1));
                for (AdInfo info : ads) {
                    addPage(info);
                }
                addPage(ads.get(0));
            }
            notifyDataSetChanged();
        }

        /**
         * Turns a page index into an ad: page p from 1 to n gives ads[p - 1]. An index past the
         * end is caught and returns null, so a click on that page does nothing.
         */
        public AdInfo getAdAt(int position) {
            try {
                if (position == 0)
                    return ads.get(position);
                return ads.get(position - 1);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * One ImageView per page, stretched to fill the pager, with the ad id as its view id and
         * the image requested through ImageLoader.
         */
        public void addPage(AdInfo info) {
            String imgUrl = info.getImgUrl();
            int id = info.getId();
            ImageView imageView = new ImageView(activity);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setId(id);
            ImageLoader.displayImage(activity, imgUrl, imageView);
            pageViews.add(imageView);
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        /**
         * Returns the prebuilt view for this page instead of inflating one. The click listener
         * looks up the ad through getAdAt when tapped and opens orgUrl only when it is non-empty.
         */
        public Object instantiateItem(ViewGroup arg0, final int position) {
            View page = pageViews.get(position);
            page.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AdInfo info = getAdAt(position);
                    if (info != null && !StringUtil.isEmpty(info.getOrgUrl())) {
                        StatisticsUtil.onEvent(activity, "plugin_hot_list_ad_image_link/"
                                        + info.getName(),
                                "plugin_hot_list_ad_image_link");
                        GameUtils.reportResourceStat(activity, 2, info.getId(), 300, 1, null);
                        McLauncherUtil.handleUrlScheme((Context) activity, info.getOrgUrl());
                    }
                }
            });
            ((ViewPager) arg0).addView(page, 0);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView((ImageView) arg2);
        }

        public void onPageScrollStateChanged(int arg0) {
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            if (pageViews.size() > 1) {
                if (position < 1) {
                    position = ads.size();
                    viewPager.setCurrentItem(position, false);
                } else if (position > ads.size()) {
                    position = 1;
                    viewPager.setCurrentItem(position, false);
                }
            }
            if (callback != null && position >= 1) {
                callback.handle(position - 1);
            }
        }
    }

    /**
     * Gets the dot index from AdPagerAdapter.onPageSelected and highlights that dot; it is not
     * tied to clicks.
     */
    class AdPageClickCallback implements ArgsCallback {
        @Override
        public void handle(Object... args) {
            if (args != null) {
                Integer position = Integer.valueOf(args[0].toString());
                if (position != null) {
                    selectBannerDot(position);
                }
            }
        }
    }

    /**
     * Default positions passed to the ad loaders; applyTabConfig overrides them for two tabs, and
     * 0 or less turns the matching load off.
     */
    private int recommendAdPosition = 91;
    private int bannerAdPosition = 34;
    private int gridAdPosition = 37;

    /**
     * Replaced by loadRecommendAds and cleared when offline; RecommendAdapter reads it directly.
     */
    private List<ResourceDetailEntity> recommendItems = new ArrayList<ResourceDetailEntity>();

    /**
     * Only stops loadRecommendAds; the banner and grid depend on their own positions.
     */
    private boolean skipAds;
    /**
     * Only stops initVersionHeader, so versionHeaderView and the two filter buttons stay null.
     */
    private boolean hideHeader;
    /**
     * The most recently loaded inline ad. It is cleared on pull-down refresh and on filter change
     * so that the new first group can get a fresh ad.
     */
    private ResourceAdDetailEntity insertedAd;
}
