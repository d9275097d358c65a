/*
 * Builds the studio home screen from three independent requests: one main-page request that fills
 * the hot-studio, hot-works and latest-works lists, and two ad requests that fill an
 * auto-scrolling top image banner and a bottom ad grid. loadData checks the network and then fires
 * all three requests together. Each callback updates only its own views, except that both ad
 * callbacks change the shared bannerLayout visibility. Each callback's isCancelled reports whether
 * the activity is finishing. The top banner pads its pages with a wrap-around copy at each end.
 * Its adapter jumps back onto real pages when an end copy is selected and passes the real index to
 * DotIndicatorCallback, which highlights the matching dot.
 */
package com.duowan.groundhog.mctools.activity.workshop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.duowan.groundhog.mctools.activity.mycontribute.ContributeHelper;
import com.duowan.groundhog.mctools.activity.resource.ResourceDetailActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.DensityUtil;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.widget.AutoScrollViewPager;
import com.selbezo.app.widget.ScrollViewListView;
import com.selbezo.core.callback.ApiCallback;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.AdInfo;
import com.selbezo.model.entity.personalworkspace.PersonalWorksSummary;
import com.selbezo.model.entity.workshop.WorkRoomMainPageResult;
import com.selbezo.model.entity.workshop.WorkRoomSimpleItems;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.model.result.AdResult;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.util.ArgsCallback;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class WorkRoomMainActivity extends BaseActionBarActivity implements OnClickListener {

    private Context context;
    private HotStudioAdapter hotAdapter;
    private WorkItemAdapter workAdapter;
    private WorkItemAdapter newAdapter;
    /**
     * Replaced as a whole by each successful main-page load. HotStudioAdapter reads this field
     * directly and keeps no list of its own, so null means zero rows.
     */
    private List<WorkRoomSimpleItems> hotStudios; // 热门工作室
    /**
     * Bound to the R.id.reflash view of the offline panel. Clicking it calls loadData again.
     */
    private Button initSearchButton;
    /**
     * Shown when the network check fails, and hidden again as soon as a load starts.
     */
    private View connectView;
    /**
     * Outer banner container. initBannerViews hides it, and it becomes visible only when an ad
     * callback gets a non-empty list.
     */
    private View bannerLayout;
    private AutoScrollViewPager topFlipper;
    private GridView bottomFlipper;
    private LinearLayout adDotLayout;// 广告的点

    private AdBannerPagerAdapter topBannerAdapter;
    private BannerGridAdapter bottomGridAdapter;
    private String eventTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workroom_main);
        setTitleText("盒子工作室");
        // Must be set before initViews, because the adapters and initBannerViews inflate and size
        // views with it.
        context = this;
        initViews();
        // Runs after initViews because the callbacks reach connectView, bannerLayout, the flippers
        // and the adapters, which initViews creates.
        loadData();
    }

    private void initViews() {
        setupSearchButton();
        hotAdapter = new HotStudioAdapter();
        // Two instances of the same adapter type: workAdapter shows hot works and newAdapter shows
        // the latest works.
        workAdapter = new WorkItemAdapter();
        newAdapter = new WorkItemAdapter();
        ScrollViewListView hotList = (ScrollViewListView) findViewById(R.id.hot_list);
        hotList.setAdapter(hotAdapter);

        ScrollViewListView workList = (ScrollViewListView) findViewById(R.id.work_list);
        workList.setAdapter(workAdapter);

        ScrollViewListView newList = (ScrollViewListView) findViewById(R.id.new_list);
        newList.setAdapter(newAdapter);

        connectView = this.findViewById(R.id.connect_view);
        initSearchButton = (Button) findViewById(R.id.reflash);
        initSearchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });

        findViewById(R.id.all_workroom).setOnClickListener(this);
        findViewById(R.id.more_work).setOnClickListener(this);
        findViewById(R.id.more_new_work).setOnClickListener(this);
        // Assigns bannerLayout, topFlipper, bottomFlipper and both banner adapters, which the ad
        // callbacks dereference without null checks.
        initBannerViews();
    }

    private void loadData() {
        // Offline: no request is sent. The user sees a toast and the connect panel, and the
        // reflash button retries.
        if (NetToolUtil.isNetworkAvailable(this)) {
            connectView.setVisibility(View.GONE);
            // The loading indicator is hidden only by the main-page callback, on success or
            // failure. The two ad requests never touch it.
            showLoading();
            // All three requests start at once and may finish in any order, so no callback may
            // assume another has already run.
            loadTopAds();
            loadBottomAds();
            loadMainPage();
        } else {
            ToastUtil.showToast(getApplicationContext(), R.string.connect_net);
            hideLoading();
            connectView.setVisibility(View.VISIBLE);
        }
    }

    private void loadMainPage() {
        ServiceRegistry.getUpdateChecker().getWorkRoomMainPage(new ValueCallback2<WorkRoomMainPageResult>() {
            @Override
            public boolean isCancelled() {
                // Reports the activity as finishing so the request can be treated as cancelled.
                return isFinishing();
            }

            @Override
            public void onSuccess2(WorkRoomMainPageResult data) {
                hideLoading();
                // A null result still hides the loading indicator but leaves all three lists as
                // they were.
                if (data != null) {
                    // Hot studios go into the shared field, and the two work lists are handed to
                    // their adapters. All three adapters are then notified so each list view reads
                    // its new count.
                    hotStudios = data.hotStudio;
                    workAdapter.setWorks(data.hotResources);
                    newAdapter.setWorks(data.latestResources);
                    hotAdapter.notifyDataSetChanged();
                    workAdapter.notifyDataSetChanged();
                    newAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int errorCode, String error) {
                // The server's error text is shown as-is. The lists keep whatever they showed
                // before.
                ToastUtil.showToast(context, error);
                hideLoading();
            }

        });
    }

    private void setupSearchButton() {
        setRightIcon(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(WorkRoomMainActivity.this, WorkRoomSearchActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Handles the three section links registered in initViews. Any other view id is ignored.
        switch (view.getId()) {
            case R.id.all_workroom:
                StatisticsUtil.onEvent(context, "workroom_all_hot_workroom_onclick", (String) null);
                // 全部热门工作室
                startActivity(new Intent(WorkRoomMainActivity.this, WorkRoomListActivity.class));
                break;
            case R.id.more_work:
                // 更多热门作品
                Intent intent = new Intent(WorkRoomMainActivity.this, WorkRoomWorkListActivity.class);
                // The boolean "newest" extra tells the hot-works entry (false) apart from the
                // latest-works entry (true) in the shared list screen.
                intent.putExtra("newest", false);
                startActivity(intent);
                break;
            case R.id.more_new_work:
                // 更多最新作品
                Intent intent1 = new Intent(WorkRoomMainActivity.this, WorkRoomWorkListActivity.class);
                intent1.putExtra("newest", true);
                startActivity(intent1);
                break;
            default:
                break;
        }

    }

    /**
     * Row adapter for the hot-studio list, backed by the activity's hotStudios field.
     */
    class HotStudioAdapter extends BaseAdapter {
        @Override
        public Object getItem(int i) {
            return getStudio(i);
        }

        @Override
        public int getCount() {
            // Returns 0 until the first successful main-page load sets hotStudios.
            return hotStudios == null ? 0 : hotStudios.size();
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        public WorkRoomSimpleItems getStudio(int position) {
            return hotStudios == null ? null : hotStudios.get(position);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewgroup) {
            HotStudioHolder holder;
            // Each row is inflated once and its child views are cached in a holder stored as the
            // view tag. Recycled rows get their holder back from the tag instead of searching
            // again.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_workroom_main_hot_list, null);
                holder = new HotStudioHolder();

                holder.title = (TextView) view.findViewById(R.id.title);
                holder.number = (TextView) view.findViewById(R.id.number);
                holder.fansNum = (TextView) view.findViewById(R.id.fans_num);
                holder.icon = (ImageView) view.findViewById(R.id.icon);
                holder.hotNum = (TextView) view.findViewById(R.id.hot_num);
                holder.brief = (TextView) view.findViewById(R.id.brief);
                view.setTag(holder);
            } else {
                holder = (HotStudioHolder) view.getTag();
            }
            final WorkRoomSimpleItems studio = getStudio(i);
            if (studio != null) {
                if (!StringUtil.isEmpty(studio.iconUrl)) {
                    // Studio icon URLs pass through ImageLoader.toAbsoluteUrl before loading. An
                    // empty URL skips the load.
                    ImageLoader.displayImageFlagged(context, ImageLoader.toAbsoluteUrl(studio.iconUrl), holder.icon,
                            true);
                }
                holder.title.setText(studio.name);
                // memberCounts is turned into text by concatenating it with an empty string and is
                // shown in the fans field.
                holder.fansNum.setText(studio.memberCounts + "");
                holder.hotNum.setText(GameUtils.formatLongCount(Long.valueOf(studio.dlCounts), "%1$s"));
                holder.brief.setText(studio.brief);
                // The click listener is replaced on every bind, so a reused row opens the studio
                // it currently shows, passing that studio's id as "workshopId".
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        startActivity(new Intent(context, WorkshopHomePageActivity.class).putExtra("workshopId",
                                studio.id));
                    }
                });
            }
            return view;
        }

        class HotStudioHolder {
            TextView title;
            TextView number;
            TextView fansNum;
            ImageView icon;
            TextView hotNum;
            TextView brief;
        }
    }

    /**
     * Row adapter shared by the hot-works and latest-works lists. setWorks stores the given list
     * reference, so callers must call notifyDataSetChanged afterwards, as loadMainPage does.
     */
    class WorkItemAdapter extends BaseAdapter {

        private List<PersonalWorksSummary> works;

        @Override
        public Object getItem(int i) {
            return getWork(i);
        }

        public void setWorks(List<PersonalWorksSummary> works) {
            this.works = works;
        }

        @Override
        public int getCount() {

            // A null list, before the first load or after a null field in the result, shows zero
            // rows.
            return works == null ? 0 : works.size();
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        public PersonalWorksSummary getWork(int position) {
            return works == null ? null : works.get(position);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewgroup) {
            final WorkItemHolder holder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_workroom_work_list, null);
                holder = new WorkItemHolder();

                holder.icon = (ImageView) view.findViewById(R.id.icon);
                holder.title = (TextView) view.findViewById(R.id.title);
                holder.commend = (TextView) view.findViewById(R.id.commend);
                holder.downloadNumber = (TextView) view.findViewById(R.id.download_number);
                holder.type = (TextView) view.findViewById(R.id.type);
                view.setTag(holder);
            } else {
                holder = (WorkItemHolder) view.getTag();
            }
            final PersonalWorksSummary work = getWork(i);
            if (work != null) {
                // The icon's layout params are changed in place, which assumes its parent is a
                // RelativeLayout. Skins get a square 70×70 dp box and every other type gets 110×65
                // dp. The size is set on every bind because a recycled row may switch between the
                // two.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.icon.getLayoutParams();
                if (work.baseTypeId == McResourceBaseTypeEnums.Skin.getCode()) {
                    layoutParams.width = DensityUtil.dip2px(context, 70f);
                    layoutParams.height = DensityUtil.dip2px(context, 70f);
                } else {
                    layoutParams.width = DensityUtil.dip2px(context, 110f);
                    layoutParams.height = DensityUtil.dip2px(context, 65f);
                }
                if (!StringUtil.isEmpty(work.coverImage)) {
                    // Cover URLs are passed to the loader unchanged, unlike studio icons, which go
                    // through toAbsoluteUrl.
                    ImageLoader.displayImageFlagged(context, work.coverImage, holder.icon,true);
                }
                holder.title.setText(work.title);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the resource detail screen for a result, identified by base type,
                        // work id and resourcesId.
                        ResourceDetailActivity.openDetailForResult(WorkRoomMainActivity.this, work.baseTypeId, work.id, work.resourcesId);
                    }
                });
                // A missing type or download stat clears the text, so a recycled row does not keep
                // the previous work's label.
                if (work.mcType != null) {
                    holder.type.setText(work.mcType.getTypeName());
                } else {
                    holder.type.setText("");
                }
                holder.downloadNumber.setText(work.statDl == null ? "" : GameUtils.formatDownloadCount(work.statDl.getTotalCount()));
                holder.commend.setText(work.briefDesc);
            }
            return view;
        }

        class WorkItemHolder {
            ImageView icon;
            TextView title;
            TextView downloadNumber;
            TextView type;
            TextView commend;
        }
    }

    /**
     * 加载底部广告
     */
    private void loadBottomAds() {
        // Bottom-grid request. Any null in the response, result or data chain hides the grid.
        ServiceRegistry.getAdApi().loadAd(43, new ApiCallback<AdResult>() {
            @Override
            public boolean isCancelled() {
                return isFinishing();
            }

            @Override
            public void onSuccess(ApiResponse<AdResult> response) {
                if (null == response || response.getResult() == null || response.getResult().getData() == null) {
                    bottomFlipper.setVisibility(View.GONE);
                } else {
                    // A non-empty list also shows the outer banner container, which starts out
                    // hidden. The column count is set to the number of ads, so all of them sit in
                    // one row; for example, three ads give three columns. An empty list hides the
                    // grid.
                    if (null != bottomGridAdapter && response.getResult().getData().size() > 0) {
                        bannerLayout.setVisibility(View.VISIBLE);
                        bottomFlipper.setVisibility(View.VISIBLE);
                        bottomGridAdapter.setAds(response.getResult().getData());
                        bottomFlipper.setNumColumns(bottomGridAdapter.getCount());
                        bottomGridAdapter.notifyDataSetChanged();
                    } else {
                        bottomFlipper.setVisibility(View.GONE);
                    }
                }
            }
            @Override
            public void onFailure(int errorCode, String error) {
                // A failed request hides only the grid. The top banner keeps whatever state its
                // own callback set.
                bottomFlipper.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 加载顶部广告
     */
    private void loadTopAds() {
        // Top-banner request. Null data or a failure hides both the outer container and the inner
        // bannar_layout.
        ServiceRegistry.getAdApi().loadAd(40, new ApiCallback<AdResult>() {
            @Override
            public boolean isCancelled() {
                return isFinishing();
            }

            @Override
            public void onSuccess(ApiResponse<AdResult> response) {
                if (null == response || response.getResult() == null || response.getResult().getData() == null) {
                    bannerLayout.setVisibility(View.GONE);
                    bannerLayout.findViewById(R.id.bannar_layout).setVisibility(View.GONE);
                } else {
                    // setAds ignores null or empty lists, so an empty response leaves the earlier
                    // pages in the adapter while the banner is hidden.
                    topBannerAdapter.setAds(response.getResult().getData());
                    if (null != topFlipper && response.getResult().getData() != null && response.getResult().getData().size() > 0) {
                        // The padded page list starts with a copy of the last ad. With ads A, B, C
                        // the pages are C, A, B, C, A, and position 1 shows the real A. With a
                        // single ad nothing moves, and position 0 shows a copy of that ad.
                        if (response.getResult().getData().size() > 1) {
                            topFlipper.setCurrentItem(1);
                        }
                        bannerLayout.setVisibility(View.VISIBLE);
                        bannerLayout.findViewById(R.id.bannar_layout).setVisibility(View.VISIBLE);
                        showBannerDots(response.getResult().getData());
                    } else {
                        bannerLayout.setVisibility(View.GONE);
                        bannerLayout.findViewById(R.id.bannar_layout).setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String error) {
                bannerLayout.setVisibility(View.GONE);
                bannerLayout.findViewById(R.id.bannar_layout).setVisibility(View.GONE);
            }

        });
    }

    /*
     * 顶部滚动条
     */
    private View initBannerViews() {
        // The banner height is one sixth of the screen height. For example, a 1920 px tall screen
        // gives a 320 px banner.
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, screenHeight / 6);

        bannerLayout = findViewById(R.id.bannar_layout_out);
        bannerLayout.setVisibility(View.GONE);
        topFlipper = (AutoScrollViewPager) findViewById(R.id.top_flipper);
        adDotLayout = (LinearLayout) findViewById(R.id.ad_dot);// 广告的点
        bottomFlipper = (GridView) findViewById(R.id.bottom_flipper);
        // On SDK level 10 and below (Android 2.3.x and older), the grid gets a solid background
        // color and a fixed 30 dp height.
        if (android.os.Build.VERSION.SDK_INT <= 10) {// 适配2.3一下
            bottomFlipper.setBackgroundColor(Color.parseColor("#fffbe9"));
            if (bottomFlipper.getLayoutParams() != null) {
                bottomFlipper.getLayoutParams().height = DisplayUtil.dip2px(context, 30);
            }
        }
        bottomGridAdapter = new BannerGridAdapter(this);
        bottomFlipper.setAdapter(bottomGridAdapter);
        bottomFlipper.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View arg1, int i, long arg3) {
                // Clicks on ads with an empty orgUrl do nothing. Otherwise the click is recorded
                // as an event and a resource stat, and the URL is handed to McLauncherUtil.
                AdInfo ad = (AdInfo) bottomGridAdapter.getItem(i);
                if (ad != null && !StringUtil.isEmpty(ad.getOrgUrl())) {
                    StatisticsUtil.onEvent(context, "workroom_ad_txt_link/" + ad.getName(), "workroom_ad_txt_link");
                    GameUtils.sendResourceStat(context, 2, ad.getId(), 300, 1);
                    McLauncherUtil.handleUrlScheme(context, ad.getOrgUrl());
                }
            }
        });
        // The adapter constructor registers itself as topFlipper's page-change listener, so it
        // must be created after topFlipper has been looked up. The dot callback receives the real
        // ad index.
        topBannerAdapter = new AdBannerPagerAdapter(this, eventTag, topFlipper, new DotIndicatorCallback());
        topFlipper.setLayoutParams(params);
        topFlipper.setAdapter(topBannerAdapter);
        // Auto-scroll advances every 4000 ms and wraps around. Touching the banner pauses it.
        topFlipper.setInterval(4000); // 时间间隔
        topFlipper.setCycle(true); // 是否循环
        topFlipper.setBorderAnimation(true); // 是否开启边界动画
        topFlipper.setStopScrollWhenTouch(true);
        topFlipper.setSlideBorderMode(1);
        return bannerLayout;
    }

    /**
     * 顶部滚动条配广告
     *
     */
    class AdBannerPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
        /**
         * ads holds a copy of the real ad list. pageViews holds ads.size() + 2 prebuilt image
         * views: the last ad, every ad in order, then the first ad.
         */
        private List<AdInfo> ads = new ArrayList<AdInfo>();
        private LinkedList<View> pageViews = new LinkedList<View>();
        private Activity activity;
        private ViewPager pager;
        private String tag;

        private ArgsCallback listener;

        public AdBannerPagerAdapter(Activity activity, String tag, ViewPager pager, ArgsCallback listener) {
            super();
            this.activity = activity;
            this.pager = pager;
            this.listener = listener;
            this.tag = tag;
            // Installs this adapter as the pager's page-change listener, replacing any listener
            // set before.
            pager.setOnPageChangeListener(this);
        }

        public void setAds(List<AdInfo> ads) {
            // Null or empty input is ignored, leaving the current pages in place.
            if (ads != null && ads.size() > 0) {
                this.ads.clear();
                this.ads.addAll(ads);
                refreshPages();
            }
        }

        /**
         * Rebuilds every page view. For example, ads A, B give pages B, A, B, A, where positions 1
         * and 2 are the real ads and 0 and 3 are wrap-around copies.
         */
        private void refreshPages() {
            if (ads.size() > 0) {
                pageViews.clear();
                // 加两个无限滚动
                addPageView(ads.get(ads.size() - 1));
                for (AdInfo e : ads) {
                    addPageView(e);
                }
                addPageView(ads.get(0));
            }
            notifyDataSetChanged();
        }

        /**
         * Maps a pager position to an ad. Position 0 reads ads[0], and any other position p reads
         * ads[p - 1]. An index past the end throws, which is caught here and turned into null, and
         * the click handler ignores null.
         */
        public AdInfo getAdAt(int position) {
            try {
                if (position == 0) {
                    return ads.get(position);
                } else {
                    return ads.get(position - 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Builds one page: an ImageView stretched to fit, with the ad's id as its view id and the
         * ad image loaded into it.
         */
        public void addPageView(AdInfo ad) {
            String url = ad.getImgUrl();
            int id = ad.getId();
            ImageView im = new ImageView(activity);
            im.setScaleType(ScaleType.FIT_XY);
            im.setId(id);
            ImageLoader.displayImage(activity, url, im);
            pageViews.add(im);
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page object is the view itself, so a page matches only its own view.
            return arg0.equals(arg1);
        }

        @Override
        public Object instantiateItem(ViewGroup arg0, final int position) {
            // Pages are not created here. The prebuilt view for this position is reused, and its
            // click listener captures the position so the click can look up the ad.
            View view = pageViews.get(position);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdInfo ad = getAdAt(position);
                    if (ad != null && !StringUtil.isEmpty(ad.getOrgUrl())) {
                        StatisticsUtil.onEvent(activity, "workroom_ad_image_link/" + ad.getName(), "workroom_ad_image_link");
                        GameUtils.sendResourceStat(activity, 2, ad.getId(), 300, 1);
                        McLauncherUtil.handleUrlScheme((Context) activity, ad.getOrgUrl());
                    }
                }
            });
            ((ViewPager) arg0).addView(view, 0);
            return view;
        }

        /**
         * Removes the view from the pager but keeps it in pageViews, so the same view can be added
         * again later.
         */
        @Override
        public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView((ImageView) arg2);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * Keeps the pager on real pages. With ads A, B, C (pages 0 to 4), selecting 0 jumps
         * without animation to 3 (C), and selecting 4 jumps to 1 (A). The dot listener then gets
         * index - 1, so index 3 reports dot 2.
         */
        @Override
        public void onPageSelected(int index) {
            // A single ad still gives three pages, so the wrap-around applies then as well.
            if (pageViews.size() > 1) {
                if (index < 1) {
                    index = ads.size();
                    pager.setCurrentItem(index, false);
                } else if (index > ads.size()) {
                    index = 1;
                    pager.setCurrentItem(index, false);
                }
            }
            // index is at least 1 after the jump, so the listener always receives an index into
            // ads.
            if (null != listener && index >= 1) {
                listener.handle(index - 1);
            }
        }

    }

    /*
     * 顶部滚动广告切换图片 回调接口
     */
    class DotIndicatorCallback implements ArgsCallback {
        @Override
        public void handle(Object... obj) {
            if (obj != null) {
                // The first argument is converted to text and parsed as an int, so a non-numeric
                // value would throw.
                Integer current = Integer.valueOf(obj[0].toString());
                if (current != null) {
                    setCurrentDot(current);
                }
            }
        }
    }

    /**
     * Sets every dot to gray and then the dot at index i to orange. A single ad produces no dots,
     * so count is 0 and nothing changes. An index with no child makes getChildAt return null, and
     * the resulting exception is caught and printed.
     */
    private void setCurrentDot(int i) {
        try {
            if (null != adDotLayout) {
                int count = adDotLayout.getChildCount();
                if (count > 0) {
                    for (int n = 0; n < count; n++) {
                        ImageView view = (ImageView) adDotLayout.getChildAt(n);
                        view.setImageResource(R.drawable.dot_gray);
                    }
                    ImageView currentView = (ImageView) adDotLayout.getChildAt(i);
                    currentView.setImageResource(R.drawable.dot_orange);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 顶部广告条的点显示
     */
    private void showBannerDots(List<AdInfo> dataList) {
        // Clears the old dots, then adds one dot per ad only when there are two or more ads, with
        // the first one orange and 4 dp of padding on each side. A single ad leaves the dot row
        // empty.
        if (null != adDotLayout && null != dataList && dataList.size() > 0) {
            adDotLayout.removeAllViews();// 清除UI里的布局
            if (dataList.size() > 1) {
                for (int i = 0; i < dataList.size(); i++) {
                    ImageView dotImage = new ImageView(context);
                    if (i == 0) {
                        dotImage.setImageResource(R.drawable.dot_orange);
                    } else {
                        dotImage.setImageResource(R.drawable.dot_gray);
                    }
                    dotImage.setPadding(ContributeHelper.dpToPx(context, 4.0F), 0,
                            ContributeHelper.dpToPx(context, 4.0F), 0);
                    adDotLayout.addView(dotImage);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Auto-scroll stops while the activity is paused. Any exception is printed and does
            // not stop the pause.
            topFlipper.stopAutoScroll();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // onResume also runs right after onCreate, so auto-scroll starts on first display and
            // restarts after every pause.
            topFlipper.startAutoScroll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 底部广告滚动条配广告
     *
     */
    class BannerGridAdapter extends BaseAdapter {
        /**
         * Holds the list reference from setAds as given, with no copy.
         */
        private List<AdInfo> ads;
        private Activity activity;

        public BannerGridAdapter(Activity activity) {
            super();
            this.activity = activity;
        }

        public void setAds(List<AdInfo> ads) {
            this.ads = ads;
        }

        @Override
        public int getCount() {
            return null == ads ? 0 : ads.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null while no ads are set. Otherwise the position must be within the list.
            return null == ads ? null : ads.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BannerGridHolder gridHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_community_top_grid_view, null);
                gridHolder = new BannerGridHolder();
                gridHolder.icon = (ImageView) convertView.findViewById(R.id.tag_image);
                gridHolder.title = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(gridHolder);
            } else {
                gridHolder = (BannerGridHolder) convertView.getTag();
            }
            // Binding errors are printed, and the row is still returned with whatever it showed
            // before.
            try {
                AdInfo ad = (AdInfo) getItem(position);
                if (null != ad) {
                    ImageLoader.displayImage(activity, ad.getImgUrl(), gridHolder.icon);
                    gridHolder.title.setText(ad.getName());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class BannerGridHolder {
            ImageView icon;
            TextView title;

        }
    }
}
