/*
 * Shows a paged list of addon resources fetched from one of four remote queries: a listing for one
 * map id, a project's resource detail, a category listing filtered and sorted by typeId,
 * attributeId and sortId, or a keyword search. The initial load, pull-to-refresh, load-more and
 * the retry button all go through loadPage. loadPage picks the query from mapId, then projectId,
 * then search. Each successful response appends to listItems, advances page, and sets hasMore to
 * false once a page holds fewer than 20 items. While resumed, a download broadcast receiver feeds
 * the handler, and local resources, reviews and worlds are loaded on a background thread into the
 * apply dialog. The optional rank header lets the user pick a sort order, which restarts paging
 * from page 1.
 */
package com.duowan.groundhog.mctools.activity.addon;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.addon.adapter.SingleResourceAdapter;
import com.duowan.groundhog.mctools.activity.brocast.ResourceDownloadBrocast;
import com.duowan.groundhog.mctools.activity.callback.TouchCallback;
import com.duowan.groundhog.mctools.activity.comment.CommentActivity;
import com.duowan.groundhog.mctools.activity.item.VersionItem;
import com.duowan.groundhog.mctools.activity.map.MapManagerActivity;
import com.duowan.groundhog.mctools.activity.resource.ResourceTabListener;
import com.duowan.groundhog.mctools.activity.wallet.MyWalletBuyController;
import com.duowan.groundhog.mctools.activity.wallet.MyWalletBuyableFragment;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.task.ResourceDownloadTask;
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
import com.selbezo.model.entity.ResourceDetailEntity;
import com.selbezo.model.entity.VersionItemsEntity;
import com.selbezo.model.enums.InstallGameTypeEnums;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.model.persistence.McResources;
import com.selbezo.model.persistence.TBReview;
import com.selbezo.model.result.CommentLikeNumResult;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.persistence.McResourcesDao;
import com.selbezo.persistence.ReviewDao;
import com.selbezo.pesdk.archive.WorldItem;
import com.selbezo.util.DateFormatUtils;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment is its own ValueCallback2, so the onSuccess2, onFailure and isCancelled methods at
 * the end of the class serve only the category and search queries. The map and project queries use
 * anonymous callbacks that follow the same pattern.
 */
public class AddonListFragment extends MyWalletBuyableFragment implements ResourceTabListener,
        VersionChooseDialog.VersionSelectListener, PullToRefreshBase.OnRefreshListener,
        PullToRefreshListView.OnLoadMoreListener, ValueCallback2<MapResourceListItemRespone> {
    PullToRefreshListView refreshListView;
    PullToRefreshListView.MyListView listView;
    LinearLayout connectLayout;
    TextView connectDescText;

    /**
     * Notified on every touch of the list. It is set by the listener constructors or by setArgs
     * and may stay null, so it is checked before each use.
     */
    private TouchCallback listener;

    Activity activity;

    private String typeId;

    private String attributeId;

    private String title;

    private String search;

    /**
     * Number of the next page to request. It starts at 1 and is incremented after each successful
     * response, so after three loaded pages it holds 4.
     */
    private int page;

    /**
     * Sort key sent with the category query. Choosing a rank entry replaces it with the matching
     * entry of sortIds. When showTime is set and this is null, no header is built.
     */
    private String sortId;

    /**
     * When non-null, loadPage uses the project-detail query and loadData also calls loadStats. The
     * shown constructors set it only to null.
     */
    private String projectId;

    private boolean showTime;

    TextView titleText;

    private TextView pvText;

    private TextView updateText;

    private TextView introText;

    private TextView commentCountText;

    private View commentView;

    private ImageView headerImage;

    private Button mapVersionButton;

    private Button rankButton;

    private LayoutInflater inflater;

    /**
     * Shared with the adapter through setAddonPanel. loadStoredData fills it with local worlds,
     * resources and reviews.
     */
    private AddonApplyDialog resourceLoader;

    /**
     * Chosen by AddonFragmentFactory according to the installed game version and handed to the
     * adapter as its callback.
     */
    private AddonChecker resourceHelper;

    /**
     * Set to false once a response is null or short. loadPage then only shows the no-more-data
     * toast. onRefresh, the retry button and a version choice set it back to true.
     */
    private boolean hasMore;

    private List<WorldItem> worlds;

    private List<McResources> resources;

    private List<TBReview> reviews;

    private ReviewDao reviewStore;

    private McResourcesDao localResourceStore;

    private McResourcesDao resourceStore;

    SingleResourceAdapter adapter;

    /**
     * Items accumulated across all loaded pages. The adapter receives this same list through
     * setResources after every page.
     */
    List<ResourceDetailEntity> listItems = new ArrayList<ResourceDetailEntity>();

    ResourceDownloadBrocast downloadReceiver;

    /**
     * Resource id to title, filled from the local store and from download-success broadcasts, and
     * passed to the adapter through setTitles.
     */
    private Map<Long, String> idToTitle = new HashMap<Long, String>();

    private int pageSize = 100;

    private VersionChooseDialog versionDialog;

    private ArrayList<VersionItem> mapVersionItems = new ArrayList<VersionItem>();

    private ArrayList<VersionItem> rankVersionItems = new ArrayList<VersionItem>();

    /**
     * Used when the fragment is recreated. The query fields then come back from the saved bundle
     * in onActivityCreated.
     */
    public AddonListFragment() {
        super();
    }

    /**
     * Map mode. Paging starts at 1, as the first response in the mapId branch clears the list
     * only when page == 1.
     */
    public AddonListFragment(int mapId, TouchCallback listener) {
        this.mapId = mapId;
        this.page = 1;
        // With showTime true and sortId null, as well as mapId positive, onActivityCreated adds no
        // rank header in map mode.
        showTime = true;
        this.listener = listener;
    }

    /**
     * A positive value selects the map query in loadPage. The other constructors leave it at 0.
     */
    private int mapId;

    public AddonListFragment(String typeId, String attributeId, String title, String search, String sortId, boolean showTime) {
        super();
        this.typeId = typeId;
        this.attributeId = attributeId;
        this.title = title;
        this.search = search;
        this.page = 1;
        this.sortId = sortId;
        this.projectId = null;
        this.showTime = showTime;
    }

    public AddonListFragment(String typeId, String attributeId, String title, String search, String sortId, TouchCallback listener) {
        // The listener variant never shows times, because it delegates with showTime false.
        this(typeId, attributeId, title, search, sortId, false);
        this.listener = listener;
    }

    /**
     * Expects a TouchCallback as the first argument. A null array throws. An empty array or a
     * wrong type is caught and printed, and the previous listener stays in place.
     */
    @Override
    public void setArgs(Object... listener) {
        if (listener == null) {
            throw new RuntimeException("Invalid arguments!");
        }
        try {
            this.listener = (TouchCallback) listener[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        return inflater.inflate(R.layout.addon_list_fragment, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = this.getActivity();
        // Restores only the query fields kept by onSaveInstanceState. page restarts at 1, so the
        // first response replaces the list instead of appending.
        if (savedInstanceState != null) {
            typeId = savedInstanceState.getString("typeId");
            attributeId = savedInstanceState.getString("attributeId");
            title = savedInstanceState.getString("title");
            search = savedInstanceState.getString("search");
            sortId = savedInstanceState.getString("sortId");
            showTime = savedInstanceState.getBoolean("isShowTime");
            page = 1;
        }
        localResourceStore = new McResourcesDao(activity);
        resourceStore = new McResourcesDao(activity);
        reviewStore = new ReviewDao(activity);
        refreshListView = (PullToRefreshListView) this.getView().findViewById(R.id.map_list);
        connectLayout = (LinearLayout) this.getView().findViewById(R.id.connect);
        // The adapter gets the fragment, sortId and showTime at creation. Later sort changes reach
        // it through setSource after each page.
        adapter = new SingleResourceAdapter(activity, this, false, sortId, showTime);
        listView = refreshListView.getrefreshableView();

        resourceLoader = new AddonApplyDialog(activity);
        // The checker must be created before the adapter is used, since setCallback hands it over
        // here.
        resourceHelper = AddonFragmentFactory.create(activity);
        adapter.setCallback(resourceHelper);
        adapter.setAddonPanel(resourceLoader);
        refreshListView.setOnRefreshListener(this);
        listView.setOnLoadMoreListener(this);
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false below leaves the event to the list, so scrolling still works
                // while the listener is told about the touch.
                if (listener != null) {
                    listener.onTouched();
                }
                return false;
            }
        });

        connectDescText = (TextView) this.getView().findViewById(R.id.connnet_desc);
        this.getView().findViewById(R.id.btn_conect).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // hasMore is reset before retrying. Otherwise a list that had already reached its
                // end would only show the no-more-data toast.
                hasMore = true;
                loadPage();
            }
        });
        hasMore = true;
        String newestJson = projectId;
        // The header is skipped for a time-ordered list with no sortId, for a project, and in map
        // mode. For example, mapId 5 skips it, while a category list with sortId "3_2" gets it.
        if ((showTime && sortId == null) || newestJson != null || mapId > 0) {
        } else {
            initHeaderView();
        }
        // The header has to be added before setAdapter, which ListView on older Android versions
        // requires.
        listView.setAdapter(adapter);
    }

    /**
     * 加载数据
     */
    @Override
    public boolean loadData(boolean isRefresh) {
        // A refresh call does nothing here and still reports true. Pull-to-refresh goes through
        // onRefresh instead.
        if (!isRefresh) {
            showLoading();
            loadPage();
            if (projectId != null) {
                loadStats();
            }
        }
        return true;
    }

    private void initHeaderView() {
        View header = inflater.inflate(R.layout.inflate_res_header_view, null);
        header.findViewById(R.id.version_layout).setVisibility(View.GONE);
        if (showTime && sortId == null) {
            header.findViewById(R.id.rank_layout).setVisibility(View.GONE);
        } else {
            // The rank button opens the rank dialog. buildRankItems fills the entries and sortIds
            // before any selection can happen.
            rankButton = (Button) header.findViewById(R.id.check_rank);
            rankButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // showVersionDialog rebuilds map entries only for index 1, so index 2 just
                    // opens the rank entries.
                    showVersionDialog(rankVersionItems, 2);
                }
            });
            buildRankItems();
            listView.addHeaderView(header);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read back in onActivityCreated.
        outState.putString("typeId", typeId);
        outState.putString("attributeId", attributeId);
        outState.putString("title", title);
        outState.putString("search", search);
        outState.putString("sortId", sortId);
        outState.putBoolean("isShowTime", showTime);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both steps run on every resume, because onPause unregisters the receiver and local data
        // may have changed while paused.
        refreshDownloadState();
        loadStoredData();
    }

    /**
     * 刷新下载状态
     */
    public void refreshDownloadState() {

        try {
            idToTitle.clear();
            // Local titles with base type 77 are loaded only when the installed game type is not
            // ChinaGame. Otherwise the map stays empty until broadcasts arrive.
            if (GameInstallUtil.getInstallGameType() != InstallGameTypeEnums.ChinaGame.getCode()) {
                List<McResources> mapResources = localResourceStore.findByBaseType(77);
                if (idToTitle != null) {
                    for (McResources res : mapResources) {
                        idToTitle.put(res.getId(), res.getTitle());
                    }
                }
            }

            // The null check registers the receiver once per resume cycle.
            // unregisterDownloadReceiver clears the field, so the next resume registers again.
            if (downloadReceiver == null) {
                downloadReceiver = new ResourceDownloadBrocast(handler);
                activity.registerReceiver(downloadReceiver, new IntentFilter("PROGRESS_DOWNLOAD_ADDON"));
            }
            adapter.setTitles(idToTitle);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            // Any failure here is only printed, and the adapter keeps its previous titles.
            e.printStackTrace();
        }
    }

    public void loadStoredData() {
        ExecutorEngine executorEngine = ExecutorEngine.getInstance();
        executorEngine.getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                // The three reads run on the executor thread. Null results become empty lists, so
                // the dialog never receives null.
                resources = resourceStore.findAllByBaseType(1);
                if (resources == null) {
                    resources = new ArrayList<McResources>();
                }
                reviews = reviewStore.findByBaseType(1);
                if (reviews == null) {
                    reviews = new ArrayList<TBReview>();
                }
                worlds = GameInstallUtil.getWorldItems(activity);
                if (worlds == null) {
                    worlds = new ArrayList<WorldItem>();
                }

                if (activity != null) {
                    // setData and refresh touch the dialog, so they are posted to the UI thread.
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (resourceLoader != null) {
                                resourceLoader.setData(worlds, resources, reviews, reviewStore);
                                resourceLoader.refresh();
                            }
                        }
                    });
                }
            }
        });
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // arg1 carries the download result. 1 means success, with obj formatted as
            // "id;title;type". -1 means failure, 0 is ignored, and any other code is shown by its
            // DownloadResultType name when one exists.
            switch (msg.arg1) {
                case 0:

                    break;
                case 1:
                    String value = msg.obj != null ? msg.obj.toString() : "";
                    // A null obj becomes "", and splitting "" yields a single empty element, so
                    // str always has at least one entry.
                    String[] str = value.split(";");

                    String title = null;
                    Long downloadingResId = null;
                    if (str != null && str.length > 0) {
                        // For obj "42;Foo;x", id 42 and title "Foo" are stored in idToTitle. An
                        // unparsable id yields null and leaves the map unchanged.
                        downloadingResId = StringUtil.parseLongOrDefault(str[0], (Long) null);
                        if (str.length > 1) {
                            title = str[1];
                        }
                        if (str.length > 2) {
                            String downloadingResType = str[2];
                        }
                    }

                    if (downloadingResId != null) {
                        idToTitle.put(downloadingResId, title);
                    }
                    ToastUtil.showToast(activity.getApplicationContext(), R.string.toast_download_success);
                    break;
                case -1:
                    ToastUtil.showToast(activity.getApplicationContext(), R.string.toast_download_faild);
                    break;
                default:
                    String msgText = ResourceDownloadTask.DownloadResultType.getName(msg.arg1);
                    if (!StringUtil.isEmpty(msgText)) {
                        ToastUtil.showToast(activity.getApplicationContext(), msgText);
                    }
            }
            // Every message, including code 0, redraws the list so download states stay current.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

    };

    public void loadPage() {

        // The load-more footer must be reset here, otherwise it keeps spinning when no request is
        // sent.
        if (!hasMore) {
            showToast(R.string.no_more_data);
            listView.resetLoading();
            return;
        }
        connectLayout.setVisibility(View.GONE);

        boolean isNet = NetToolUtil.isNetworkAvailable(activity);
        // Without a network, the list is emptied and the retry panel is shown. page and hasMore
        // are left as they were, so the retry asks for the same page.
        if (!isNet) {
            listItems.clear();
            adapter.notifyDataSetChanged();
            refreshListView.onRefreshComplete();
            hideLoading();
            showNetError();
            connectLayout.setVisibility(View.VISIBLE);
            this.getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
            if (connectDescText != null) {
                connectDescText.setText(activity.getResources().getString(R.string.no_wifi_map));
            }
            return;
        }
        if (mapId > 0) {
            ServiceRegistry.getStatsReporter().getMapResourcesSortedByCondition(mapId, "", "", null, "", page, new ValueCallback2<MapResourceListItemRespone>() {
                @Override
                public boolean isCancelled() {
                    return !isAdded();
                }

                @Override
                public void onSuccess2(MapResourceListItemRespone value) {
                    if (!isAdded())
                        return;
                    hideLoading();
                    if (value != null) {
                        // 20 is the page-size threshold. A page of 20 items allows another load,
                        // while 19 ends the list.
                        if (value.getDataItems().size() < 20) {
                            hasMore = false;
                        } else {
                            hasMore = true;
                        }
                        // The list is cleared before page is incremented, so page 1 replaces it.
                        if (page == 1) {
                            listItems.clear();
                            refreshListView.onRefreshComplete();
                        }
                        page++;
                        listItems.addAll(value.getDataItems());
                        adapter.setResources(listItems);
                        adapter.setSource(sortId);
                        adapter.notifyDataSetChanged();
                        listView.resetLoading();
                    } else {
                        hasMore = false;
                        listView.resetLoading();
                    }
                }

                @Override
                public void onFailure(int errorCode, String message) {
                    if (!isAdded())
                        return;
                    hideLoading();
                    listView.resetLoading();
                    refreshListView.onRefreshComplete();
                }
            });
        } else if (projectId != null) {
            ServiceRegistry.getStatsReporter().getResourceProjectDetail(McResourceBaseTypeEnums.Addon.getCode(), projectId, page,
                    new ValueCallback2<ApiResponse<McResourceProjectDetailEntity>>() {
                        @Override
                        public boolean isCancelled() {
                            return !isAdded();
                        }

                        @Override
                        public void onSuccess2(ApiResponse<McResourceProjectDetailEntity> mapResourceListItemRespone) {
                            if (!isAdded())
                                return;
                            hideLoading();
                            if (mapResourceListItemRespone != null && mapResourceListItemRespone.getResult().getResources() != null) {
                                if (mapResourceListItemRespone.getResult().getResources().size() < 20) {
                                    hasMore = false;
                                } else {
                                    hasMore = true;
                                }
                                McResourceProjectTopEntity group = mapResourceListItemRespone.getResult().getGroup();
                                // The header is filled only from the first page, and only when the
                                // group has a header image. Later pages leave it as is.
                                if (page == 1 && group != null && !StringUtil.isEmpty(group.getHeaderImage())) {
                                    ImageLoader.displayImage(activity, group.getHeaderImage(), headerImage);
                                    introText.setText(group.getIntroduction());
                                    title = group.getTitle();
                                    titleText.setVisibility(View.VISIBLE);
                                    titleText.setText(title);
                                    updateText.setText(activity.getResources().getString(R.string.project_update,
                                            DateFormatUtils.formatDateTime(group.getPublishTime())));
                                }
                                // page is incremented before the check, so page == 2 means the
                                // first page has just arrived. For example, onRefresh sets page to
                                // 1, the response makes it 2, and the old items are cleared.
                                page++;
                                if (page == 2) {
                                    listItems.clear();
                                    refreshListView.onRefreshComplete();
                                }
                                listItems.addAll(mapResourceListItemRespone.getResult().getResources());
                                adapter.setResources(listItems);
                                adapter.notifyDataSetChanged();
                                listView.resetLoading();
                            } else {
                                hasMore = false;
                                listView.resetLoading();
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String message) {
                            if (!isAdded())
                                return;
                            hideLoading();
                            listView.resetLoading();
                            refreshListView.onRefreshComplete();
                        }
                    });
        } else if (StringUtil.isEmpty(search)) {
            // With no search text, the category query uses typeId, attributeId, sortId and "2",
            // with this fragment as the callback.
            ServiceRegistry.getStatsReporter().getMapResourcesSortedByCondition(McResourceBaseTypeEnums.Addon.getCode(), typeId, attributeId, sortId, "2", page, this);
        } else {
            // A keyword search ignores the type, attribute and sort fields.
            ServiceRegistry.getStatsReporter().searchMapResources(McResourceBaseTypeEnums.Addon.getCode(), search, page, this);
        }
    }

    /**
     * Fetches view and comment counts for the project, using the application's request headers,
     * token and user id, with resource type 110. A failure shows the server message as a toast.
     */
    public void loadStats() {
        Map<String, String> requestParam = ((MyApplication) activity.getApplicationContext()).getRequestHeaders();
        String sessionId = (((MyApplication) activity.getApplicationContext())).getToken();
        long userId = (((MyApplication) activity.getApplicationContext())).getUserId();
        ServiceRegistry.getListApi().getCommentLikeCount(requestParam, sessionId, userId, projectId, String.valueOf(110), new ValueCallback2<CommentLikeNumResult>() {
            @Override
            public boolean isCancelled() {
                return !isAdded();
            }

            @Override
            public void onFailure(int errorCode, String message) {
                if (!isAdded())
                    return;
                ToastUtil.showToast(activity, message);
            }

            @Override
            public void onSuccess2(CommentLikeNumResult result) {
                if (!isAdded())
                    return;
                commentView.setVisibility(View.VISIBLE);
                commentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openComments(false);
                    }
                });
                int pv = result.getPv();
                // Counts above 10000 are shown in units of ten thousand with one decimal. For
                // example, 25340 gives 2.534, formatted as "2.5" followed by the unit string.
                // Exactly 10000 is shown as a plain number.
                if (pv > 10000) {
                    DecimalFormat decimalFormat = new DecimalFormat("##0.0");
                    pvText.setText(activity.getResources().getString(R.string.project_pv,
                            decimalFormat.format(pv / 10000f) + activity.getResources().getString(R.string.wan)));
                } else {
                    pvText.setText(activity.getResources().getString(R.string.project_pv, pv));
                }
                commentCountText.setText(result.getComment() + activity.getResources().getString(R.string.comment_count_number));
            }
        });
    }

    /**
     * Uses the same resource type 110 and projectId as loadStats, so the comments match the counts
     * shown. focus is passed through as an extra.
     */
    private void openComments(boolean focus) {

        Intent intent = new Intent(activity, CommentActivity.class);
        intent.putExtra("resourceType", 110);
        intent.putExtra("objectId", projectId);
        intent.putExtra("focus", focus);
        activity.startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with the registration in refreshDownloadState on resume.
        unregisterDownloadReceiver();
    }

    /**
     * 注销广播监听器
     */
    public void unregisterDownloadReceiver() {

        // The null check makes this safe to call twice, so the call in onDestroy after onPause
        // does nothing.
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
        loadPage();

    }

    /**
     * Only stops the spinners. page and hasMore stay unchanged, so the next load-more retries the
     * same page.
     */
    @Override
    public void onFailure(int errorCode, String message) {
        if (!isAdded())
            return;
        hideLoading();
        listView.resetLoading();
        refreshListView.onRefreshComplete();
    }

    @Override
    public boolean isCancelled() {
        return !isAdded();
    }

    @Override
    public void onSuccess2(MapResourceListItemRespone respone) {
        if (!isAdded())
            return;
        hideLoading();
        if (respone != null) {
            if (respone.getDataItems().size() < 20) {
                hasMore = false;
            } else {
                hasMore = true;
            }
            // As in the project branch, page reaching 2 marks the first page of a fresh load,
            // whose items replace the list.
            page++;
            if (page == 2) {
                listItems.clear();
                refreshListView.onRefreshComplete();
            }
            listItems.addAll(respone.getDataItems());
            adapter.setResources(listItems);
            adapter.setSource(sortId);
            adapter.notifyDataSetChanged();
            listView.resetLoading();
        } else {
            hasMore = false;
            listView.resetLoading();
        }
    }

    /**
     * Restarts paging. The list is cleared only when the first response arrives, so old items stay
     * visible until then.
     */
    @Override
    public void onRefresh() {
        page = 1;
        hasMore = true;
        loadPage();
    }

    private void showVersionDialog(ArrayList<VersionItem> versionItems, int index) {
        // Map entries are built lazily and rebuilt while they hold fewer than two entries, that
        // is, at most the entry for all versions.
        if (index == 1 && mapVersionItems.size() < 2) {
            buildMapVersionItems();
        }
        // The dialog is kept in a field so that onVersionSelected can dismiss it.
        versionDialog = new VersionChooseDialog(activity, R.style.version_dialog, versionItems, index);
        versionDialog.setListener(this);
        versionDialog.show();
    }

    private void buildMapVersionItems() {
        mapVersionItems.clear();
        // Entry 0 stands for all versions and starts checked. Entry i then matches
        // MapManagerActivity.versionItems at i - 1.
        mapVersionItems.add(new VersionItem("全部", true));

        if (MapManagerActivity.versionItems != null) {
            for (VersionItemsEntity entity : MapManagerActivity.versionItems) {
                VersionItem item = new VersionItem(entity.getAttributeName(), false);
                mapVersionItems.add(item);
            }
        }
    }

    private void buildRankItems() {
        rankVersionItems.clear();
        String[] rank_titles = new String[] { "周下载", "月下载", "总下载", "总评分", "总收藏", "总人气", "周销量", "月销量", "总销量" };
        // rank_titles and sortIds are parallel. Choosing dialog entry 3 sets sortId to "100_1",
        // and entry 0 is checked by default.
        sortIds = new String[] { "3_2", "3_3", "3_4", "100_1", "5_4", "100_2", "6_2", "6_3", "6_4" };
        for (String item : rank_titles) {
            VersionItem versionItem = new VersionItem(item, false);
            rankVersionItems.add(versionItem);
        }
        rankVersionItems.get(0).checked = true;
    }

    /**
     * Stays null until buildRankItems runs, which happens only when the rank header is built.
     */
    private String[] sortIds;

    @Override
    public void onVersionSelected(int which, int index, String name) {
        // For map versions, entry 0 clears attributeId. Entry 2, for example, takes the attribute
        // id of versionItems[1].
        if (which == 1) {
            for (VersionItem item : mapVersionItems) {
                item.checked = false;
            }
            mapVersionItems.get(index).checked = true;
            mapVersionButton.setText(name);
            if (index == 0) {
                attributeId = "";
            } else {
                attributeId = MapManagerActivity.versionItems == null ? "" : MapManagerActivity.versionItems.get(index - 1).getAttributeId()
                        + "";
            }
        } else {
            for (VersionItem item : rankVersionItems) {
                item.checked = false;
            }
            rankVersionItems.get(index).checked = true;
            rankButton.setText(name);
            sortId = sortIds[index];
        }
        // A new filter restarts paging. The response goes to onSuccess2, where page becomes 2 and
        // the old items are replaced.
        page = 1;
        hasMore = true;
        connectLayout.setVisibility(View.GONE);
        boolean isNet = NetToolUtil.isNetworkAvailable(activity);
        if (!isNet) {
            listItems.clear();
            adapter.notifyDataSetChanged();
            hideLoading();
            showNetError();
            connectLayout.setVisibility(View.VISIBLE);
            this.getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
            if (connectDescText != null) {
                connectDescText.setText(activity.getResources().getString(R.string.no_wifi_map));
            }
        } else {
            ServiceRegistry.getStatsReporter().getMapResourcesSortedByCondition(McResourceBaseTypeEnums.Addon.getCode(), typeId, attributeId, sortId, "", page, this);
            showLoading();
        }

        // The dialog is dismissed in both the online and offline cases.
        versionDialog.dismiss();
    }

    /**
     * Redraws the rows when the wallet purchase state changes.
     */
    @Override
    public void onRefreshUi(MyWalletBuyController controller) {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Page statistics are reported only when the arguments mark this as a rank or newest
            // list. Any exception is only printed.
            Bundle bundle = getArguments();
            if (bundle == null || getActivity() == null)
                return;

            if (bundle.getBoolean("rank")) {
                // page was incremented after each loaded page, so page - 1 reports the number of
                // pages actually loaded.
                StatisticsUtil.onEvent(getActivity(), "res_addon_end_page", "res_addon_ranking", String.valueOf(page - 1));
            } else if (bundle.getBoolean("newest")) {
                StatisticsUtil.onEvent(getActivity(), "res_addon_end_page", "res_addon_newest", String.valueOf(page - 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
