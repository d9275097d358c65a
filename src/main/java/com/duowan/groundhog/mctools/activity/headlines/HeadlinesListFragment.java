/*
 * Shows a paged headline list for a URL, topped by an auto-scrolling banner of recommended
 * resources plus either a category chooser header (when mCode is "sp") or a closable ad image
 * header. loadData, overridden from LazyLoadFragment, posts a delayed first call to loadData2.
 * loadData2 requests page `page` from the resource store with this fragment as the callback.
 * onSuccess2 appends the result to items and advances page; after the first page it also loads the
 * banner and two headline ads. page, hasMore, headerAd and subTypeCode are shared by the
 * lifecycle, the list callbacks and the chooser, which resets them before refetching; loaded ads
 * are placed into items by showHeaderAd once the list is long enough.
 */
package com.duowan.groundhog.mctools.activity.headlines;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.adapter.BannerPagerAdapter;
import com.duowan.groundhog.mctools.activity.base.LazyLoadFragment;
import com.duowan.groundhog.mctools.activity.headlines.adapter.HeadlineListAdapter;
import com.duowan.groundhog.mctools.activity.item.VersionItem;
import com.duowan.groundhog.mctools.activity.mycontribute.ContributeHelper;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.task.AdLoader;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.widget.AutoScrollViewPager;
import com.selbezo.app.widget.VersionChooseDialog;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshBase;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshListView;
import com.selbezo.core.callback.ApiCallback;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.AdInfo;
import com.selbezo.model.entity.ArticalSubTypeItems;
import com.selbezo.model.entity.ArticalSubTypeItemsEntity;
import com.selbezo.model.entity.HeadlineAdEntity;
import com.selbezo.model.entity.HeadlineEntity;
import com.selbezo.model.entity.HeadlineItemsListEntity;
import com.selbezo.model.entity.McResourceRecommendItems;
import com.selbezo.model.entity.McResourceRecommendResult;
import com.selbezo.model.result.AdResult;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.util.ArgsCallback;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HeadlinesListFragment extends LazyLoadFragment implements
        VersionChooseDialog.VersionSelectListener,
        PullToRefreshBase.OnRefreshListener2, PullToRefreshListView.OnLoadMoreListener,
        ValueCallback2<HeadlineItemsListEntity> {
    private PullToRefreshListView listView;
    private PullToRefreshListView.MyListView contentList;
    private HeadlineListAdapter adapter;
    /**
     * Starts false, so only refresh-style calls to loadData2 fetch at first; onSuccess2 sets it
     * from the page size, onFailure clears it and the chooser sets it back to true.
     */
    private boolean hasMore;
    private Activity activity;
    private String url;
    private String bannerUrl;
    /**
     * 1-based number of the next page; because onSuccess2 increments before checking, a value of 2
     * there means the first page has just arrived.
     */
    private int page = 1;
    private LayoutInflater inflater;
    private Button checkVersionButton;
    private VersionChooseDialog versionDialog;
    private LinearLayout connectLayout;
    private TextView connectDesc;
    private AutoScrollViewPager bannerPager;
    /**
     * Sent with each request when mCode is "sp", and replaced when the user picks a category in
     * the chooser.
     */
    private String subTypeCode = "67";
    private BannerPagerAdapter bannerAdapter;
    private LinearLayout adDotLayout;
    /**
     * Passed to both adapters; the value "sp" switches on the category header and the sub-type
     * filter.
     */
    private String mCode;
    private int taskId = 64;
    /**
     * Ad waiting to be placed into items; refresh and the chooser clear it so a fresh ad is loaded
     * with the next first page.
     */
    private HeadlineAdEntity headerAd;
    private List<HeadlineEntity> items = new ArrayList<>();
    private ArrayList<VersionItem> versionItems = new ArrayList<VersionItem>();
    /**
     * First ad returned by loadAdPage; the image click handler does nothing while it is null.
     */
    private AdInfo bannerAd = null;
    /**
     * Root of the banner header; createBannerHeader sets it before addAdHeader runs, so the ad
     * header is added inside this view.
     */
    private View bannerView;
    private ImageView adImage = null;

    /**
     * Latest sub-type list from getArticleSubTypes; onVersionSelected indexes it with dialogTag -
     * 1.
     */
    private List<ArticalSubTypeItemsEntity> subTypes;

    public HeadlinesListFragment() {

    }

    /**
     * These values are not put in the arguments bundle; onSaveInstanceState stores them instead,
     * and onActivityCreated reads them back when url is empty after recreation.
     */
    public HeadlinesListFragment(String url, String bannerUrl, String mCode) {
        this.url = url;
        this.bannerUrl = bannerUrl;
        this.mCode = mCode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        this.inflater = inflater;
        // Inflated with a null parent, so layout_ attributes on the layout's root element are not
        // applied.
        return inflater.inflate(R.layout.headlines_list_fragment, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showLoading();
        activity = getActivity();
        listView = (PullToRefreshListView) getView().findViewById(R.id.map_list);
        contentList = listView.getrefreshableView();
        listView.setVisibility(View.GONE);
        connectLayout = (LinearLayout) getView().findViewById(R.id.connect);
        // mCode must be restored before the adapter is built, because the adapter receives it in
        // its constructor.
        if (savedInstanceState != null && StringUtil.isEmpty(url)) {
            mCode = savedInstanceState.getString("mCode");
        }
        adapter = new HeadlineListAdapter(activity, mCode);
        // The banner header is added first, so it sits above the category or ad header, and every
        // header is added before setAdapter at the end of this method.
        contentList.addHeaderView(createBannerHeader());
        contentList.setOnLoadMoreListener(this);
        listView.setOnRefreshListener(this);
        connectDesc = (TextView) getView().findViewById(R.id.connnet_desc);
        getView().findViewById(R.id.btn_conect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing true bypasses the hasMore check in loadData2.
                loadData2(true);
            }
        });

        if (savedInstanceState != null && StringUtil.isEmpty(url)) {
            url = savedInstanceState.getString("url");
            bannerUrl = savedInstanceState.getString("bannerUrl");
            mCode = savedInstanceState.getString("mCode");
            page = 1;
            headerAd = null;
        }
        if ("sp".equals(mCode)) {
            addVersionHeader();
        } else {
            addAdHeader();
        }
        contentList.setAdapter(adapter);
    }

    /**
     * Inflates the category header, fills versionItems with the first entry and then
     * asynchronously with the sub-types, and adds the header to the list.
     */
    private void addVersionHeader() {
        View headView = inflater.inflate(R.layout.inflate_artical_video_header_view, null);
        checkVersionButton = (Button) headView.findViewById(R.id.check_version);
        checkVersionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A size below 2 means only the first entry is present; the dialog is still shown
                // at once with the list as it stands, and loadSubTypes fills it later.
                if (versionItems.size() < 2) {
                    loadSubTypes();
                }
                showVersionDialog(versionItems, 3);
            }
        });
        addAllVersionItem();
        contentList.addHeaderView(headView);
    }

    /**
     * Inflates the ad header and wires its click and close handlers, then requests an ad page; the
     * header is attached only when that request returns a first ad.
     */
    private void addAdHeader() {
        final View adHeader = inflater.inflate(R.layout.inflate_artical_ad_header_view, null);
        adImage = (ImageView) adHeader.findViewById(R.id.ad_image);
        ImageView closeButton = (ImageView) adHeader.findViewById(R.id.ad_close);
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bannerAd != null && bannerAd.getOrgUrl() != null && !bannerAd.getOrgUrl().equals("")) {
                    // Click reporting differs from the display report in onSuccess only by passing
                    // 2 instead of 1 as the second argument.
                    GameUtils.reportResourceStat(activity, 2, bannerAd.getId(), 300, 1, null);
                    McLauncherUtil.handleUrlScheme((Context) activity, bannerAd.getOrgUrl());
                }

            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Removes the header from whichever parent onSuccess attached it to.
                    if (bannerView != null) {
                        ((ViewGroup) bannerView).removeView(adHeader);
                    } else {
                        contentList.removeHeaderView(adHeader);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ServiceRegistry.getAdApi().loadAdPage(16, 1, new ApiCallback<AdResult>() {
            @Override
            public boolean isCancelled() {
                return !HeadlinesListFragment.this.isAdded();
            }

            @Override
            public void onSuccess(ApiResponse<AdResult> response) {
                if (!HeadlinesListFragment.this.isAdded()) {
                    return;
                }
                try {
                    // An empty data list makes get(0) throw, and the outer catch swallows it, so
                    // no header is shown.
                    if (response.getResult()!=null&&response.getResult().getData()!=null&&response.getResult().getData().get(0) != null) {
                        if (bannerView != null) {
                            ((ViewGroup) bannerView).addView(adHeader);
                        } else {
                            // On this path the header is added only when the list has no headers
                            // yet.
                            if (contentList.getHeaderViewsCount() == 0) {
                                contentList.addHeaderView(adHeader);
                            }
                        }
                        bannerAd = response.getResult().getData().get(0);
                        // A failure in reporting or image display is only logged; the header stays
                        // attached.
                        try {
                            GameUtils.reportResourceStat(activity, 1, bannerAd.getId(), 300, 1,null);
                            ImageLoader.displayImage(activity, bannerAd.getImgUrl(),
                                    adImage);
                        } catch (Exception e) {
                            Log.i("mctools", e.toString());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is saved when url is empty, so a recreated fragment then has no URL or banner
        // URL to restore.
        if (!StringUtil.isEmpty(url)) {
            outState.putString("url", url);
            outState.putString("bannerUrl", bannerUrl);
            outState.putString("mCode", mCode);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLoadMore() {
        // Passing false keeps the hasMore check, so load-more stops after a short or failed page.
        loadData2(false);
    }

    @Override
    public void onRefresh() {
        // Resetting page to 1 makes onSuccess2 treat the next result as the first page, which
        // clears items and reloads the banner and ads.
        page = 1;
        headerAd = null;
        loadData2(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Auto-scroll stops while paused and is restarted in onResume.
            bannerPager.stopAutoScroll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            bannerPager.startAutoScroll();
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean loadData(boolean isRefresh) {
        if (!isRefresh) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadData2(true);
                        }
                    });
                }
            }, 100);
        }
        return true;
    }

    /**
     * A refresh always fetches, while load-more fetches only while hasMore is true. With no
     * network the connect layout replaces the list; with neither condition met, the active
     * indicator is ended and a no-more-data toast is shown.
     */
    public void loadData2(boolean isRefresh) {
        try {
            if (hasMore || isRefresh) {
                if (!NetToolUtil.isNetworkAvailable(activity)) {
                    showNetError();
                    hideLoading();
                    listView.setVisibility(View.GONE);
                    connectLayout.setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
                    if (connectDesc != null) {
                        connectDesc.setText(activity.getResources()
                                .getString(R.string.no_wifi_map));
                    }
                    return;

                }
                if ("sp".equals(mCode)) {
                    // For "sp" the current category code filters the request; other codes send an
                    // empty sub-type.
                    ServiceRegistry.getResourceStore().fetchHeadlineItems(page, url, subTypeCode, this);
                } else {
                    ServiceRegistry.getResourceStore().fetchHeadlineItems(page, url, "", this);
                }
            } else {
                showToast(R.string.no_more_data);
                // Only the indicator that started this call is ended: the pull-to-refresh header
                // or the load-more footer.
                if (isRefresh) {
                    listView.onRefreshComplete();
                } else {
                    contentList.resetLoading();
                    contentList.hideFooter();
                }
                showToast(R.string.no_more_data);
                hideLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches recommended resources from bannerUrl, gives them to the banner adapter, moves the
     * pager to index 1 when there is more than one item, and rebuilds the dots.
     */
    public void loadBanner() {
        ServiceRegistry.getResourceStore().fetchRecommendResources(bannerUrl,
                new ValueCallback2<McResourceRecommendResult>() {

                    @Override
                    public boolean isCancelled() {
                        return !HeadlinesListFragment.this.isAdded();
                    }

                    @Override
                    public void onSuccess2(McResourceRecommendResult values) {
                        if (!HeadlinesListFragment.this.isAdded()) {
                            return;
                        }
                        if (bannerAdapter != null) {
                            bannerAdapter.setItems(values.getItems());
                            if (bannerPager != null && values.getItems() != null)
                            {
                                if (values.getItems().size()>1)
                                {
                                    bannerPager.setCurrentItem(1);
                                }
                            }
                            showBannerIndicators(values.getItems());
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                    }
                });
    }

    public View createBannerHeader() {
        // contentList is passed only so the root's layout params are resolved; attachToRoot is
        // false, and the view is added later as a header.
        bannerView = inflater.inflate(
                R.layout.top_banner_item_layout, contentList, false);
        bannerPager = (AutoScrollViewPager) bannerView
                .findViewById(R.id.top_flipper);
        adDotLayout = (LinearLayout) bannerView.findViewById(R.id.ad_dot);
        bannerAdapter = new BannerPagerAdapter(activity, mCode, bannerPager, new BannerIndexListener());
        bannerPager.setAdapter(bannerAdapter);
        // The pager advances every 4000 ms, cycles past the last page and stops scrolling while
        // touched.
        bannerPager.setInterval(4000);
        bannerPager.setCycle(true);
        bannerPager.setBorderAnimation(true);
        bannerPager.setStopScrollWhenTouch(true);
        bannerPager.setSlideBorderMode(1);
        return bannerView;
    }


    /**
     * Receives the banner's current index from BannerPagerAdapter as the first argument, converted
     * through its string form.
     */
    class BannerIndexListener implements ArgsCallback {

        @Override
        public void handle(Object... args) {
            if (args != null) {
                Integer pos = Integer.valueOf(args[0].toString());
                if (pos != null) {
                    updateBannerIndicator(pos);
                }

            }
        }
    }


    /**
     * Resets every dot to the plain image and then marks the dot at currentpos. When there is a
     * single banner item there are no dots and nothing changes; an index past the last dot makes
     * getChildAt return null, and the catch absorbs the resulting exception.
     */
    private void updateBannerIndicator(int currentpos) {
        try {
            if (adDotLayout != null) {
                int childCount = adDotLayout.getChildCount();
                if (childCount > 0) {
                    for (int i = 0; i < childCount; i++) {
                        ImageView iv = (ImageView) adDotLayout.getChildAt(i);
                        iv.setImageResource(R.drawable.ic_banner_indicator_dot);
                    }
                    ImageView ivc = (ImageView) adDotLayout.getChildAt(currentpos);
                    ivc.setImageResource(R.drawable.ic_banner_indicator_dot_current);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds dots only for a non-empty list, and creates one dot per item only when there are at
     * least two. For example, 3 items give 3 dots with the first marked current and 4 dp of
     * padding on each side.
     */
    private void showBannerIndicators(List<McResourceRecommendItems> list) {
        if (adDotLayout != null && list != null && list.size() > 0) {
            adDotLayout.removeAllViews();
            if (list.size() > 1) {
                for (int i = 0; i < list.size(); i++) {
                    ImageView iv = new ImageView(activity);
                    if (i == 0) {
                        iv.setImageResource(R.drawable.ic_banner_indicator_dot_current);
                    } else {
                        iv.setImageResource(R.drawable.ic_banner_indicator_dot);
                    }
                    iv.setPadding(ContributeHelper.dpToPx(activity, 4.0F), 0,
                            ContributeHelper.dpToPx(activity, 4.0F), 0);
                    adDotLayout.addView(iv);
                }
            }
        }
    }

    @Override
    public void onFailure(int errorCode, String msg) {
        if (!isAdded()) {
            return;
        }
        // Paging stops after a failure until a refresh or a category change, and both the footer
        // and the refresh indicator are ended.
        hasMore = false;
        contentList.resetLoading();
        contentList.hideFooter();
        listView.setVisibility(View.VISIBLE);
        listView.onRefreshComplete();
        hideLoading();
    }

    @Override
    public boolean isCancelled() {
        return !isAdded();
    }

    @Override
    public void onSuccess2(HeadlineItemsListEntity values) {
        if (!isAdded()) {
            return;
        }
        contentList.resetLoading();
        contentList.hideFooter();
        hideLoading();
        if (values != null) {

            listView.setVisibility(View.VISIBLE);
            connectLayout.setVisibility(View.GONE);

            // Page size here is 20: a first page of 20 items keeps load-more open, while 7 items
            // marks the end.
            if (values.getItems().size() >= 20) {
                hasMore = true;
            } else {
                hasMore = false;
            }
            page++;
            // Refresh and the chooser reset page to 1, so reaching 2 here marks a first page;
            // items are cleared before the new page is added.
            if (page == 2) {
                listView.onRefreshComplete();
                items.clear();
                loadBanner();
            }
            items.addAll(values.getItems());
            adapter.setHeadlines(items);
            if (page == 2) {
                // Two ad tasks are requested. Each loaded ad overwrites headerAd and calls
                // showHeaderAd, so both can end up in items if the list is long enough when each
                // one arrives.
                loadHeadlineAd(taskId);
                loadHeadlineAd(196);
            }
            adapter.notifyDataSetChanged();
            // Runs after every page, so an ad that arrived while the list was too short is placed
            // once enough items have loaded.
            showHeaderAd();
        }

    }

    /**
     * Results that are not HeadlineAdEntity are ignored; a matching one becomes headerAd and is
     * placed at once if possible.
     */
    private void loadHeadlineAd(int taskId) {
        AdLoader adLoader = new AdLoader(1);
        adLoader.showHeadlineAd(this, taskId, new AdLoader.AdCallback() {
            @Override
            public void onAdLoaded(Object result) {
                if (result instanceof HeadlineAdEntity) {
                    headerAd = (HeadlineAdEntity) result;
                    showHeaderAd();
                }
            }
        });
    }

    // Inserts the loaded ad into the list at its configured position, once the list is long enough.
    private void showHeaderAd() {
        // The contains check stops the same ad from being inserted again on later pages. For
        // example, with position 5 and 20 items, the ad goes in at index 5; with 3 items it waits.
        if (headerAd != null && items != null && adapter != null && !items.contains(headerAd) && items.size() >= headerAd.position) {
            items.add(headerAd.position, headerAd);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Each call builds a new dialog with this fragment as the listener; onVersionSelected
     * dismisses it.
     */
    private void showVersionDialog(ArrayList<VersionItem> versionItems, int gravity) {
        versionDialog = new VersionChooseDialog(activity, R.style.version_dialog, versionItems,
                gravity);
        versionDialog.setListener(this);
        versionDialog.show();
    }

    /**
     * Resets the list to the single first entry, marked checked, before asking for the sub-types.
     */
    private void addAllVersionItem() {
        versionItems.clear();
        versionItems.add(0, new VersionItem("全部", true));
        loadSubTypes();
    }

    @Override
    public void onVersionSelected(int selectValue, int dialogTag, String txt) {
        Iterator<VersionItem> it = versionItems.iterator();
        while (it.hasNext()) {
            VersionItem item = it.next();
            item.checked = false;
        }

        if (dialogTag == 0) {
            checkVersionButton.setText("分类");
        } else {
            checkVersionButton.setText(txt);
        }
        versionItems.get(dialogTag).checked = true;
        page = 1;
        headerAd = null;
        hasMore = true;
        connectLayout.setVisibility(View.GONE);

        // When offline, the list is emptied and the connect layout shown, and subTypeCode keeps
        // its previous value.
        if (!NetToolUtil.isNetworkAvailable(activity)) {
            items.clear();
            adapter.notifyDataSetChanged();
            hideLoading();
            showNetError();
            connectLayout.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
            if (connectDesc != null) {
                connectDesc.setText(activity.getResources()
                        .getString(R.string.no_wifi_map));
            }
            versionDialog.dismiss();
            return;
        }

        if (dialogTag == 0) {
            // Index 0 fetches with "67", the same code subTypeCode starts with.
            ServiceRegistry.getResourceStore().fetchHeadlineItems(page, url, "67", this);
            subTypeCode = "67";
        } else {
            // This relies on versionItems holding exactly "all" followed by subTypes in order.
            // Each loadSubTypes result replaces the entries after "all", which keeps that mapping.
            subTypeCode = String.valueOf(subTypes.get(dialogTag - 1).getId());
            ServiceRegistry.getResourceStore().fetchHeadlineItems(page, url, subTypeCode, this);
        }
        // The result arrives in onSuccess2, where page 2 after the increment clears the old items.
        showLoading();
        versionDialog.dismiss();
    }

    /**
     * Requests the sub-types for "67"; failures are ignored and leave versionItems and subTypes
     * unchanged.
     */
    private void loadSubTypes() {
        ServiceRegistry.getDataSource().getArticleSubTypes("67", new ValueCallback2<ArticalSubTypeItems>() {
            @Override
            public boolean isCancelled() {
                return !HeadlinesListFragment.this.isAdded();
            }

            @Override
            public void onSuccess2(ArticalSubTypeItems values) {
                if (!HeadlinesListFragment.this.isAdded()) {
                    return;
                }
                if (values != null && values.getItems() != null) {
                    subTypes = values.getItems();
                    if (subTypes != null) {
                        // The sub-types replace any earlier copy after the "all" entry.
                        versionItems.subList(1, versionItems.size()).clear();
                        for (ArticalSubTypeItemsEntity data : subTypes) {
                            VersionItem item = new VersionItem(data.getName(), false);
                            versionItems.add(item);
                        }
                    }
                }

            }

            @Override
            public void onFailure(int errorCode, String msg) {
            }
        });
    }
}
