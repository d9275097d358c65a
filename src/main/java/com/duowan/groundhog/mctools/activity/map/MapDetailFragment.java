/*
 * Shows a paged, pull-to-refresh list of map resources and picks one of four remote queries from
 * the fields set at construction: a base-type listing when baseTypeId is positive, a project
 * detail with a top header when groupId is set, a sorted listing by type, attribute and sort id,
 * or a keyword search. Each successful response appends its items to resourceList, advances page,
 * and turns hasMore off once a page brings fewer than 20 items. Pull-to-refresh and the rank
 * dialog reset page to 1, so the next response replaces the list. A broadcast receiver, live
 * between onResume and onPause, feeds a Handler that appends finished download ids to a
 * semicolon-delimited string the adapter uses, and each resume rebuilds that string from local
 * storage on a worker thread. Banner and in-list ads and, for projects, comment counts are fetched
 * separately and merged into the header or list when they arrive.
 */
package com.duowan.groundhog.mctools.activity.map;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.brocast.ResourceDownloadBrocast;
import com.duowan.groundhog.mctools.activity.callback.TouchCallback;
import com.duowan.groundhog.mctools.activity.comment.CommentActivity;
import com.duowan.groundhog.mctools.activity.item.VersionItem;
import com.duowan.groundhog.mctools.activity.map.adapter.MapResourceAdapter;
import com.duowan.groundhog.mctools.activity.resource.ResourceTabListener;
import com.duowan.groundhog.mctools.activity.wallet.MyWalletBuyController;
import com.duowan.groundhog.mctools.activity.wallet.MyWalletBuyableFragment;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.task.AdLoader;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.widget.VersionChooseDialog;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshBase;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshListView;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.core.prefs.GameInstallUtil;
import com.selbezo.model.entity.MapResourceListItemRespone;
import com.selbezo.model.entity.McResourceProjectDetailEntity;
import com.selbezo.model.entity.McResourceProjectTopEntity;
import com.selbezo.model.entity.ResourceAdDetailEntity;
import com.selbezo.model.entity.ResourceDetailEntity;
import com.selbezo.model.entity.VersionItemsEntity;
import com.selbezo.model.enums.InstallGameTypeEnums;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.model.persistence.McResources;
import com.selbezo.model.result.CommentLikeNumResult;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.persistence.McResourcesDao;
import com.selbezo.pesdk.archive.WorldItem;
import com.selbezo.util.DateFormatUtils;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own ValueCallback2 for the sorted-listing and search queries, so the onSuccess2,
 * onFailure and isCancelled below serve those paths, while the base-type and project paths use
 * anonymous callbacks with their own handling.
 */
public class MapDetailFragment extends MyWalletBuyableFragment implements
        ResourceTabListener, VersionChooseDialog.VersionSelectListener, PullToRefreshBase.OnRefreshListener,
        PullToRefreshListView.OnLoadMoreListener,
        ValueCallback2<MapResourceListItemRespone> {

    PullToRefreshListView pullListView;

    PullToRefreshListView.MyListView listView;

    MapResourceAdapter adapter;

    /**
     * Backing list handed to the adapter through setResources; holds resource entries plus any
     * inserted ad, and is cleared when a first-page response arrives.
     */
    List<ResourceDetailEntity> resourceList = new ArrayList<ResourceDetailEntity>();

    McResourcesDao resourceStore;

    ResourceDownloadBrocast downloadReceiver;

    /**
     * Downloaded resource ids as text that starts and ends with ';', e.g. ';12;34;'; written by
     * the download Handler on the UI thread and rebuilt by loadDownloadedIds on a worker thread.
     */
    private String downloadedIds = ";";

    Activity activity;


    LinearLayout connectLayout;

    TextView connectDescView;

    private Button versionButton;

    private String typeId;

    private String attributeId;

    private String title;
    
    private String searchKeyword;

    /**
     * Next page to request, 1-based; incremented after each successful load, so after n loaded
     * pages it equals n + 1.
     */
    private int page;

    /**
     * Ad slot id for the banner and list ads: 100 by default, 112 once the project header is
     * added, and back to 100 when showTime is set without a sortId.
     */
    private int listMode = 100;

    /**
     * Cleared when a response is null or carries fewer than 20 items; while false, loadResources
     * only shows the no-more-data toast.
     */
    private boolean hasMore;
    /**
     * Ad waiting for, or already given, a place in resourceList; nulled on refresh and on a new
     * rank or version choice so a fresh one can be loaded.
     */
    private ResourceAdDetailEntity adEntity;

    private String sortId;

    private boolean showTime;

    DownloadManager downloadManager;

    /**
     * Empty container added under the project header and used as the banner host in loadData;
     * stays null in the other modes, which skips the banner.
     */
    private RelativeLayout headerLayout;

    private View commentLayout;

    private TextView hotView;

    private TextView updateView;

    private String groupId;

    private ImageView iconView;

    private TextView descView;

    private TextView commentView;

    TextView titleView;

    private Button rankButton;

    /**
     * Version dialog entries, built lazily in showVersionDialog: a leading catch-all entry at
     * index 0 followed by one per MapManagerActivity.versionItems, so dialog position p maps to
     * index p - 1 of that list.
     */
    private ArrayList<VersionItem> versionItems = new ArrayList<VersionItem>();

    private ArrayList<VersionItem> rankItems = new ArrayList<VersionItem>();

    private VersionChooseDialog versionDialog;

    /**
     * Sort ids parallel to rankItems, indexed by the dialog position chosen in onVersionSelected.
     */
    private String[] rankValues;

    private int baseTypeId;

    /**
     * Notified on every touch of the list; not saved in the instance state, so after recreation it
     * is set only through setArgs.
     */
    private TouchCallback touchCallback;

    private LayoutInflater inflater;

    /**
     * Receives download results from ResourceDownloadBrocast on the main thread: arg1 carries the
     * status and the text of obj up to the first ';' is read as the resource id.
     */
    Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            int status = msg.arg1;
            String result = msg.obj == null ? "" : msg.obj.toString();
            String[] resultArray = result.split(";");
            Long resId = null;
            // The length check covers text such as ';', whose split yields no elements; a first
            // segment that is not a number leaves resId null, so nothing is appended.
            if (resultArray != null && resultArray.length > 0) {
                resId = StringUtil.parseLongOrDefault(resultArray[0], null);
            }
            switch (status) {
                // Status 1 is a finished download: its id is appended, e.g. ';12;' becomes
                // ';12;34;', and the adapter receives the new string.
                case 1:
                    if (resId != null) {
                        downloadedIds = downloadedIds + resId + ";";
                        adapter.setSeparator(downloadedIds);
                    }
                    ToastUtil.showToast(activity.getApplicationContext(),
                            R.string.toast_download_success);
                    break;
                // Status -1 only shows the failure toast; any other status changes nothing but the
                // redraw below.
                case -1:
                    ToastUtil.showToast(activity.getApplicationContext(),
                            R.string.toast_download_faild);
                    break;
                default:
                    break;
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        };
    };

    /**
     * No-argument constructor used when the system recreates the fragment; the fields are then
     * filled from the saved Bundle in onActivityCreated.
     */
    public MapDetailFragment() {

    }

    /**
     * Main constructor that every other one delegates to; page starts at 1 and no ad is held.
     */
    public MapDetailFragment(String typeId, String attributeId, String title, String search,
            String sortId, boolean isShowTime, String groupId, int baseTypeId, TouchCallback callback) {
        this.typeId = typeId;
        this.attributeId = attributeId;
        this.title = title;
        this.searchKeyword=search;
        page = 1;
        adEntity = null;
        this.sortId = sortId;
        this.showTime = isShowTime;
        this.groupId = groupId;
        this.baseTypeId = baseTypeId;
        this.touchCallback = callback;

    }

    public MapDetailFragment(String typeId, String attributeId, String title,String search,
            String sortId, boolean showTime) {
        this(typeId, attributeId, title,search, sortId, showTime, null, 0, null);
    }

    public MapDetailFragment(String typeId, String attributeId, String title,String search,
            String sortId, String groupId) {
        this(typeId, attributeId, title,search, sortId, false, groupId, 0, null);
    }

    public MapDetailFragment(String typeId, String attributeId, String title,String search,
            String sortId, TouchCallback callback) {
        this(typeId, attributeId, title,search, sortId, false, null, 0, callback);
    }

    // 最新地图
    public MapDetailFragment(int baseTypeId, TouchCallback callback) {
        // Leaves every string null with showTime true, so onActivityCreated adds no rank header
        // and loadResources takes the base-type branch when baseTypeId is positive.
        this(null, null, null, null,null, true, null, baseTypeId, callback);
    }

    @Override
    public void setArgs(Object... args) {

        // A null array throws; an empty array or a first element that is not a TouchCallback is
        // caught and printed, keeping the previous callback, while a null first element clears it.
        if (args == null)
            throw new RuntimeException("Invalid arguments!");
        try {
            touchCallback = (TouchCallback) args[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        this.inflater = inflater;
        // Inflates without a parent; the inflater is kept because buildTopHeader and
        // addVersionHeader inflate their headers with it later.
        return inflater.inflate(R.layout.map_search_detail_fragment, null);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.activity = getActivity();
        // Restores from the keys written in onSaveInstanceState; page and ad are reset so the
        // restored list loads from the first page again.
        if (savedInstanceState != null) {
            typeId = savedInstanceState.getString("typeId");
            attributeId=savedInstanceState.getString("attributeId");
            title=savedInstanceState.getString("title");
            searchKeyword=savedInstanceState.getString("search");
            sortId = savedInstanceState.getString("sortId");
            showTime = savedInstanceState.getBoolean("isShowTime");
            groupId = savedInstanceState.getString("groupId");
            baseTypeId = savedInstanceState.getInt("baseTypeId", 0);
            page = 1;
            adEntity = null;
        }

        pullListView = (PullToRefreshListView) getView().findViewById(
                R.id.map_list);
        connectLayout = (LinearLayout) getView().findViewById(R.id.connect);
        adapter = new MapResourceAdapter(activity, this, false, sortId, showTime);
        listView = pullListView.getrefreshableView();
        pullListView.setOnRefreshListener(this);
        listView.setOnLoadMoreListener(this);
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent arg1) {
                if (touchCallback != null) {
                    touchCallback.onTouched();
                }
                // Returning false lets the list still handle the touch and scroll; the callback is
                // only notified.
                return false;
            }
        });

        downloadManager = (DownloadManager) activity
                .getSystemService(Context.DOWNLOAD_SERVICE);

        connectDescView = (TextView) getView().findViewById(R.id.connnet_desc);
        resourceStore = new McResourcesDao(activity);
        getView().findViewById(R.id.btn_conect).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Retry button: hasMore is forced true so loadResources does not stop at
                        // its no-more-data check.
                        hasMore = true;
                        loadResources();

                    }
                });
        hasMore = true;
        // Project mode adds the top header and the empty banner container, and switches the ad
        // slot to 112.
        if (groupId != null) {
            listView.addHeaderView(buildTopHeader());
            listMode = 112;
            addEmptyHeader();
        }
        // showTime without a sortId resets the slot to 100 even in project mode; otherwise the
        // rank header is added only when neither project nor base-type mode is active.
        if (showTime && sortId == null) {
            listMode = 100;
        } else if (groupId == null && baseTypeId <= 0) {
            addVersionHeader();
        }

        // Headers are added before setAdapter, which older ListView versions require for header
        // views to appear.
        listView.setAdapter(adapter);
    }

    @Override
    public boolean loadData(boolean forceUpdate) {
        // forceUpdate true returns at once without loading; otherwise this starts the first
        // request, the banner when the project container exists, and the comment counts for a
        // project.
        if (forceUpdate)
            return true;
        showLoading();
        loadResources();
        if (headerLayout != null) {
            AdLoader adLoader = new AdLoader();
            adLoader.showBannerAd(this, activity,
                    listMode, headerLayout,
                    67, 10, 10, 10, 0, 10.0F);
        }

        if (groupId != null) {
            loadCommentStats();
        }
        return true;
    }

    private void addEmptyHeader() {
        headerLayout = new RelativeLayout(activity);
        listView.addHeaderView(headerLayout);

    }

    /**
     * The version selector in this header is always hidden; the rank selector is wired up only
     * when showTime is unset or a sortId exists, and only then is the header added.
     */
    private void addVersionHeader() {
        View header = inflater.inflate(R.layout.inflate_res_header_view, null);
        header.findViewById(R.id.version_layout).setVisibility(View.GONE);

        if (showTime && sortId == null) {
            header.findViewById(R.id.rank_layout).setVisibility(View.GONE);
        } else {
            rankButton = ((Button) header.findViewById(R.id.check_rank));
            rankButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Type 2 marks the rank dialog, which onVersionSelected handles in its else
                    // branch.
                    showVersionDialog(rankItems, 2);
                }
            });
            buildRankItems();
            listView.addHeaderView(header);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Keys must match those read in onActivityCreated; touchCallback, page and the loaded
        // items are not saved.
        savedInstanceState.putString("typeId", typeId);
        savedInstanceState.putString("attributeId", attributeId);
        savedInstanceState.putString("title", title);
        savedInstanceState.putString("search", searchKeyword);
        savedInstanceState.putString("sortId", sortId);
        savedInstanceState.putBoolean("isShowTime", showTime);
        savedInstanceState.putString("groupId", groupId);
        savedInstanceState.putInt("baseTypeId", baseTypeId);
        super.onSaveInstanceState(savedInstanceState);
    }

    public View buildTopHeader() {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // Icon height is width / 2.2 truncated, e.g. a 1080-pixel-wide display gives a 1080 x 490
        // icon.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, (int) (width / 2.2));
        View header = inflater.inflate(R.layout.project_top_layout, null);
        commentLayout = header.findViewById(R.id.comment_layout);
        hotView = (TextView) header.findViewById(R.id.hot);
        updateView = (TextView) header.findViewById(R.id.update);
        commentView = (TextView) header.findViewById(R.id.comment_text);
        iconView = (ImageView) header.findViewById(R.id.icon);
        descView = (TextView) header.findViewById(R.id.desc);
        iconView.setLayoutParams(params);
        titleView = (TextView) header.findViewById(R.id.title);
        titleView.setVisibility(View.VISIBLE);
        if (title != null)
            titleView.setText(title);
        ImageView backView = (ImageView) header.findViewById(R.id.back);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.finish();

            }
        });
        return header;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Registers only when none is live, so repeated resumes do not stack receivers;
            // onPause unregisters and nulls it, so each resume registers a new one.
            if (downloadReceiver == null) {
                downloadReceiver = new ResourceDownloadBrocast(downloadHandler);
                activity.registerReceiver(downloadReceiver, new IntentFilter(
                        "PROGRESS_DOWNLOAD_MAP"));
            }
            // Reloaded on every resume so the download marks follow local storage as of that
            // moment.
            loadDownloadedIds();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadDownloadedIds() {
        // Builds the string on the shared executor, writing downloadedIds from that worker thread,
        // then posts the adapter update to the UI thread.
        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                // Reset first so ids no longer present are dropped; if the source list is null the
                // method returns before posting, and the adapter keeps its previous string.
                downloadedIds = ";";
                // China-game installs read ids from the local resource table with base type 1;
                // other installs use the ids of the game's world items.
                if (GameInstallUtil.getInstallGameType() == InstallGameTypeEnums.ChinaGame
                        .getCode()) {
                    List<McResources> downloadedItems = resourceStore
                            .findByBaseType(1);
                    if (downloadedItems == null)
                        return;

                    for (McResources resItem : downloadedItems) {
                        downloadedIds = downloadedIds + resItem.getId() + ";";
                    }
                } else {
                    List<WorldItem> items = GameInstallUtil
                            .getWorldItems(activity);
                    if (items == null)
                        return;
                    for (WorldItem item : items) {
                        downloadedIds = downloadedIds + item.getId() + ";";
                    }
                }
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.setSeparator(downloadedIds);
                            adapter.notifyDataSetChanged();
                        }

                    }
                });

            }
        });
    }

    public void loadResources() {
        // Shared by the first load, load-more, retry and refresh; when hasMore is false it toasts
        // and resets the load-more footer so that footer can trigger again.
        if (!hasMore) {
            showToast(R.string.no_more_data);
            listView.resetLoading();
            return;
        }

        // Hidden before each attempt and shown again only on the offline branch.
        connectLayout.setVisibility(View.GONE);
        // Offline: the list is emptied and the retry panel with its button is shown instead of
        // sending a request.
        if (!NetToolUtil.isNetworkAvailable(activity)) {
            resourceList.clear();
            adapter.notifyDataSetChanged();
            pullListView.onRefreshComplete();
            hideLoading();
            showNetError();
            connectLayout.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
            if (connectDescView != null)
                connectDescView.setText(activity.getResources().getString(
                        R.string.no_wifi_map));
        } else if (baseTypeId > 0) {
            // Base-type listing with empty type, attribute and extra arguments and no sort id; its
            // callback also starts the ads on the first page.
            ServiceRegistry.getStatsReporter().getMapResourcesSortedByCondition(baseTypeId, "", "", null, "",
                    page,
                    new ValueCallback2<MapResourceListItemRespone>() {

                        @Override
                        public boolean isCancelled() {
                            return !isAdded();
                        }

                        @Override
                        public void onSuccess2(MapResourceListItemRespone resp) {
                            if (!isAdded()) {
                                return;
                            }
                            hideLoading();
                            if (resp != null) {
                                // A page shorter than 20 items is taken as the last one, e.g. 20
                                // items keep hasMore true and 7 turn it off.
                                if (resp.getDataItems().size() < 20) {
                                    hasMore = false;
                                } else {
                                    hasMore = true;
                                }
                                // Page 1 means a fresh load or refresh, so old items, including
                                // any inserted ad, are dropped before the new ones are appended.
                                if (page == 1) {
                                    resourceList.clear();
                                    pullListView.onRefreshComplete();
                                }
                                ++page;
                                // After the increment, page 2 marks the first page; ads load only
                                // then and only in slot 100, requesting slot 100 and slot 175.
                                if (page == 2
                                        && listMode == 100) {
                                    loadAd(listMode);
                                    loadAd(175);
                                }
                                resourceList.addAll(resp.getDataItems());
                                adapter.setResources(resourceList);
                                adapter.setTag(sortId);
                                // Retries the ad insertion now that the list may be long enough
                                // for its position.
                                showAdIfNeeded();
                                adapter.notifyDataSetChanged();
                                listView.resetLoading();
                            } else {
                                // A null response ends paging without touching the list.
                                hasMore = false;
                                listView.resetLoading();
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String message) {
                            if (!isAdded()) {
                                return;
                            }
                            // Failure keeps the loaded items and page; only the spinners and
                            // footer are reset, so the next load-more asks for the same page
                            // again.
                            hideLoading();
                            listView.resetLoading();
                            pullListView.onRefreshComplete();
                        }
                    });
        } else if (groupId != null) {
            // Project detail for groupId; one response carries both the group's header data and a
            // page of its resources.
            ServiceRegistry.getStatsReporter().getResourceProjectDetail(
                    McResourceBaseTypeEnums.Map.getCode(), groupId, page,
                    new ValueCallback2<ApiResponse<McResourceProjectDetailEntity>>() {

                        @Override
                        public boolean isCancelled() {
                            return !isAdded();
                        }

                        @Override
                        public void onSuccess2(
                                ApiResponse<McResourceProjectDetailEntity> resp) {
                            if (!isAdded()) {
                                return;
                            }
                            hideLoading();
                            // A null response or a null resource list is treated as the end of
                            // data.
                            if (resp != null && resp.getResult().getResources() != null) {
                                if (resp.getResult().getResources().size() < 20) {
                                    hasMore = false;
                                } else {
                                    hasMore = true;
                                }
                                McResourceProjectTopEntity group = resp
                                        .getResult().getGroup();

                                // The header is filled only from the first page and only when the
                                // group has a non-empty header image; the group's title also
                                // replaces the title field.
                                if (page == 1 && group != null && !StringUtil.isEmpty(group.getHeaderImage())) {
                                    ImageLoader.displayImage(activity,
                                            group.getHeaderImage(), iconView);
                                    descView.setText(group.getIntroduction());
                                    title = group.getTitle();
                                    titleView.setVisibility(View.VISIBLE);
                                    titleView.setText(title);
                                    updateView.setText(activity
                                            .getResources()
                                            .getString(
                                                    R.string.project_update,
                                                    DateFormatUtils
                                                            .formatDateTime(group.getPublishTime())));
                                }
                                ++page;
                                // page == 2 after the increment is the same first-page check as in
                                // the base-type branch, placed after the header update.
                                if (page == 2) {
                                    resourceList.clear();
                                    pullListView.onRefreshComplete();
                                }
                                resourceList.addAll(resp.getResult()
                                        .getResources());
                                adapter.setResources(resourceList);
                                adapter.notifyDataSetChanged();
                                listView.resetLoading();
                            } else {
                                hasMore = false;
                                listView.resetLoading();
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String message) {
                            if (!isAdded()) {
                                return;
                            }
                            hideLoading();
                            listView.resetLoading();
                            pullListView.onRefreshComplete();
                        }
                    });
        } else if(StringUtil.isEmpty(searchKeyword)) {
            
            // Sorted listing without a keyword; the result arrives in this fragment's own
            // onSuccess2.
            ServiceRegistry.getStatsReporter().getMapResourcesSortedByCondition(
                    McResourceBaseTypeEnums.Map.getCode(), typeId,
                    attributeId, sortId, "2", page, this);
                    
        }else{
            // Keyword search, also answered through this fragment's onSuccess2.
            ServiceRegistry.getStatsReporter().searchMapResources(
            McResourceBaseTypeEnums.Map.getCode(), searchKeyword,page,this);
        }

    }

    private void loadAd(int slotId) {
        // Only a ResourceAdDetailEntity result is kept and tried for insertion right away; with
        // two slots requested, the one that arrives later replaces adEntity.
        new AdLoader(1).showAd(this, activity, slotId,
                new AdLoader.AdCallback() {

                    @Override
                    public void onAdLoaded(Object adObject) {
                        if (adObject instanceof ResourceAdDetailEntity) {
                            adEntity = (ResourceAdDetailEntity) adObject;
                            showAdIfNeeded();
                        }

                    }
                });
    }

    public void loadCommentStats() {
        // Sends the app's request headers, token and SSO user id with groupId and resource type
        // 110, the same type openComments passes to CommentActivity.
        Map<String, String> headers = ((MyApplication) activity
                .getApplicationContext()).getRequestHeaders();
        String access_token = ((MyApplication) activity.getApplicationContext())
                .getToken();
        long userId = ((MyApplication) activity.getApplicationContext()).getSsoUserId();
        ServiceRegistry.getListApi().getCommentLikeCount(headers,
                access_token, userId, groupId,
                 String.valueOf(110),
                new ValueCallback2<CommentLikeNumResult>() {

                    @Override
                    public boolean isCancelled() {
                        return !isAdded();
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        if (!isAdded()) {
                            return;
                        }
                        // Failure shows the server message as a toast and leaves the comment row
                        // hidden.
                        ToastUtil.showToast(activity, message);

                    }

                    @Override
                    public void onSuccess2(CommentLikeNumResult result) {
                        if (!isAdded()) {
                            return;
                        }
                        // The comment row becomes visible and clickable only after the counts
                        // arrive.
                        commentLayout.setVisibility(View.VISIBLE);
                        commentLayout.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                openComments(false);

                            }
                        });
                        int pv = result.getPv();
                        // Counts above 10000 are shown in units of ten thousand with one decimal
                        // plus the R.string.wan suffix, e.g. 25000 becomes '2.5'; 10000 and below
                        // are shown unchanged.
                        if (pv > 10000) {
                            DecimalFormat fnum = new DecimalFormat("##0.0");
                            String dd = fnum.format((float) pv / 10000);
                            hotView.setText(activity.getResources().getString(
                                    R.string.project_pv,
                                    dd
                                            + activity.getResources()
                                                    .getString(R.string.wan)));
                        } else {
                            hotView.setText(activity.getResources().getString(
                                    R.string.project_pv, pv));
                        }

                        // Comment count followed by the R.string.comment_count_number suffix.
                        commentView.setText(result.getComment()
                                + activity.getResources().getString(
                                        R.string.comment_count_number));
                    }
                });
    }

    private void openComments(boolean isFocused) {
        Intent mainAct = new Intent(activity, CommentActivity.class);
        // Extras identify the project by groupId and resource type 110; focus is passed through as
        // given.
        mainAct.putExtra("resourceType", 110);
        mainAct.putExtra("objectId", groupId);
        mainAct.putExtra("focus", isFocused);
        activity.startActivity(mainAct);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; download broadcasts sent while paused are not
        // handled here.
        unregisterDownloadReceiver();
    }

    public void unregisterDownloadReceiver() {
        // The null check makes repeated calls harmless, which matters because both onPause and
        // onDestroy call this.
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

    @Override
    public void onLoadMore() {
        // Load-more simply requests the next page; loadResources stops it when hasMore is false.
        loadResources();
    }

    @Override
    public void onFailure(int errorCode, String message) {
        // Shared failure handling for the sorted, search and rank-dialog requests; the loaded
        // items and page are kept.
        if (!isAdded()) {
            return;
        }
        hideLoading();
        listView.resetLoading();
        pullListView.onRefreshComplete();
    }

    @Override
    public boolean isCancelled() {
        // Lets the request layer skip this callback once the fragment is detached; onSuccess2 and
        // onFailure check isAdded again themselves.
        return !isAdded();
    }

    @Override
    public void onSuccess2(MapResourceListItemRespone resp) {
        if (!isAdded()) {
            return;
        }
        hideLoading();
        if (resp != null) {
            // Same 20-item rule as the other branches: a shorter page ends paging.
            if (resp.getDataItems().size() < 20) {
                hasMore = false;
            } else {
                hasMore = true;
            }
            ++page;
            // The first page (page 2 after the increment) replaces the list; this path neither
            // loads nor inserts ads.
            if (page == 2) {
                resourceList.clear();
                pullListView.onRefreshComplete();
            }
            resourceList.addAll(resp.getDataItems());
            adapter.setResources(resourceList);
            adapter.setTag(sortId);
            adapter.notifyDataSetChanged();
            listView.resetLoading();
        } else {
            hasMore = false;
            listView.resetLoading();
        }
    }

    // Inserts the loaded ad entry into the list at its configured position, once.
    private void showAdIfNeeded() {
        if (adEntity != null && resourceList != null && adapter != null) {
            if (!resourceList.contains(adEntity)) {
                // The position must not exceed the list size, e.g. position 5 with 3 items waits
                // and a later call after a longer page inserts it at index 5; the contains check
                // above stops a second insertion when both the ad callback and a page load call
                // this.
                if (resourceList.size() >= adEntity.position) {
                    resourceList.add(adEntity.position, adEntity);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // Restarts from page 1 and drops the ad; the old items stay visible until the first-page
        // response clears them.
        page = 1;
        adEntity = null;
        hasMore = true;
        loadResources();

    }

    private void showVersionDialog(ArrayList<VersionItem> items, int type) {
        // Only the version dialog (type 1) builds its items lazily; fewer than two entries means
        // only the leading entry or none was built.
        if (type == 1 && versionItems.size() < 2) {
            buildVersionItems();
        }

        // A new dialog is created on each call and kept so onVersionSelected can dismiss it.
        versionDialog = new VersionChooseDialog(activity,
                R.style.version_dialog, items, type);
        versionDialog.setListener(this);
        versionDialog.show();
    }

    private void buildVersionItems() {
        versionItems.clear();
        // Index 0 is the pre-checked catch-all entry; the rest follow
        // MapManagerActivity.versionItems in order.
        versionItems.add(new VersionItem("全部", true));
        if (MapManagerActivity.versionItems != null) {
            for (VersionItemsEntity item : MapManagerActivity.versionItems) {
                VersionItem versionItem = new VersionItem(
                        item.getAttributeName(), false);
                versionItems.add(versionItem);
            }
        }
    }

    private void buildRankItems() {
        rankItems.clear();
        // Names and rankValues are parallel nine-entry arrays; the first entry is checked by
        // default.
        String[] rankNames = new String[] { "周下载", "月下载", "总下载", "总评分", "总收藏",
                "总人气", "周销量", "月销量", "总销量" };

        rankValues = new String[] { "3_2", "3_3", "3_4", "100_1", "5_4",
                "100_2", "6_2", "6_3", "6_4" };

        for (String name : rankNames) {
            VersionItem rankItem = new VersionItem(name, false);
            rankItems.add(rankItem);
        }
        rankItems.get(0).checked = true;
    }

    @Override
    public void onVersionSelected(int type, int position, String title) {
        // Type 1 sets attributeId from the chosen version, empty for position 0; any other type
        // sets sortId from rankValues at the same position.
        if (type == 1) {
            for (VersionItem item : versionItems) {
                item.checked = false;
            }
            versionItems.get(position).checked = true;
            versionButton.setText(title);

            if (position == 0) {
                attributeId = "";
            } else {
                // Position p maps to MapManagerActivity.versionItems at index p - 1, e.g. position
                // 2 picks its second entry.
                attributeId = MapManagerActivity.versionItems == null ? ""
                        : (MapManagerActivity.versionItems.get(position - 1)
                                .getAttributeId() + "");
            }

        } else {
            for (VersionItem item : rankItems) {
                item.checked = false;
            }
            rankItems.get(position).checked = true;
            rankButton.setText(title);
            sortId = rankValues[position];
        }
        // Resets paging like a refresh so the response replaces the list.
        page = 1;
        adEntity = null;
        hasMore = true;
        connectLayout.setVisibility(View.GONE);
        if (!NetToolUtil.isNetworkAvailable(activity)) {
            resourceList.clear();
            adapter.notifyDataSetChanged();
            hideLoading();
            showNetError();
            connectLayout.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
            if (connectDescView != null)
                connectDescView.setText(activity.getResources().getString(
                        R.string.no_wifi_map));
        } else {
            // Passes an empty string where loadResources passes "2" for the same query; the result
            // goes through this fragment's onSuccess2.
            ServiceRegistry.getStatsReporter().getMapResourcesSortedByCondition(
                    McResourceBaseTypeEnums.Map.getCode(), typeId,
                    attributeId, sortId, "", page, this);

            showLoading();
        }

        // The dialog is dismissed on both the offline and the request path.
        versionDialog.dismiss();
    }

    @Override
    public void onRefreshUi(MyWalletBuyController findbuyAbleView) {
        // Redraws the list when the wallet buy controller reports a change.
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Statistics are skipped once detached, and any error while reporting is only printed.
            if (getActivity() == null) {
                return;
            }
            // Only non-search lists report the end page: a null sortId reports under the ranking
            // label, otherwise a positive baseTypeId under the newest label.
            if (TextUtils.isEmpty(searchKeyword)) {
                if (sortId == null) {
                    // page is one past the last loaded page after successful loads, so the
                    // page - 1 reports the number of pages reached.
                    StatisticsUtil.onEvent(getActivity(), "res_map_end_page", "res_map_ranking", String.valueOf(page - 1));
                }else if (baseTypeId > 0) {
                    StatisticsUtil.onEvent(getActivity(), "res_map_end_page", "res_map_newest", String.valueOf(page - 1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
