/*
 * A search-results screen that lists one kind of resource in a paging list: headline articles when
 * the type id is 10086, otherwise maps, skins, scripts, textures or add-ons. Callers pass the
 * first page to showHeadlines or showResources, which replace the shared row list, reset pageIndex
 * to 1 and scroll to the top. Reaching the list end calls onLoadMore, which raises pageIndex and
 * has loadPage append the next page. Reply callbacks drop results whose query no longer matches
 * the fragment's current type, classify id and search text, and they step pageIndex back on
 * failure. On each resume, local resources, reviews and worlds are read on a worker thread and
 * passed to the add-on apply dialog on the UI thread.
 */
package com.duowan.groundhog.mctools.activity.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.addon.AddonApplyDialog;
import com.duowan.groundhog.mctools.activity.addon.AddonChecker;
import com.duowan.groundhog.mctools.activity.addon.AddonFragmentFactory;
import com.duowan.groundhog.mctools.activity.addon.adapter.ResourceItemView;
import com.duowan.groundhog.mctools.activity.headlines.adapter.HeadlineListAdapter;
import com.duowan.groundhog.mctools.activity.map.adapter.MapResourceAdapter;
import com.duowan.groundhog.mctools.activity.plug.ResourcePluginItem;
import com.duowan.groundhog.mctools.activity.skin.adapter.SkinItemHolder;
import com.duowan.groundhog.mctools.activity.texture.handler.TextureDetailPanel;
import com.duowan.groundhog.mctools.activity.wallet.MyWalletBuyController;
import com.duowan.groundhog.mctools.activity.wallet.MyWalletBuyableFragment;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.widget.LoadMoreListview;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.core.prefs.GameInstallUtil;
import com.selbezo.model.entity.HeadlineEntity;
import com.selbezo.model.entity.HeadlineItemsListEntity;
import com.selbezo.model.entity.ResourceDetailEntity;
import com.selbezo.model.entity.ResourceSearchRespone;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.model.persistence.McResources;
import com.selbezo.model.persistence.TBReview;
import com.selbezo.persistence.McResourcesDao;
import com.selbezo.persistence.ReviewDao;
import com.selbezo.pesdk.archive.WorldItem;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The host activity must be a McResourceSearchActivity, because onActivityCreated casts to it and
 * the adapters and callbacks read its fields.
 */
public class ResourceSearchFragment extends MyWalletBuyableFragment implements
        LoadMoreListview.OnLoadMoreListener {
    private LayoutInflater inflater;

    private LoadMoreListview listView;

    /**
     * Android re-creates fragments through the public no-argument constructor; the fields are then
     * restored from the saved Bundle in onActivityCreated.
     */
    public ResourceSearchFragment() {
        super();
    }

    /**
     * fragmentType stays 0 here, so this instance registers as the activity's secondary fragment
     * and reads the perw part of search replies.
     */
    public ResourceSearchFragment(int baseTypeId, int searchClassifyId) {
        super();
        this.baseTypeId = baseTypeId;
        this.searchClassifyId = searchClassifyId;
    }

    /**
     * fragmentType 1 makes this the activity's primary fragment, and its later pages are read from
     * the mc part of search replies.
     */
    public ResourceSearchFragment(int baseTypeId, boolean selectMode, String sortId) {
        super();
        this.baseTypeId = baseTypeId;
        this.selectMode = selectMode;
        this.sortId = sortId;
        this.fragmentType = 1;
    }

    /**
     * Any fragment_type other than 1 takes the same paths as 0: secondary registration and the
     * perw reply field. The value is still sent with each search request.
     */
    public ResourceSearchFragment(int baseTypeId, boolean selectMode, String sortId, int fragment_type) {
        super();
        this.baseTypeId = baseTypeId;
        this.selectMode = selectMode;
        this.sortId = sortId;
        this.fragmentType = fragment_type;
    }

    /**
     * Empty-results tip. It is shown when a first page has no rows and hidden when it has some.
     */
    View noWorkTip;

    /**
     * Given to every add-on row holder, and filled with local worlds, resources and reviews by
     * loadData.
     */
    private AddonApplyDialog recommendHelper;

    /**
     * Handed to every add-on row holder as its callback.
     */
    private AddonChecker addonManager;

    /**
     * Decides which activity slot this fragment takes and which reply field later pages come from.
     * It is also sent with every resource search.
     */
    private int fragmentType = 0;

    /**
     * Written by loadData on a worker thread and then handed to recommendHelper on the UI thread;
     * the same applies to reviews and worldItems.
     */
    private List<McResources> mcResources;

    private List<TBReview> reviews;

    private List<WorldItem> worldItems;

    private McResourcesDao resourceDao;

    private ReviewDao reviewDao;

    /**
     * Picks the row adapter, with 10086 meaning headlines. Resource reply callbacks compare their
     * request's type against it, so changing it makes replies already in flight stale.
     */
    private int baseTypeId;

    /**
     * Passed to the skin, texture, script and map rows; add-on rows are always bound with false
     * instead.
     */
    private boolean selectMode;

    private String sortId;

    /**
     * The layout is inflated with a null parent and returned without lookups; the list and tip
     * views are found later in onActivityCreated through getView().
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.resource_search_fragment, null);
        this.inflater = inflater;
        return view;
    }

    /**
     * Set in onActivityCreated, so showHeadlines, showResources and loadPage must not run before
     * then.
     */
    private McResourceSearchActivity activity;

    /**
     * Saves the constructor arguments and the current query so a re-created fragment can rebuild
     * its adapter and keep paging. The row lists are not saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("baseTypeId", baseTypeId);
        outState.putBoolean("selectMode", selectMode);
        outState.putString("sortId", sortId);
        outState.putInt("fragment_type", fragmentType);
        outState.putInt("searchClassifyId", searchClassifyId);
        outState.putString("searchContent", searchContent);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            baseTypeId = savedInstanceState.getInt("baseTypeId");
            selectMode = savedInstanceState.getBoolean("selectMode");
            sortId = savedInstanceState.getString("sortId");
            fragmentType = savedInstanceState.getInt("fragment_type");
            searchClassifyId = savedInstanceState.getInt("searchClassifyId");
            searchContent = savedInstanceState.getString("searchContent");
            // The rows are not restored, so paging restarts at 1 and the list stays empty until a
            // show method is called again.
            pageIndex = 1;
        }
        // Hosting this fragment in any other activity throws ClassCastException here.
        activity = (McResourceSearchActivity) getActivity();
        // Register with the activity as its primary or secondary result fragment
        if (fragmentType == 1) {
            activity.primaryFragment = this;
        }
        else {
            activity.secondaryFragment = this;

        }
        noWorkTip = getView().findViewById(R.id.no_work_tip);

        resourceDao = new McResourcesDao(activity);
        reviewDao = new ReviewDao(activity);

        recommendHelper = new AddonApplyDialog(activity);
        // Both helpers must exist before an add-on adapter is built, because each new add-on row
        // reads them.
        addonManager = AddonFragmentFactory.create(activity);
        listView = (LoadMoreListview) getView().findViewById(R.id.listview);
        listView.setOnLoadMoreListener(this);
        // The adapter is chosen from baseTypeId. For example, the Map code gives a
        // MapResourceAdapter with true as its last argument, and 10086 gives a headline adapter
        // with an empty title. A type that matches no branch leaves adapter null, and the list is
        // then given no adapter.
        if (baseTypeId == 10086) {
            adapter = new HeadlineListAdapter(activity, "", true);
        } else if (baseTypeId == McResourceBaseTypeEnums.Map.getCode()) {

            adapter = new MapResourceAdapter(activity, this, selectMode, sortId, true);
        } else if (baseTypeId == McResourceBaseTypeEnums.Skin.getCode()) {
            adapter = new SkinAdapter();
        } else if (baseTypeId == McResourceBaseTypeEnums.Script.getCode()) {
            adapter = new PluginAdapter();
        } else if (baseTypeId == McResourceBaseTypeEnums.Texture.getCode()) {
            adapter = new TextureAdapter();
        } else if (baseTypeId == McResourceBaseTypeEnums.Addon.getCode()) {
            adapter = new RecommendAdapter();
        }

        listView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the local data given to the add-on dialog is read again each
        // time the screen comes back.
        loadData();
    }

    /**
     * Accumulates headline pages. showHeadlines replaces the contents, and loadPage appends to
     * them and hands the whole list back to the adapter.
     */
    private List<HeadlineEntity> headlines = new ArrayList<HeadlineEntity>();

    /**
     * Handed to every script row; the shown code never adds entries.
     */
    private ArrayList<String> tags = new ArrayList<String>();

    /**
     * Shows a first page of headlines, resets paging to 1 and records the query that later pages
     * and reply checks compare against. It must be called after onActivityCreated, and with a
     * non-empty list the adapter must be a HeadlineListAdapter, or the cast throws.
     */
    public void showHeadlines(List<HeadlineEntity> headlines, String titleKey, int searchClassifyId) {
        this.headlines.clear();
        this.pageIndex = 1;
        // The elements are copied into this fragment's own list, so later appends from loadPage
        // never change the caller's list. Null or empty input only shows the tip.
        if (headlines != null && headlines.size() > 0) {
            noWorkTip.setVisibility(View.GONE);
            this.headlines.addAll(headlines);
            ((HeadlineListAdapter) adapter).setHeadlines(this.headlines);
        } else {
            noWorkTip.setVisibility(View.VISIBLE);
        }

        adapter.notifyDataSetChanged();
        // The scroll is queued through the handler instead of run directly, so setSelection(0)
        // happens after this method returns.
        scrollHandler.sendEmptyMessage(0);
        // The query is stored last; any loadPage reply whose keyword or classify id differs from
        // these values is dropped.
        this.searchContent = titleKey;
        this.searchClassifyId = searchClassifyId;

    }

    /**
     * The current list adapter. It is replaced by showResources and read by every reply callback
     * and by refresh.
     */
    BaseAdapter adapter;

    /**
     * The current search text. Replies are kept only if their keyword equals it.
     */
    String searchContent;

    /**
     * Rows shared by the skin, texture, script and add-on adapters, which read it live. The map
     * adapter instead receives it through setResources.
     */
    private List<ResourceDetailEntity> resourceList = new ArrayList<ResourceDetailEntity>();
    /**
     * Set true when a loaded page has 20 or more rows and false when it has fewer.
     */
    boolean hasMore;

    /**
     * Shows a first page of resources. Unlike showHeadlines, it builds a new adapter every time,
     * and maps get a separator built from the activity's downloaded ids. baseTypeId is updated
     * last, so loadPage replies compare against the new type.
     */
    public void showResources(int baseTypeId, List<ResourceDetailEntity> resources, String titleKey) {
        this.resourceList.clear();

        this.pageIndex = 1;
        if (resources != null && resources.size() > 0) {
            noWorkTip.setVisibility(View.GONE);
            this.resourceList.addAll(resources);
        } else {
            noWorkTip.setVisibility(View.VISIBLE);
        }
        // For example, the Skin code builds a fresh SkinAdapter over resourceList. A type matching
        // no branch keeps the previous adapter, which is set on the list again with the new rows.
        if (baseTypeId == McResourceBaseTypeEnums.Map.getCode()) {
            adapter = new MapResourceAdapter(activity, this, selectMode, sortId, false, true);
            ((MapResourceAdapter) adapter).setSeparator(activity.downloadedIds);
            ((MapResourceAdapter) adapter).setResources(resourceList);
        } else if (baseTypeId == McResourceBaseTypeEnums.Skin.getCode()) {
            adapter = new SkinAdapter();
        } else if (baseTypeId == McResourceBaseTypeEnums.Script.getCode()) {
            adapter = new PluginAdapter();
        } else if (baseTypeId == McResourceBaseTypeEnums.Texture.getCode()) {
            adapter = new TextureAdapter();
        } else if (baseTypeId == McResourceBaseTypeEnums.Addon.getCode()) {
            adapter = new RecommendAdapter();
        }
        // setAdapter is used instead of a data-change notice because the adapter instance is new.
        if (adapter != null) {
            listView.setAdapter(adapter);

            scrollHandler.sendEmptyMessage(0);
        }
        this.searchContent = titleKey;
        this.baseTypeId = baseTypeId;
    }

    /**
     * Redraws the current rows. When the type is 1 and a map adapter is in use, the separator is
     * first rebuilt from the activity's current downloaded ids.
     */
    public void refresh() {
        if (baseTypeId == 1 && adapter instanceof MapResourceAdapter) {
            ((MapResourceAdapter) adapter).setSeparator(activity.downloadedIds);
        }
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * Page numbers start at 1. The show methods reset it to 1, onLoadMore raises it before a
     * request, and a failed reply for a current query lowers it again.
     */
    int pageIndex = 1;

    /**
     * The headline category of the current query; onLoadMore sends it in place of the type id when
     * baseTypeId is 10086.
     */
    int searchClassifyId = 0;

    /**
     * Bound to the looper of the thread that constructs the fragment. Any message scrolls the list
     * back to its first row.
     */
    Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            listView.setSelection(0);
        }
    };

    /**
     * Example: after a first page pageIndex is 1, so a load-more raises it to 2 and requests page
     * 2. Without a network connection only a toast is shown and pageIndex stays unchanged.
     */
    @Override
    public void onLoadMore() {
        if (NetToolUtil.isNetworkAvailable(activity)) {
            pageIndex++;
            // Resource searches pass baseTypeId so that the callbacks' classifyId == baseTypeId
            // check holds while the query is unchanged.
            loadPage(baseTypeId == 10086 ? searchClassifyId : baseTypeId, searchContent);
        } else {
            ToastUtil.showToast(activity, getResources().getString(R.string.connect_net));
        }
    }

    /**
     * Requests page pageIndex for the given query and appends the rows to the current list. The
     * overlay shown first is hidden when any reply arrives while the fragment is added.
     */
    public void loadPage(final int classifyId, final String keyword) {
        try {
            activity.forbiddenLayer.setVisibility(View.VISIBLE);
            // Headlines come from the article search; every other type uses the resource search,
            // which also sends fragmentType.
            if (baseTypeId == 10086) {
                ServiceRegistry.getResourceStore().searchArticles(classifyId, pageIndex, keyword,
                    new ValueCallback2<HeadlineItemsListEntity>() {
                        @Override
                        public boolean isCancelled() {
                            // Reports the request as cancelled once the fragment is no longer
                            // added to its activity.
                            return !isAdded();
                        }

                        @Override
                        public void onSuccess2(HeadlineItemsListEntity data) {
                            try {
                                // The reply can arrive after the fragment is detached, so no views
                                // or activity fields are touched in that case.
                                if (getActivity() == null || !isAdded()) {
                                    return;
                                }
                                activity.forbiddenLayer.setVisibility(View.GONE);
                                // The overlay is hidden and the loading footer finished before the
                                // staleness check, so a dropped reply still ends the loading
                                // state.
                                listView.finishLoading();
                                // Ignore responses for an outdated query or a reset page
                                if (classifyId != searchClassifyId
                                        || !keyword.equals(searchContent)
                                        || pageIndex == 1) {
                                    // Example: page 2 is requested, then showHeadlines resets
                                    // pageIndex to 1 before the reply comes. The reply is
                                    // discarded here instead of being appended after the new first
                                    // page.
                                    return;
                                }
                                if (data != null && data.dataItems != null && data.dataItems.size() > 0) {
                                    List<HeadlineEntity> headlines = data.dataItems;
                                    // A full page of 20 or more rows sets hasMore to true; for
                                    // example, 7 rows set it to false.
                                    if (headlines.size() >= 20) {
                                        hasMore = true;
                                    } else {
                                        hasMore = false;
                                    }
                                    // New rows are appended to the accumulated list, and the whole
                                    // list is handed to the adapter again before redrawing.
                                    ResourceSearchFragment.this.headlines.addAll(headlines);
                                    ((HeadlineListAdapter) adapter).setHeadlines(ResourceSearchFragment.this.headlines);
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int errCode, String errMsg) {
                            try {
                                if (getActivity() == null || !isAdded()) {
                                    return;
                                }
                                activity.forbiddenLayer.setVisibility(View.GONE);
                                listView.finishLoading();
                                if (classifyId != searchClassifyId
                                        || !keyword.equals(searchContent)
                                        || pageIndex == 1) {
                                    return;
                                }
                                // The page number is stepped back so the next load-more asks for
                                // the same page again. Example: page 3 fails, pageIndex returns to
                                // 2, and the next attempt requests 3.
                                pageIndex--;
                                ToastUtil.showToast(activity, errMsg);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            } else {
                // The two branches differ only in where the rows are read: mc for the primary
                // fragment and perw otherwise. The primary branch also shows no toast on failure.
                if (fragmentType == 1) {
                    ServiceRegistry.getStatsReporter().searchResources(classifyId, fragmentType,
                        keyword, pageIndex,
                        new ValueCallback2<ResourceSearchRespone>() {
                            @Override
                            public boolean isCancelled() {
                                return !isAdded();
                            }

                            @Override
                            public void onSuccess2(ResourceSearchRespone data) {
                                try {
                                    if (getActivity() == null || !isAdded()) {
                                        return;
                                    }
                                    activity.forbiddenLayer.setVisibility(View.GONE);
                                    listView.finishLoading();
                                    // The check is against baseTypeId rather than
                                    // searchClassifyId, because showResources may have switched
                                    // the type while this request was out.
                                    if (classifyId != baseTypeId
                                            || !keyword.equals(searchContent)
                                            || pageIndex == 1) {
                                        return;
                                    }
                                    if (data != null && data.mc != null
                                            && data.mc.getDataItems() != null
                                            && data.mc.getDataItems().size() > 0) {
                                        // As with headlines, fewer than 20 rows marks the last
                                        // page.
                                        if (data.mc.getDataItems().size() < 20) {
                                            hasMore = false;
                                        } else {
                                            hasMore = true;
                                        }
                                        resourceList.addAll(data.mc.getDataItems());
                                        // Only the map adapter holds its own reference to the rows
                                        // and needs them passed again; the other adapters read
                                        // resourceList directly.
                                        if (ResourceSearchFragment.this.baseTypeId == 1) {
                                            ((MapResourceAdapter) adapter).setResources(resourceList);
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int errCode, String errMsg) {
                                try {
                                    if (getActivity() == null || !isAdded()) {
                                        return;
                                    }
                                    activity.forbiddenLayer.setVisibility(View.GONE);
                                    listView.finishLoading();
                                    if (classifyId != baseTypeId
                                            || !keyword.equals(searchContent)
                                            || pageIndex == 1) {
                                        return;
                                    }
                                    // The page number is rolled back here without a toast.
                                    pageIndex--;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                } else {
                    ServiceRegistry.getStatsReporter().searchResources(classifyId, fragmentType,
                        keyword, pageIndex,
                        new ValueCallback2<ResourceSearchRespone>() {
                            @Override
                            public boolean isCancelled() {
                                return !isAdded();
                            }

                            @Override
                            public void onSuccess2(ResourceSearchRespone data) {
                                try {
                                    if (getActivity() == null || !isAdded()) {
                                        return;
                                    }
                                    activity.forbiddenLayer.setVisibility(View.GONE);
                                    listView.finishLoading();
                                    if (classifyId != baseTypeId
                                            || !keyword.equals(searchContent)
                                            || pageIndex == 1) {
                                        return;
                                    }
                                    // The secondary fragment reads its rows from perw.
                                    if (data != null && data.perw != null
                                            && data.perw.getDataItems() != null
                                            && data.perw.getDataItems().size() > 0) {
                                        if (data.perw.getDataItems().size() < 20) {
                                            hasMore = false;
                                        } else {
                                            hasMore = true;
                                        }
                                        resourceList.addAll(data.perw.getDataItems());
                                        if (ResourceSearchFragment.this.baseTypeId == 1) {
                                            ((MapResourceAdapter) adapter).setResources(resourceList);
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int errCode, String errMsg) {
                                try {
                                    if (getActivity() == null || !isAdded()) {
                                        return;
                                    }
                                    activity.forbiddenLayer.setVisibility(View.GONE);
                                    listView.finishLoading();
                                    if (classifyId != baseTypeId
                                            || !keyword.equals(searchContent)
                                            || pageIndex == 1) {
                                        return;
                                    }
                                    // On failure the page is rolled back and the server's message
                                    // is shown.
                                    pageIndex--;
                                    ToastUtil.showToast(activity, errMsg);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                }
            }
        } catch (Exception e) {
            // Exceptions thrown while starting a request are printed, and the overlay shown above
            // stays visible.
            e.printStackTrace();
        }
    }

    /**
     * Shows resourceList rows as skin items and binds each one through the activity's skin helper,
     * title data and refresh handler.
     */
    class SkinAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getResource(position);
        }

        @Override
        public int getCount() {
            // The count is read live from resourceList, so appends show up after
            // notifyDataSetChanged without rebuilding the adapter.
            return resourceList == null ? 0 : resourceList.size();
        }

        public ResourceDetailEntity getResource(int position) {
            // Throws IndexOutOfBoundsException when position is outside the list.
            return resourceList == null ? null : resourceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so ids refer to different rows after the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            SkinItemHolder holder = null;
            // A holder is built only for a newly inflated row and kept in its tag; recycled rows
            // reuse it through getTag.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.skin_download_item,
                    null);
                holder = new SkinItemHolder();
                // The check icon is attached before bindViews runs, so it is in place when the
                // holder binds.
                ImageView check_icon = (ImageView) convertView.findViewById(R.id.check_icon);
                holder.checkIcon = check_icon;
                holder.bindViews(convertView);
                convertView.setTag(holder);
            } else {
                holder = (SkinItemHolder) convertView.getTag();
            }

            ResourceDetailEntity resource = getResource(position);

            try {
                // Bind errors are printed rather than thrown, so one bad row does not stop the
                // list, but a recycled row may keep content from its last binding.
                holder.bind(activity, ResourceSearchFragment.this, selectMode, resource, activity.skinHelper,
                        activity.refreshHandler, activity.skinTitles, sortId, false,true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Shows resourceList rows as texture items, using the activity's texture titles and helper.
     */
    class TextureAdapter extends BaseAdapter {
        @Override
        public Object getItem(int position) {
            return getResource(position);
        }

        @Override
        public int getCount() {
            return resourceList == null ? 0 : resourceList.size();
        }

        public ResourceDetailEntity getResource(int position) {
            return resourceList == null ? null : resourceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            TextureDetailPanel holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(
                    R.layout.texture_download_item, null);
                holder = new TextureDetailPanel();
                // Here bindViews runs before the extra label and icons are assigned, unlike the
                // skin and script rows.
                holder.bindViews(convertView);
                holder.definitionsView = (TextView) convertView.findViewById(R.id.label);
                holder.openIcon = (ImageView) convertView.findViewById(R.id.check_icon);
                holder.cornerIcon = (ImageView) convertView.findViewById(R.id.corner_icon);
                convertView.setTag(holder);
            } else {
                holder = (TextureDetailPanel) convertView.getTag();
            }

            ResourceDetailEntity resource = getResource(position);

            try {
                holder.bindFields(activity, ResourceSearchFragment.this, selectMode, resource, activity.textureTitles,
                        activity.textureHelper, activity.refreshHandler, sortId, false,true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Shows resourceList rows as script items and gives each row the tags list and the activity's
     * resource store.
     */
    class PluginAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getResource(position);
        }

        @Override
        public int getCount() {
            return resourceList == null ? 0 : resourceList.size();
        }

        public ResourceDetailEntity getResource(int position) {
            return resourceList == null ? null : resourceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ResourcePluginItem holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.plugin_download_item,
                    null);
                holder = new ResourcePluginItem();
                ImageView check_icon = (ImageView) convertView.findViewById(R.id.check_icon);
                holder.statusIcon = check_icon;
                ImageView corner_icon = (ImageView) convertView.findViewById(R.id.corner_icon);
                holder.cornerIcon = corner_icon;
                // The status icon, corner icon and type label are attached before bindViews.
                holder.typeLabel=(TextView) convertView.findViewById(R.id.modtxt);
                holder.bindViews(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ResourcePluginItem) convertView.getTag();
            }

            try {

                ResourceDetailEntity resource = getResource(position);
                holder.assign(activity,ResourceSearchFragment.this, selectMode, resource, sortId, false, tags,
                       activity.resourceStore,
                       activity.refreshHandler,true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Shows resourceList rows as add-on items wired to addonManager and recommendHelper, which
     * onActivityCreated creates before any adapter.
     */
    class RecommendAdapter extends BaseAdapter {
        @Override
        public Object getItem(int position) {
            return getResource(position);
        }

        @Override
        public int getCount() {
            return resourceList == null ? 0 : resourceList.size();
        }

        public ResourceDetailEntity getResource(int position) {
            return resourceList == null ? null : resourceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ResourceItemView holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(
                    R.layout.map_resource_recommend_item, null);
                holder = new ResourceItemView();
                // The callback and panel are set once, when the row is inflated; recycled rows
                // keep the instances from that time.
                holder.setCallback(addonManager);
                holder.setAddonPanel(recommendHelper);
                ImageView corner_icon = (ImageView) convertView.findViewById(R.id.corner_icon);
                holder.cornerIcon = corner_icon;
                holder.bindViews(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ResourceItemView) convertView.getTag();
            }

            ResourceDetailEntity resource = getResource(position);
            try {
                // Add-on rows are always bound outside select mode and with null as the sixth
                // argument, whatever this fragment's selectMode is.
                holder.bind(activity, ResourceSearchFragment.this, false,
                    resource, activity.addonTitles, null, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Redraws the current rows whenever the wallet controller reports a UI refresh.
     */
    @Override
    public void onRefreshUi(MyWalletBuyController controller) {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Reads type-1 resources, type-1 reviews and installed worlds off the UI thread, then hands
     * them to recommendHelper on the UI thread. Each null result becomes an empty list, so setData
     * never receives null.
     */
    public void loadData() {
        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The three fields are written on the worker thread before the UI runnable is
                // posted, and that runnable is what reads them.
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
                // The UI update is skipped when the activity field is null.
                if(activity!=null){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // recommendHelper is created in onActivityCreated; the check guards a
                            // run before that point.
                            if(recommendHelper!=null){
                                recommendHelper.setData(worldItems, mcResources, reviews, reviewDao);
                                recommendHelper.refresh();
                            }
                        }
                    });
                }
            }
        });
    }
}
