package com.duowan.groundhog.mctools.activity.texture;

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
import com.duowan.groundhog.mctools.activity.base.AdViewHolder;
import com.duowan.groundhog.mctools.activity.brocast.ResourceDownloadBrocast;
import com.duowan.groundhog.mctools.activity.callback.TouchCallback;
import com.duowan.groundhog.mctools.activity.item.VersionItem;
import com.duowan.groundhog.mctools.activity.mycontribute.ContributeHelper;
import com.duowan.groundhog.mctools.activity.resource.ResourceTabListener;
import com.duowan.groundhog.mctools.activity.texture.handler.TextureDetailPanel;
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
import com.selbezo.core.prefs.GameInstallUtil;
import com.selbezo.model.entity.AdInfo;
import com.selbezo.model.entity.MapReflashResource;
import com.selbezo.model.entity.MapReflashResourceRespones;
import com.selbezo.model.entity.ResourceAdDetailEntity;
import com.selbezo.model.entity.ResourceDetailEntity;
import com.selbezo.model.entity.VersionItemsEntity;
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
 * The fragment acts as its own callback for the list request (ValueCallback2), for pull-to-refresh
 * and load-more (both refresh listener interfaces), and for the version and clarity dialog.
 */
public class TextureResourceFragment extends MyWalletBuyableFragment implements  ResourceTabListener, VersionChooseDialog.VersionSelectListener,
        PullToRefreshBase.OnRefreshListener, PullToRefreshBase.OnRefreshListener2,ValueCallback2<MapReflashResourceRespones>{

    Activity activity;
    PullToRefreshExpandableListView expandableList;
    LinearLayout emptyLayout;
    TextView emptyText;
    ResourceExpandAdapter expandAdapter;
    ResourceDownloadBrocast downloadReceiver; // 下载广播接收器
    private LayoutInflater layoutInflater;
    List<MapReflashResource> resourceGroups = new ArrayList<>();
    /**
     * Set false when a page comes back empty, null or failed; loadData then only shows the no-more
     * toast until a refresh, a filter change or the retry button sets it true again.
     */
    boolean hasMore = true;
    /**
     * 1-based index of the next page to request, not of the last one received.
     */
    int pageIndex = 1;
    /**
     * Resource id mapped to title for textures found locally or reported by a download broadcast;
     * it is passed into every TextureDetailPanel.bind call, so rows can show their local state.
     */
    Map<Long, String> downloadedTitles = new HashMap<>();
    /**
     * Inline ad delivered by AdLoader; cleared on refresh and filter change so that insertInlineAd
     * can place the ad from the next first page.
     */
    private ResourceAdDetailEntity insertedAd;
    /**
     * Mirrors setUserVisibleHint; the download-success branch of downloadHandler acts only while
     * this is true.
     */
    private boolean userVisible;
    String tabTitle;
    private TextureManager downloadManager;
    private PullToRefreshExpandableListView.MyExpandableListView listView;
    /**
     * Both flags default to false, which means the recommend list is requested and the filter
     * header is added; applyTabSettings sets them true for the two fixed tab titles.
     */
    private boolean recommendDisabled;
    private boolean filterHeaderHidden;
    /**
     * Ad slot passed to loadInsertedAd on the first page; a value of 0 turns off both inline-ad
     * requests in onSuccess2.
     */
    private int adStartIndex = 94;
    /**
     * loadBannerAds and loadBottomAds return at once when their id is 0 or less.
     */
    private int pagerAdId = 151;
    private int gridAdId = 160;
    private Button clarityButton;
    private Button checkVersionButton;
    private ArrayList<VersionItem> versionItems = new ArrayList<VersionItem>();
    private ArrayList<VersionItem> clarityItems = new ArrayList<VersionItem>();
    private VersionChooseDialog filterDialog;
    /**
     * Comma-joined version id and clarity id built by onVersionSelected, for example "5,9"; empty
     * means no filter. Only the third branch of requestResourceList sends it.
     */
    private String filterParam = "";
    /**
     * 0 stands for the fixed first dialog entry, that is no filter on this dimension.
     */
    private int clarityId = 0;
    private int versionId = 0;
    private RecommendAdapter recommendAdapter;
    private List<ResourceDetailEntity> recommendItems = new ArrayList<>();
    private RelativeLayout adContainer;
    private RelativeLayout bannerContainer;
    private View bannerView;
    private AutoScrollViewPager bannerPager;
    private LinearLayout dotLayout;
    private GridView bannerGrid;
    private BannerPagerAdapter pagerAdapter;
    private BannerGridAdapter gridAdapter;
    private String bannerTitle;
    private RelativeLayout recommendContainer;

    @Override
    public void setArgs(Object... objects) {
        if (objects == null) {
            throw new RuntimeException("Invalid arguments!");
        }
        try {
            touchListener = (TouchCallback) objects[0];
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    TouchCallback touchListener;

    public TextureResourceFragment() {}

    /**
     * Applies the tab settings at once because the title is already known. A fragment built with
     * the no-arg constructor gets them in onActivityCreated from the saved title instead.
     */
    public TextureResourceFragment(String title, TouchCallback l) {
        tabTitle = title;
        touchListener = l;

        applyTabSettings();
    }

    /**
     * Compares the title with two fixed strings. The one held in recommend keeps the default ad
     * ids but drops the recommend list and filter header. The one held in extPack also zeroes all
     * three ad ids, which turns off every ad load. Any other title keeps the field defaults: ads,
     * recommend list and filter bar.
     */
    private void applyTabSettings() {
        String recommend = "\u63A8\u8350";
        String extPack = "\u62D3\u5C55\u5305";

        if (tabTitle != null && tabTitle.equals(recommend)) {
            adStartIndex = 94;
            recommendDisabled = true;
            filterHeaderHidden = true;
            pagerAdId = 151;
            gridAdId = 160;
        } else if (tabTitle != null && tabTitle.equals(extPack)) {
            adStartIndex = 0;
            pagerAdId = 0;
            gridAdId = 0;
            recommendDisabled = true;
            filterHeaderHidden = true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The saved title is the only state carried over, so a recreated fragment can run
        // applyTabSettings again in onActivityCreated.
        outState.putString("mTabTitle", tabTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept because addFilterHeader inflates with it later, during onActivityCreated.
        layoutInflater = inflater;
        return inflater.inflate(R.layout.resources_group_list_fragment, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must run before the headers are built below, since filterHeaderHidden and the ad ids
        // depend on the restored title.
        if (savedInstanceState != null) {
            tabTitle = savedInstanceState.getString("mTabTitle");
            applyTabSettings();
        }

        this.activity = getActivity();
        emptyText = (TextView) getView().findViewById(R.id.connect_desc);
        emptyLayout = (LinearLayout) getView().findViewById(R.id.connect);
        expandableList = (PullToRefreshExpandableListView) getView().findViewById(R.id.item_list);
        // 获取ListView对象
        listView = expandableList.getrefreshableView();

        expandAdapter = new ResourceExpandAdapter();
        // Consuming every group click keeps groups from collapsing on tap; expandAllGroups opens
        // them after each page.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        // Forwards touches to the listener from setArgs or the constructor and returns false, so
        // pull-to-refresh still receives the event.
        expandableList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (touchListener != null) {
                    if (touchListener == null) {
                        return false;
                    }
                    touchListener.onTouched();
                }
                return false;
            }
        });
        expandableList.setOnRefreshListener(this);
        listView.setOnLoadMoreListener(this);

        getView().findViewById(R.id.btn_conect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without this reset a retry after a failure would only repeat the no-more toast;
                // pageIndex is left as it is, so the same page is asked for again.
                hasMore = true;
                loadData();

            }
        });

        // Both must exist before refreshLocalStatus can work, which is why setUserVisibleHint
        // checks them for null: it can be called before this method.
        resourceDao = new McResourcesDao(activity);
        downloadManager = TextureManager.getInstance(getActivity());

        // Builds bannerView and its adapters but does not attach it; bannerContainer stays empty
        // until a banner or grid ad load adds bannerView.
        createBannerView();
        // Header order is banner, recommend list, extra slot, then the optional filter bar. All of
        // them are added before setAdapter, which older ListView versions require.
        bannerContainer = new RelativeLayout(activity);
        listView.addHeaderView(bannerContainer);

        recommendContainer = new RelativeLayout(activity);
        listView.addHeaderView(recommendContainer);

        adContainer = new RelativeLayout(activity);
        listView.addHeaderView(adContainer);

        if (!filterHeaderHidden) {
            addFilterHeader();
        }
        listView.setAdapter(expandAdapter);
    }

    @Override
    public boolean loadData(boolean cancelAllRequests) {
        if (!cancelAllRequests) {
            showLoading();
            loadData();
        }

        return true;
    }

    /**
     * 增加资源筛选的头部view
     */
    private void addFilterHeader() {
        // Inflates the shared header layout, shows only its clarity row and hides the rank row,
        // then wires the two buttons to the filter dialog.
        View headerView = layoutInflater.inflate(R.layout.inflate_res_header_view, null);
        listView.addHeaderView(headerView);
        headerView.findViewById(R.id.clarity_layout).setVisibility(View.VISIBLE);
        headerView.findViewById(R.id.rank_layout).setVisibility(View.GONE);
        // 按清晰度筛选
        clarityButton = (Button) headerView.findViewById(R.id.clarity_rank);
        clarityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 4 marks clarity and 1 marks version; onVersionSelected branches on
                // the same codes.
                showFilterDialog(clarityItems, 4);
            }
        });
        buildClarityItems();

        // 版本选择
        checkVersionButton = (Button) headerView.findViewById(R.id.check_version);
        checkVersionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterDialog(versionItems, 1);
            }
        });
        buildVersionItems();

    }

    /**
     * Has three outcomes: no more data (toast and footer hidden), no network (both lists emptied
     * and the retry panel shown), or a request for page pageIndex.
     */
    public void loadData() {
        if (!hasMore) {
            showToast(R.string.no_more_data);
            listView.onLoadMoreComplete();
            listView.hideFooterView();
            showToast(R.string.no_more_data);
        } else {
            emptyLayout.setVisibility(View.GONE);
            if (!NetToolUtil.isNetworkAvailable(activity)) {
                // Lists are emptied rather than kept, so the retry panel is not drawn over stale
                // rows.
                recommendItems.clear();
                if (recommendAdapter != null) {
                    recommendAdapter.notifyDataSetChanged();
                }
                resourceGroups.clear();
                expandAdapter.notifyDataSetChanged();

                expandableList.onRefreshComplete();
                hideLoading();
                showNetError();

                emptyLayout.setVisibility(View.VISIBLE);
                getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
                if (emptyText != null) {
                    emptyText.setText(activity.getResources().getString(R.string.no_wifi_map));
                }
            } else {
                requestResourceList();
                // The header content (recommend list, banner and grid ads) is fetched only with
                // the first page of each load, not on load-more.
                if (pageIndex == 1) {
                    loadRecommendList();
                    loadBannerAds();
                    loadBottomAds();
                }
            }
        }
    }

    /**
     * Chooses the endpoint by tab title with the same two fixed strings as applyTabSettings. Each
     * branch delivers its result to this fragment's onSuccess2 or onFailure.
     */
    private void requestResourceList() {
        String recommend = "\u63A8\u8350";
        String extPack = "\u62D3\u5C55\u5305";
        if (tabTitle != null && tabTitle.equals(recommend)) {
            ServiceRegistry.getStatsReporter().getLatestMapReflashResources(McResourceBaseTypeEnums.Texture.getCode(), pageIndex, this);
        } else if (tabTitle != null && tabTitle.equals(extPack)) {
            ServiceRegistry.getStatsReporter().getMapReflashResourcesPage(McResourceBaseTypeEnums.Texture.getCode(), pageIndex, this);
        } else {
            ServiceRegistry.getStatsReporter().getMapReflashResources(pageIndex, McResourceBaseTypeEnums.Texture.getCode(),"", filterParam, this);
        }
    }

    /**
     * Each call makes a new RecommendAdapter and replaces the field, so notifyDataSetChanged calls
     * reach only the newest view.
     */
    private View createRecommendView(){
        View view = LayoutInflater.from(activity).inflate(R.layout.map_resource_recommend_layout, null);
        GrapeListview listview = (GrapeListview)view.findViewById(R.id.item_list);
        recommendAdapter = new RecommendAdapter();
        listview.setAdapter(recommendAdapter);
        return view;
    }

    /**
     * Fetches page 1 of recommended textures. On a non-empty result it rebuilds the recommend
     * header and copies the items into recommendItems. Failures are ignored and leave the header
     * as it was.
     */
    public void loadRecommendList() {
        if (recommendDisabled) {
            return;
        }
        ServiceRegistry.getStatsReporter().getRecommendedResources(
                McResourceBaseTypeEnums.Texture.getCode(), 1, new ValueCallback2<MapReflashResource>(){

                    @Override
                    public boolean isCancelled() {
                        // Lets the request layer drop the response once the fragment is no longer
                        // attached.
                        return !isAdded();
                    }

                    @Override
                    public void onSuccess2(MapReflashResource result) {
                        if (!isAdded()) {
                            return;
                        }
                        if (result != null && result.getDataItems() !=null && result.getDataItems().size() > 0) {
                            // Removes the previous recommend view so repeated refreshes do not
                            // stack copies in the header.
                            if (recommendContainer.getChildCount() > 0) {
                                recommendContainer.removeAllViews();
                            }
                            recommendContainer.addView(createRecommendView());
                            // The extra header slot is filled at most once, because it must still
                            // be empty, and only while isManaging() returns true.
                            if (adContainer.getChildCount() == 0 && isManaging()) {
                                adContainer.addView(createHeaderView(), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                            }

                            // Items are replaced, not appended. The adapter just created by
                            // createRecommendView reads this list.
                            recommendItems.clear();
                            recommendItems.addAll(result.getDataItems());
                            recommendAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {

                    }
                });
    }

    /**
     * 处理下载广播消息的handler
     */
    Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // arg1 of 1 means a finished download and -1 a failed one. The payload is
            // "id;title;fileName", for example "12;Pack;pack.zip" gives id 12, title Pack and file
            // pack.zip. Missing parts stay null, and the id is parsed with a null default.
            switch (msg.arg1) {
                case 1:
                    // Success handling and its toast happen only for the visible tab; the failure
                    // toast below shows whether or not the tab is visible.
                    if (userVisible) {
                        String mapInfo = msg.obj != null ? msg.obj.toString() : "";
                        String[] mapArray = mapInfo.split(";");
                        Long mapId = null;
                        String title = null;
                        String fileName = null;
                        if (mapArray != null && mapArray.length > 0) {
                            mapId = StringUtil.parseLongOrDefault(mapArray[0], (Long)null);
                            if (mapArray.length > 1) {
                                title = mapArray[1];
                            }
                            if (mapArray.length > 2) {
                                fileName = mapArray[2];
                            }
                        }
                        // applyIfCompatible needs both the id and the file name, and the title map
                        // needs both id and title, so a two-part payload updates only the map.
                        if (mapId != null && fileName != null) {
                            downloadManager.applyIfCompatible(mapId, fileName);
                        }
                        if (mapId != null && title != null) {
                            downloadedTitles.put(mapId, title);
                        }

                        ToastUtil.showToast(activity, getResources().getString(R.string.toast_download_success));
                    }
                    break;
                case -1:
                    ToastUtil.showToast(activity, getResources().getString(R.string.toast_download_faild));

                    break;
                default:
                    break;
            }
            // Both adapters are redrawn for every message, including unknown arg1 values, so rows
            // pick up the new download state.
            if (expandAdapter!=null) {
                expandAdapter.notifyDataSetChanged();
            }
            if (recommendAdapter != null) {
                recommendAdapter.notifyDataSetChanged();
            }
        }
    };


    /**
     * 处理下载UI的刷新
     */
    Handler refreshHandler = new Handler() {
        // Passed into each panel's bind call; any message sent to it just redraws both lists.
        @Override
        public void handleMessage(Message msg) {
            if (expandAdapter!=null) {
                expandAdapter.notifyDataSetChanged();
            }
            if (recommendAdapter != null) {
                recommendAdapter.notifyDataSetChanged();
            }
        }

    };
    McResourcesDao resourceDao;

    /**
     * 注销下载广播
     */
    public void unregisterDownloadReceiver() {
        // Clearing the field makes the second call (onDestroy after onPause) do nothing instead of
        // unregistering twice.
        if (downloadReceiver != null) {
            activity.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterDownloadReceiver();
        // bannerPager is assigned only in createBannerView during onActivityCreated; any exception
        // here is printed and ignored.
        try {
            bannerPager.stopAutoScroll();
        } catch (Exception ex) {
            ex.printStackTrace();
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
        userVisible = isVisibleToUser;
        if (isVisibleToUser) {
            if (resourceDao != null && downloadManager != null) {
                refreshLocalStatus();
            }
            String recommend = "\u63A8\u8350";

            if (isVisibleToUser && tabTitle != null && tabTitle.equals(recommend)) {
                StatisticsUtil.onEvent((Context) getActivity(), "res_texture_recommend", (Map) null);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause removed the receiver, so refreshLocalStatus registers it again here, but only
        // for the tab the user can see.
        if (getUserVisibleHint() && isAdded()) {
            refreshLocalStatus();
        }
        try {
            bannerPager.startAutoScroll();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds downloadedTitles from the database, registers the download receiver once, reloads
     * the manager flag and redraws both lists. An exception part-way is printed and leaves
     * whatever steps already ran in effect.
     */
    public void refreshLocalStatus() {
        try {
            downloadManager.init();

            downloadedTitles.clear();
            List<McResources> list;
            // The lookup for base type 4 uses a different query when the installed game type is
            // the ChinaGame code.
            if (GameInstallUtil.getInstallGameType() != InstallGameTypeEnums.ChinaGame.getCode()) {
                list = resourceDao.findByBaseType(4);//材质
            } else {
                list = resourceDao.findByBaseTypeFromWhere(4);
            }
            if (list != null) {
                for (McResources obj : list) {
                    downloadedTitles.put(obj.getId(), obj.getTitle());
                }
            }
            //注册广播
            if (downloadReceiver == null) {
                // Broadcasts with action PROGRESS_DOWNLOAD_TEXTURE reach downloadHandler through
                // this receiver.
                downloadReceiver = new ResourceDownloadBrocast(downloadHandler);
                activity.registerReceiver(downloadReceiver, new IntentFilter("PROGRESS_DOWNLOAD_TEXTURE"));
            }
            downloadManager.loadEnabledFlag();

            if (expandAdapter != null) {
                expandAdapter.notifyDataSetChanged();
            }
            if (recommendAdapter != null) {
                recommendAdapter.notifyDataSetChanged();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // Resetting pageIndex makes the next response count as the first page, which clears the
        // old groups then. Clearing insertedAd lets a fresh inline ad be placed.
        pageIndex = 1;
        insertedAd = null;
        hasMore = true;
        loadData();
    }

    @Override
    public void onLoadMore() {
        loadData();
    }

    @Override
    public void onFailure(int errorCode, String message) {
        if (!isAdded()) {
            return;
        }
        ToastUtil.showToast(activity.getApplicationContext(), message);
        hideLoading();
        hasMore = false;
        listView.onLoadMoreComplete();
        listView.hideFooterView();
        expandableList.onRefreshComplete();
    }

    /**
     * Joins the first incoming group into the last stored group when their timestamps match, by
     * rewriting newGroups in place. Example: stored [A(3), B(2)] and incoming [B(4), C(1)] become
     * stored [A] and incoming [B(6), C], and onSuccess2 then appends to give [A, B(6), C]. The
     * merged group reuses the old item list object. An empty incoming list throws on get(0), which
     * is printed, and nothing is merged.
     */
    public void mergeWithLastGroup(List<MapReflashResource> newGroups) {
        try {
            if (resourceGroups != null && resourceGroups.size() > 0) {
                String lastData = resourceGroups.get(resourceGroups.size() - 1).getTimestamp();
                if (lastData.equals(newGroups.get(0).getTimestamp())) {
                    List<ResourceDetailEntity> oldGroupDetails = resourceGroups.get(resourceGroups.size() - 1).getDataItems();
                    oldGroupDetails.addAll(newGroups.get(0).getDataItems());
                    newGroups.remove(0);
                    resourceGroups.remove(resourceGroups.size() - 1);

                    MapReflashResource mergedGroup = new MapReflashResource();
                    mergedGroup.setTimestamp(lastData);
                    mergedGroup.setDataItems(oldGroupDetails);
                    newGroups.add(0, mergedGroup);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Needed after every page because group clicks are consumed, so the user cannot expand groups
     * by hand.
     */
    public void expandAllGroups() {
        for (int i = 0; i < expandAdapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
    }

    @Override
    public boolean isCancelled() {
        return !isAdded();
    }

    @Override
    public void onSuccess2(MapReflashResourceRespones items2) {
        if (!isAdded()) {
            return;
        }

        hideLoading();
        if (items2 != null) {
            pageIndex++;
            if (pageIndex == 2) {
                resourceGroups.clear();
                expandableList.onRefreshComplete();
            }
            // A non-empty page keeps loading on even if it was the last one, so the end is found
            // by one more request that comes back empty.
            if (items2.getAllData().size() > 0) {
                hasMore = true;
            } else {
                hasMore = false;
            }

            // Must run before addAll because it replaces the head of the incoming list and drops
            // the stored tail group it merged.
            mergeWithLastGroup(items2.getAllData());
            resourceGroups.addAll(items2.getAllData());

            // Inline ads are requested only with the first page, for the first group's items. Two
            // slots are asked for, adStartIndex and 184; each result overwrites insertedAd when it
            // arrives.
            if (pageIndex == 2 && resourceGroups.size() > 0 && resourceGroups.get(0) != null && resourceGroups.get(0).getDataItems() != null) {
                if (adStartIndex>0) {
                    loadInsertedAd(adStartIndex);
                    loadInsertedAd(184);
                }
            }
            // Also runs on later pages; the contains check in insertInlineAd keeps an already
            // placed ad from being added twice.
            insertInlineAd();

            expandAdapter.notifyDataSetChanged();
            expandAllGroups();

            listView.onLoadMoreComplete();
            listView.hideFooterView();
        } else {
            hasMore = false;
            listView.onLoadMoreComplete();
            listView.hideFooterView();
        }
    }

    private void loadInsertedAd(int ad) {
        // On arrival the ad is stored and placed through insertInlineAd, unless the fragment has
        // been detached.
        new AdLoader(1).insertResourceAd(this, ad, expandAdapter, resourceGroups.get(0).getDataItems(), new AdLoader.AdCallback(){
            @Override
            public void onAdLoaded(Object result) {
                if (!isAdded()) {
                    return;
                }
                insertedAd = (ResourceAdDetailEntity) result;
                insertInlineAd();
            }
        });
    }

    private void insertInlineAd() {
        // Places the ad into the first group at its own position when that group has more items
        // than the position, for example position 3 in a 10-item group lands at index 3. Otherwise
        // it is appended to the end of the first group, but only when a second group exists. The
        // contains check blocks duplicates across the many calls.
        if (insertedAd != null && resourceGroups.size() > 0 && !resourceGroups.get(0).getDataItems().contains(insertedAd)) {
            if(resourceGroups.get(0).getDataItems().size() > insertedAd.position){
                resourceGroups.get(0).getDataItems().add(insertedAd.position, insertedAd);
                expandAdapter.notifyDataSetChanged();
            } else if (resourceGroups.size() > 1) {
                resourceGroups.get(0).getDataItems().add(insertedAd);
                expandAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Reads resourceGroups directly, with no copy. Group and child ids are plain positions, which
     * matches hasStableIds returning false.
     */
    class ResourceExpandAdapter extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {

            return getChildItem(groupPosition, childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {

            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Any exception, such as an out-of-range group, is printed and counted as no children.
            try {
                if (getGroupItem(groupPosition) != null) {
                    return getGroupItem(groupPosition).getDataItems() == null ? 0 : getGroupItem(groupPosition).getDataItems().size();
                } else {
                    return 0;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return 0;
            }
        }

        @Override
        public Object getGroup(int groupPosition) {
            return getGroupItem(groupPosition);
        }

        public MapReflashResource getGroupItem(int groupPosition) {
            // The null check covers only the list; an out-of-range position still throws from get.
            return resourceGroups == null ? null : resourceGroups.get(groupPosition);
        }

        public ResourceDetailEntity getChildItem(int groupPosition, int childPosition) {
            return resourceGroups.get(groupPosition).getDataItems().get(childPosition);
        }

        @Override
        public int getGroupCount() {

            return resourceGroups == null ? 0 : resourceGroups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {

            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            GroupHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(
                        R.layout.map_resource_list_item, null);
                holder = new GroupHolder();
                holder.dateText = (TextView) convertView.findViewById(R.id.date);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.spread_group);

                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            MapReflashResource group = getGroupItem(groupPosition);

            if (group != null) {
                holder.dateText.setText(group.getTimestamp());
            }

            // The checkbox only mirrors the expanded state; with group clicks consumed and all
            // groups expanded it normally shows checked.
            if (isExpanded) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            return convertView;
        }

        class GroupHolder {
            TextView dateText;
            CheckBox checkBox;
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
            super.onGroupCollapsed(groupPosition);
        }


        @Override
        public int getChildType(int groupPosition, int childPosition) {
            if (getChildItem(groupPosition, childPosition) instanceof ResourceAdDetailEntity) {
                return ((ResourceAdDetailEntity) getChildItem(groupPosition, childPosition)).showType;
            } else {
                return 2;
            }
        }

        @Override
        public int getChildTypeCount() {
            return 3;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            ResourceDetailEntity item;
            // Type 0 builds an image ad with a divider, type 1 an icon, title and brief ad row,
            // and every other type (including an ad whose showType is 2) a normal texture row.
            switch (getChildType(groupPosition, childPosition)) {
                case 0:
                    final ResourceAdDetailEntity adEntity0 = (ResourceAdDetailEntity) getChildItem(groupPosition, childPosition);
                    AdViewHolder holder0;
                    if (convertView == null) {
                        holder0 = new AdViewHolder();
                        convertView = new RelativeLayout(activity);
                        holder0.adView = AdViewBuilder.createAdWithDivider(activity, (ViewGroup)convertView, 85, 10, 10, 10, 10);
                        convertView.setTag(holder0);
                    } else {
                        holder0 = (AdViewHolder) convertView.getTag();
                    }
                    // Reloaded on every bind because the holder may have been recycled from
                    // another ad row.
                    holder0.adView.loadAd(activity, adEntity0.imgUrl, 15.0f);
                    holder0.adView.setAdIvOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The click first reports a stat for the ad code and then opens its
                            // link through handleUrlScheme.
                            GameUtils.reportResourceStat(activity, 2, adEntity0.adCode, 300, 1, null);
                            McLauncherUtil.handleUrlScheme((Context) activity, adEntity0.linkUrl);
                        }
                    });
                    break;
                case 1:
                    final ResourceAdDetailEntity item1 = (ResourceAdDetailEntity) getChildItem(groupPosition, childPosition);
                    AdItemHolder adHolder;
                    if (convertView == null) {
                        adHolder = new AdItemHolder();

                        convertView = LayoutInflater.from(activity).inflate(
                                R.layout.map_download_item_ad, null);
                        adHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
                        adHolder.title = (TextView) convertView.findViewById(R.id.title);
                        adHolder.brief = (TextView) convertView.findViewById(R.id.brief);
                        adHolder.spreadAction = convertView.findViewById(R.id.sprend_action);
                        convertView.setTag(adHolder);
                    } else {
                        adHolder = (AdItemHolder) convertView.getTag();
                    }

                    adHolder.title.setText(item1.getTitle());
                    adHolder.brief.setText(item1.brief);

                    ImageLoader.displayImageFlagged(activity, item1.imgUrl, adHolder.icon, true);
                    // The listener is set again on each bind, so a recycled row opens the link of
                    // its current ad.
                    adHolder.spreadAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GameUtils.reportResourceStat(activity, 2, item1.adCode, 300, 1, null);
                            McLauncherUtil.handleUrlScheme((Context) activity, item1.linkUrl);
                        }
                    });
                    break;
                default:
                    TextureDetailPanel holder;
                    if (convertView == null) {
                        convertView = LayoutInflater.from(activity).inflate(R.layout.texture_download_item, null);
                        holder = new TextureDetailPanel();
                        holder.bindViews(convertView);
                        holder.definitionsView = (TextView) convertView.findViewById(R.id.label);
                        holder.openIcon = (ImageView) convertView.findViewById(R.id.check_icon);
                        holder.cornerIcon = (ImageView) convertView.findViewById(R.id.corner_icon);
                        convertView.setTag(holder);
                    } else {
                        holder = (TextureDetailPanel) convertView.getTag();
                    }

                    item = getChildItem(groupPosition, childPosition);
                    // An exception from bind is printed and the row keeps whatever it showed
                    // before.
                    try {
                        holder.bind(activity, TextureResourceFragment.this, false, item, downloadedTitles, downloadManager, refreshHandler, null, false);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
            }

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

    }

    /**
     * 显示筛选对话框
     * @param items 可选项列表
     * @param requestCode 1 为版本，4 为清晰度
     */
    private void showFilterDialog(ArrayList<VersionItem> items, int requestCode) {
        // A list holding only its fixed first entry (size under 2) is rebuilt, because the static
        // lists in TextureManagerActivity may have been filled since. Rebuilding changes the same
        // list object passed as items, so the dialog shows the new entries.
        if (requestCode == 1 && versionItems.size() < 2) {
            buildVersionItems();
        } else if (requestCode == 4 && clarityItems.size() < 2) {
            buildClarityItems();
        }

        filterDialog = new VersionChooseDialog(activity, R.style.version_dialog, items, requestCode);
        filterDialog.setListener(this);
        filterDialog.show();
    }

    /**
     * Index 0 is a fixed entry created checked, and index i+1 holds the name of
     * TextureManagerActivity.clarityItems[i]; onVersionSelected relies on this one-off shift.
     */
    private void buildClarityItems() {
        clarityItems.clear();
        VersionItem item = new VersionItem("\u5168\u90E8", true);
        clarityItems.add(item);
        if (TextureManagerActivity.clarityItems != null) {
            for (VersionItemsEntity e : TextureManagerActivity.clarityItems) {
                item = new VersionItem(e.getAttributeName(), false);
                clarityItems.add(item);
            }
        }
    }

    /**
     * Same layout as buildClarityItems, taken from TextureManagerActivity.versionItems.
     */
    private void buildVersionItems() {
        versionItems.clear();
        VersionItem item = new VersionItem("\u5168\u90E8", true);
        versionItems.add(item);
        if (TextureManagerActivity.versionItems != null) {
            for (VersionItemsEntity e : TextureManagerActivity.versionItems) {
                item = new VersionItem(e.getAttributeName(), false);
                versionItems.add(item);
            }
        }
    }

    @Override
    public void onVersionSelected(int requestCode, int pos, String title) {
        filterParam = "";
        if (requestCode == 1) {
            //版本号
            for (VersionItem item : versionItems) {
                item.checked = false;
            }
            versionItems.get(pos).checked = true;
            if (pos == 0) {
                versionId = 0;
                checkVersionButton.setText("\u7248\u672C");
            } else {
                checkVersionButton.setText(title);
                // pos - 1 undoes the fixed first entry, so pos 3 reads static index 2.
                versionId = TextureManagerActivity.versionItems.get(pos -1).getAttributeId();
            }
        } else if (requestCode == 4) {
            //材质分辨率
            for (VersionItem item : clarityItems) {
                item.checked = false;
            }
            clarityItems.get(pos).checked = true;
            if (pos == 0) {
                clarityId = 0;
                clarityButton.setText("\u6E05\u6670\u5EA6");
            } else {
                // Any title containing "16x" is shown on the button as just "16x".
                if (title.indexOf("16x")>-1) {
                    clarityButton.setText("16x");
                } else {
                    clarityButton.setText(title);
                }
                clarityId = TextureManagerActivity.clarityItems.get(pos -1).getAttributeId();
            }
        }


        // Version comes first, then clarity. For example versionId 5 and clarityId 9 give "5,9",
        // clarity alone gives "9", and both 0 give "".
        if (versionId != 0) {
            filterParam = String.valueOf(versionId);
        }
        if (clarityId != 0) {
            if (!StringUtil.isEmpty(filterParam)) {
                filterParam = filterParam + "," + String.valueOf(clarityId);
            } else {
                filterParam = String.valueOf(clarityId);
            }
        }

        pageIndex = 1;
        insertedAd = null;
        hasMore = true;

        emptyLayout.setVisibility(View.GONE);
        if (!NetToolUtil.isNetworkAvailable(activity)) {
            resourceGroups.clear();
            expandAdapter.notifyDataSetChanged();
            hideLoading();
            showNetError();

            emptyLayout.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
            if (emptyText != null) {
                emptyText.setText(activity.getResources().getString(R.string.no_wifi_map));
            }
        } else {
            // The old groups are cleared at once here rather than on response, so results from the
            // previous filter do not stay visible.
            resourceGroups.clear();
            expandAdapter.notifyDataSetChanged();
            requestResourceList();
            showLoading();
        }

        // Dismisses the dialog opened by showFilterDialog, which set the field.
        filterDialog.dismiss();
    }

    @Override
    public void onRefreshUi(MyWalletBuyController controller) {
        if (expandAdapter!=null) {
            expandAdapter.notifyDataSetChanged();
        }
        if (recommendAdapter != null) {
            recommendAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The reported depth is pageIndex minus one, the number of pages loaded; pageIndex itself is
     * left as it is.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Only two fixed titles send the end-page event; other tabs and a fragment with no
            // activity send nothing.
            if (tabTitle == null || getActivity() == null) {
                return;
            }
            if (tabTitle.equals("\u7CBE\u54C1")) {
                StatisticsUtil.onEvent(getActivity(), "res_texture_end_page", "res_texture_boutique", String.valueOf(pageIndex - 1));
            } else if (tabTitle.equals("\u63A8\u8350")) {
                StatisticsUtil.onEvent(getActivity(), "res_texture_end_page", "res_texture_recommend", String.valueOf(pageIndex - 1));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rows for the recommend header list. It reads recommendItems directly, which
     * loadRecommendList replaces on each success.
     */
    class RecommendAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return recommendItems == null ? 0 : recommendItems.size();
        }

        public ResourceDetailEntity getEntity(int position) {
            return recommendItems == null ? null : recommendItems.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getEntity(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextureDetailPanel holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.texture_download_recommend_item, null);
                holder = new TextureDetailPanel();
                holder.bindViews(convertView);
                holder.definitionsView = (TextView) convertView.findViewById(R.id.label);
                holder.openIcon = (ImageView) convertView.findViewById(R.id.check_icon);
                holder.cornerIcon = (ImageView) convertView.findViewById(R.id.corner_icon);
                convertView.setTag(holder);
            } else {
                holder = (TextureDetailPanel) convertView.getTag();
            }
            ResourceDetailEntity item = getEntity(position);
            // The icon's layout params are changed in place: a skin item gets 70x70 dp and any
            // other base type 110x65 dp.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.icon.getLayoutParams();
            if (item.getBaseTypeId().intValue() == McResourceBaseTypeEnums.Skin.getCode()) {
                params.width = DensityUtil.dip2px(getActivity(), 70.0f);
                params.height = DensityUtil.dip2px(getActivity(), 70.0f);
            } else {
                params.width = DensityUtil.dip2px(getActivity(), 110.0f);
                params.height = DensityUtil.dip2px(getActivity(), 65.0f);
            }

            try {
                // Binds with the row position and a different argument set from the expandable
                // list rows; exceptions are printed and the row keeps its old content.
                holder.bind(activity, TextureResourceFragment.this, false, item, downloadedTitles, downloadManager, refreshHandler,null, true, position, true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return convertView;
        }

    }


    /**
     * Loads the text-ad grid under the banner. With at least one item it attaches bannerView if
     * needed, shows the grid and uses one column per item, so 3 ads make a single row of 3. Empty,
     * null or failed results hide only the grid and leave bannerView visibility as it is.
     */
    public void loadBottomAds() {
        if (gridAdId<=0) {
            return;
        }
        ServiceRegistry.getAdApi().loadAd(gridAdId, new ApiCallback<AdResult>(){
            @Override
            public boolean isCancelled() {
                return !isAdded();
            }

            @Override public void onSuccess(ApiResponse<AdResult> resp) {
                if (!isAdded()) {
                    return;
                }
                if (resp != null  && resp.getResult() != null && resp.getResult().getData() != null) {
                    if (gridAdapter != null && resp.getResult().getData().size() > 0) {
                        // The pager and grid loads race. Whichever succeeds first attaches
                        // bannerView, and the child-count check keeps the second from adding it
                        // again.
                        if (bannerContainer.getChildCount() == 0) {
                            bannerContainer.addView(bannerView);
                        }
                        bannerView.setVisibility(View.VISIBLE);
                        bannerGrid.setVisibility(View.VISIBLE);
                        gridAdapter.setItems(resp.getResult().getData());
                        bannerGrid.setNumColumns(gridAdapter.getCount());
                        gridAdapter.notifyDataSetChanged();
                    } else {
                        bannerGrid.setVisibility(View.GONE);
                    }
                } else {
                    bannerGrid.setVisibility(View.GONE);
                }
            }

            @Override public void onFailure(int errorCode, String message) {
                if (!isAdded()) {
                    return;
                }
                bannerGrid.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Loads the banner ads for the auto-scroll pager, attaching and showing bannerView and
     * building one dot per ad when data arrives. A null result or failure hides bannerView, grid
     * included.
     */
    public void loadBannerAds() {
        if (pagerAdId <= 0) {
            return;
        }

        ServiceRegistry.getAdApi().loadAd(pagerAdId, new ApiCallback<AdResult>(){
            @Override
            public boolean isCancelled() {
                return !isAdded();
            }

            @Override public void onSuccess(ApiResponse<AdResult> resp) {
                if (!isAdded()) {
                    return;
                }

                if (resp != null  && resp.getResult() != null && resp.getResult().getData() != null) {
                    // setAds ignores an empty list, so the pages from an earlier load stay in the
                    // adapter even when the view is hidden below.
                    pagerAdapter.setAds(resp.getResult().getData());
                    if (bannerPager != null && resp.getResult().getData() != null && resp.getResult().getData().size() >0) {
                        if (resp.getResult().getData().size() > 1) {
                            // Page 0 is the wrap copy of the last ad, so with several ads the
                            // pager starts on page 1, the first real one.
                            bannerPager.setCurrentItem(1);
                        }
                        if (bannerContainer.getChildCount() == 0) {
                            bannerContainer.addView(bannerView);
                        }
                        bannerView.setVisibility(View.VISIBLE);
                        bannerView.findViewById(R.id.bannar_layout).setVisibility(View.VISIBLE);
                        buildDots(resp.getResult().getData());
                    } else {
                        bannerView.setVisibility(View.GONE);
                        bannerView.findViewById(R.id.bannar_layout).setVisibility(View.GONE);
                    }
                } else {
                    bannerView.setVisibility(View.GONE);
                    bannerView.findViewById(R.id.bannar_layout).setVisibility(View.GONE);
                }
            }

            @Override public void onFailure(int errorCode, String message) {
                if (!isAdded()) {
                    return;
                }
                bannerView.setVisibility(View.GONE);
                bannerView.findViewById(R.id.bannar_layout).setVisibility(View.GONE);
            }
        });
    }

    private View createBannerView(){
        // The pager height is one sixth of the screen height, for example 1920 px gives 320 px.
        int bannerHeight = activity.getResources().getDisplayMetrics().heightPixels / 6;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, bannerHeight);
        bannerView = LayoutInflater.from(activity).inflate(R.layout.community_top_banner_item_layout, null);
        bannerView.setVisibility(View.GONE);
        bannerPager = (AutoScrollViewPager) bannerView.findViewById(R.id.top_flipper);
        dotLayout = (LinearLayout)bannerView.findViewById(R.id.ad_dot);
        bannerGrid = (GridView)bannerView.findViewById(R.id.bottom_flipper);
        // On SDK level 10 and below the grid gets a fixed background and a 30 dp height.
        if(Build.VERSION.SDK_INT<=10){
            bannerGrid.setBackgroundColor(Color.parseColor("#fffbe9"));
            if (bannerGrid.getLayoutParams() != null) {
                bannerGrid.getLayoutParams().height = DisplayUtil.dip2px(activity, 30);
            }
        }

        gridAdapter = new BannerGridAdapter(activity);
        bannerGrid.setAdapter(gridAdapter);
        bannerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                AdInfo info = (AdInfo) gridAdapter.getItem(position);
                if (info != null && !StringUtil.isEmpty(info.getOrgUrl())) {
                    StatisticsUtil.onEvent(activity, "map_hot_list_ad_txt_link/" + info.getName(), "map_hot_list_ad_txt_link");
                    GameUtils.sendResourceStat(activity, 2, info.getId(), 300, 1);
                    McLauncherUtil.handleUrlScheme((Context) activity, info.getOrgUrl());
                }
            }
        });

        // The adapter registers itself as the pager's page change listener in its constructor, and
        // the callback drives the dot indicator.
        pagerAdapter = new BannerPagerAdapter(activity, bannerTitle, bannerPager, new BannerClickCallback());
        bannerPager.setLayoutParams(lp);
        bannerPager.setAdapter(pagerAdapter);
        // Scrolls every 4000 ms, cycles past the end and stops while the user touches it.
        bannerPager.setInterval(4000L);
        bannerPager.setCycle(true);
        bannerPager.setBorderAnimation(true);
        bannerPager.setStopScrollWhenTouch(true);
        bannerPager.setSlideBorderMode(1);
        return bannerView;
    }

    /**
     * Holds one ImageView per page with a wrap copy at each end: ads A, B, C give pages [C, A, B,
     * C, A], count 5. onPageSelected jumps from the copies to the real pages to make scrolling
     * look endless.
     */
    class BannerPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener{
        private List<AdInfo> ads = new ArrayList<AdInfo>();
        private LinkedList<View> pageViews = new LinkedList<View>();
        private Activity activity;
        private ViewPager pager;
        private ArgsCallback clickCallback;
        private String tabTitle;

        public BannerPagerAdapter(Activity activity, String tabTitle, ViewPager pager, ArgsCallback clickCallback) {
            this.activity = activity;
            this.pager = pager;
            this.clickCallback = clickCallback;
            this.tabTitle = tabTitle;
            pager.setOnPageChangeListener(this);
        }

        /**
         * A null or empty list is ignored and the old pages are kept.
         */
        public void setAds(List<AdInfo> ads) {
            if (ads != null && ads.size() > 0) {
                this.ads.clear();
                this.ads.addAll(ads);
                rebuildPages();
            }
        }

        // 首尾各多加一页，用于循环滑动
        private void rebuildPages() {
            // Only one view list is kept, and pages are rebuilt each time the ads change.
            if (ads.size() > 0) {
                pageViews.clear();
                addPage(ads.get(ads.size() - 1));

                for (AdInfo a:ads) {
                    addPage(a);
                }
                addPage(ads.get(0));
            }
            notifyDataSetChanged();
        }

        /**
         * Page p from 1 up maps to ads[p - 1] to skip the leading copy. An index past the list
         * throws, which is printed and returns null, so a click there does nothing.
         */
        public AdInfo getAdAt(int position) {
            try {
                if (position == 0) {
                    return ads.get(position);
                } else {
                    return ads.get(position - 1);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }

        }

        public void addPage(AdInfo ad) {
            // The view id is set to the ad id and the image is loaded straight away, so every page
            // view exists before the pager asks for it.
            String imgUrl = ad.getImgUrl();
            int pageId = ad.getId();
            ImageView view = new ImageView(activity);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setId(pageId);
            ImageLoader.displayImage(activity, imgUrl, view);
            pageViews.add(view);
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key returned by instantiateItem is the page view itself, so comparing with
            // equals is enough.
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = pageViews.get(position);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdInfo ad = getAdAt(position);
                    if (ad != null && !StringUtil.isEmpty(ad.getOrgUrl())) {
                        StatisticsUtil.onEvent(activity, "map_hot_list_ad_image_link/" + ad.getName(), "map_hot_list_ad_image_link");
                        GameUtils.sendResourceStat(activity, 2, ad.getId(), 300, 1);
                        McLauncherUtil.handleUrlScheme((Context) activity, ad.getOrgUrl());
                    }
                }
            });
            ((ViewPager) container).addView(view,0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((ImageView)object);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {

            if (pageViews.size() > 1) {

                if (position < 1) { //首位之前，跳转到末尾（N）
                    position = ads.size();
                    pager.setCurrentItem(position,false);
                }else if(position > ads.size()){ //末位之后，跳转到首位（1）
                    position = 1;
                    pager.setCurrentItem(position,false);
                }
            }
            if (clickCallback != null) {
                if (position >= 1) {
                    clickCallback.handle(position - 1);
                }
            }

        }
    }
    /**
     * Keeps the list handed to setItems as is, with no copy; getCount and getItem read it
     * directly.
     */
    class BannerGridAdapter extends BaseAdapter {
        private List<AdInfo> items;
        private Activity activity;

        public BannerGridAdapter(Activity activity) {
            this.activity = activity;
        }

        public void setItems(List<AdInfo> items) {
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
                convertView = LayoutInflater
                        .from(activity)
                        .inflate(
                                R.layout.item_community_top_grid_view,
                                null);
                holder = new GridItemHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.tag_image);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (GridItemHolder) convertView.getTag();
            }
            // A bad item is printed and its cell keeps whatever a recycled view showed.
            try {
                AdInfo info = (AdInfo) getItem(position);
                if (info != null) {
                    ImageLoader.displayImage(activity, info.getImgUrl(), holder.icon);
                    holder.title.setText(info.getName());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return convertView;
        }

        class GridItemHolder {
            ImageView icon;
            TextView title;
        }
    }
    /**
     * Turns every dot gray and then dot p orange. An out-of-range p throws after the gray pass, is
     * printed, and leaves all dots gray.
     */
    private void updateDotIndicator(int p) {
        try {
            if (dotLayout!= null) {
                int count = dotLayout.getChildCount();
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        ((ImageView) dotLayout.getChildAt(i))
                                .setImageResource(R.drawable.dot_gray);
                    }
                    ((ImageView) dotLayout.getChildAt(p))
                            .setImageResource(R.drawable.dot_orange);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Called by BannerPagerAdapter.onPageSelected, not on clicks, with the dot index as its first
     * argument, which it parses and passes to updateDotIndicator.
     */
    class BannerClickCallback implements ArgsCallback {
        @Override
        public void handle(Object... args) {
            if (args != null) {
                Integer p = Integer.valueOf(args[0].toString());
                if (p != null) {
                    updateDotIndicator(p);
                }
            }
        }
    }
    /**
     * Rebuilds one dot per ad with 4 dp side padding and the first dot orange. A single ad leaves
     * the dot row empty, since one dot gives no position to show.
     */
    private void buildDots(List<AdInfo> ads) {
        if (dotLayout!=null && ads != null && ads.size() > 0) {
            dotLayout.removeAllViews();
            if (ads.size() > 1) {
                for (int i = 0; i < ads.size(); i++) {
                    ImageView item = new ImageView(activity);
                    if (i == 0) {
                        item.setImageResource(R.drawable.dot_orange);
                    } else {
                        item.setImageResource(R.drawable.dot_gray);
                    }
                    item.setPadding(ContributeHelper.dpToPx(activity, 4.0f), 0,
                            ContributeHelper.dpToPx(activity, 4.0f), 0);
                    dotLayout.addView(item);
                }
            }
        }
    }
}
