/*
 * Shows a pull-to-refresh vertical list of video headlines: a banner header, a grid of globally
 * recommended videos with an inline ad, one grid per video category, and an optional footer ad.
 * loadHeadlines checks the network and the in-flight flag, then fetches the headline result; on
 * success it stores the result, refreshes the list and calls loadAds, which fills headerAd and
 * topAd and notifies the affected rows. HeadlineAdapter derives its row count and row types from
 * headlineResult and topAd, and the inner view holders read those fragment fields directly. Each
 * async callback checks isAdded before touching views, so late responses after detaching are
 * dropped.
 */
package com.duowan.groundhog.mctools.activity.video;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.adapter.BannerPagerAdapter;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.duowan.groundhog.mctools.activity.headlines.HeadlineNavigator;
import com.duowan.groundhog.mctools.activity.mycontribute.ContributeHelper;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.widget.AutoScrollViewPager;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshBase;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.selbezo.core.callback.ApiCallback;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.AdInfo;
import com.selbezo.model.entity.ArticalSubTypeItemsEntity;
import com.selbezo.model.entity.McResourceRecommendItems;
import com.selbezo.model.entity.McResourceRecommendResult;
import com.selbezo.model.entity.video.VideoSimpleInfo;
import com.selbezo.model.result.AdResult;
import com.selbezo.model.result.VideoApiResultWrapper;
import com.selbezo.model.result.VideoHeadlineListResult;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.util.ArgsCallback;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;

import java.util.ArrayList;
import java.util.List;

public class VideoHeadlinesFragment extends BaseLoadingFragment implements PullToRefreshBase.OnRefreshListener2 {

    PullToRefreshRecyclerView listContainer;
    PullToRefreshRecyclerView.MyRecyclerView listView;

    View emptyView;
    TextView connectDesc;
    Button retryButton;
    HeadlineAdapter adapter;

    /**
     * Stays null until the first successful load; getItemCount then shows only the header. loadAds
     * and updateGlobalVideos dereference it, so they must only run after a successful load, which
     * is why loadAds is called from the success callback.
     */
    VideoHeadlineListResult headlineResult;
    /**
     * Second ad returned by loadAds; while non-null it adds one final row of view type 3 to the
     * list.
     */
    AdInfo topAd;
    /**
     * First ad returned by loadAds; it is shown inside the recommend row at position 1, not as a
     * row of its own.
     */
    AdInfo headerAd;

    /**
     * Set before a headline request starts and cleared in both callbacks, so at most one headline
     * request runs at a time.
     */
    boolean loading = false;
    boolean hasNetwork = false;

    /**
     * Stores the banner URL in the fragment arguments so it survives recreation; getBannerUrl
     * reads it back, falling back to "" when the key is absent, and HeaderViewHolder uses it to
     * fetch banner items.
     */
    public static VideoHeadlinesFragment newInstance(String bannerUrl) {
        VideoHeadlinesFragment fragment = new VideoHeadlinesFragment();
        Bundle args = new Bundle();
        args.putString("EXTRA_BANNER_URL", bannerUrl);
        fragment.setArguments(args);
        return fragment;
    }

    public String getBannerUrl() {
        return getArguments().getString("EXTRA_BANNER_URL", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_video_headlines, parent, false);


        listContainer = (PullToRefreshRecyclerView) rootView.findViewById(R.id.video_headline_list_view);
        // The inner RecyclerView of the pull-to-refresh container holds the rows; pull gestures
        // reach onRefresh through the listener registered below.
        listView = listContainer.getrefreshableView();
        listView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        listContainer.setOnRefreshListener(this);

        emptyView = rootView.findViewById(R.id.connect);
        connectDesc = (TextView) rootView.findViewById(R.id.connect_desc);
        retryButton = (Button) rootView.findViewById(R.id.btn_connect);
        // Retry reloads with fromRefresh false because no pull indicator is showing that would
        // need to be completed.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadHeadlines(false);
            }
        });

        // Each call to setupAdapter creates and attaches a new HeadlineAdapter, and
        // onActivityCreated calls it again, so the list ends up using the adapter created there.
        setupAdapter();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        hasNetwork = NetToolUtil.isNetworkAvailable(getActivity());

        setupAdapter();

        loadHeadlines(false);
    }

    /**
     * Takes one of three paths: offline shows the error view with a retry button and sends no
     * request; a request already in flight just ends any pull gesture; otherwise it starts the
     * headline request. fromRefresh tells whether a pull indicator is waiting to be completed.
     */
    void loadHeadlines(final boolean fromRefresh) {
        if(!NetToolUtil.isNetworkAvailable(getActivity())){
            showNetError();
            hideLoading();
            // Only a pull gesture shows the refresh indicator, so only that path has to close it,
            // here and in every later branch.
            if(fromRefresh){
                listContainer.onRefreshComplete();
            }
            listContainer.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.VISIBLE);
            if(connectDesc !=null) {
                connectDesc.setText(getResources().getString(R.string.no_wifi_map));
            }

            return;
        }
        // A second pull while loading must still complete its indicator, or the spinner would stay
        // visible.
        if (loading) {
            if (fromRefresh) {
                listContainer.onRefreshComplete();
            }
            return;
        }

        loading = true;
        ServiceRegistry.getFeedbackService().getVideoHeadlines(new ValueCallback2<VideoHeadlineListResult>() {
            @Override
            public boolean isCancelled() {
                // Reporting cancelled once the fragment is detached lets the service drop the
                // response; the callbacks still recheck isAdded themselves.
                return !isAdded();
            }

            @Override
            public void onSuccess2(VideoHeadlineListResult result) {
                if(!isAdded()) return;
                listContainer.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                // Replacing the result and then notifying the whole data set makes getItemCount
                // recompute: for example three categories and no topAd give 1 header + 1 recommend
                // + 3 classified = 5 rows.
                headlineResult = result;
                adapter.notifyDataSetChanged();

                // Ads are requested only after headlines succeed because loadAds computes the
                // footer ad row from headlineResult.types.
                loadAds();

                loading = false;
                if (fromRefresh) {
                    listContainer.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // On failure the previous headlineResult and visible rows are left unchanged; only
                // the flag and indicator are reset.
                if(!isAdded()) return;
                loading = false;
                if (fromRefresh) {
                    listContainer.onRefreshComplete();
                }
            }
        });
    }

    /**
     * Called from the recommend row's refresh button; a full data-set notify rebinds every row,
     * including the recommend grid with the new list.
     */
    void updateGlobalVideos(ArrayList<VideoSimpleInfo> list) {
        headlineResult.global = list;
        adapter.notifyDataSetChanged();
    }

    /**
     * The first returned ad becomes headerAd and row 1 is notified, since the recommend row
     * displays it. A second ad becomes topAd at row 2 + types.size(), the last row: with three
     * categories, rows are 0 header, 1 recommend, 2-4 classified and 5 ad. Ads beyond the second
     * are ignored, and a null or empty list keeps the earlier ads.
     */
    void loadAds() {
        ServiceRegistry.getAdApi().loadAdDetail(49, 2, new ApiCallback<AdResult>() {
            @Override
            public boolean isCancelled() {
                return !isAdded();
            }

            @Override
            public void onSuccess(ApiResponse<AdResult> response) {
                if(!isAdded()) return;
                List<AdInfo> ads = response.getResult().getData();
                if (ads != null && !ads.isEmpty()) {
                    headerAd = ads.get(0);
                    adapter.notifyItemChanged(1);

                    if (ads.size() >= 2) {
                        boolean hadTopAd = topAd != null;
                        topAd = ads.get(1);
                        // If a footer ad already existed its row is already counted and is just
                        // changed; otherwise getItemCount has just grown by one, so the row must
                        // be reported as inserted to keep the adapter consistent.
                        if (hadTopAd) {
                            adapter.notifyItemChanged(2 + headlineResult.types.size());
                        } else {
                            adapter.notifyItemInserted(2 + headlineResult.types.size());
                        }
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                if(!isAdded()) return;
            }
        });
    }

    void setupAdapter() {
        adapter = new HeadlineAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Opens the category listing with the category's own id and entity; the two methods below open
     * the same screen with the fixed ids 0 and -1 and no entity.
     */
    void openClassifiedVideos(ArticalSubTypeItemsEntity videoType) {
        NewestVideosActivity.start(getActivity(), videoType.getId().intValue(), videoType);
    }

    void openGlobalRecommendMore() {
        NewestVideosActivity.start(getActivity(), 0L, null);
    }

    void openNewestVideos() {
        NewestVideosActivity.start(getActivity(), -1L, null);
    }

    /**
     * Acts only when the ad has a non-empty target URL; it first sends a resource stat for the ad,
     * then hands the URL to the launcher's scheme handler.
     */
    void onAdClicked(AdInfo ad) {
        if (ad != null && ad.getOrgUrl() != null && !ad.getOrgUrl().equals("")) {
            GameUtils.sendResourceStat(getActivity(), 2, ad.getId(), 300, 1);
            McLauncherUtil.handleUrlScheme((Context) getActivity(), ad.getOrgUrl());
        }

    }

    /**
     * A non-zero videoFlag opens the native video detail screen; zero opens the headline web page
     * through HeadlineNavigator, which takes the id narrowed to int.
     */
    void onVideoClicked(VideoSimpleInfo video) {
        if (video.videoFlag != 0) {
            VideoDetailActivity.start(getActivity(), video.id);
        } else {
            HeadlineNavigator.getInstance().openWebDirections(getActivity(), (int) video.id, video.title, video.coverImage, video.typeId);
        }
    }

    @Override
    public void onRefresh() {
        loadHeadlines(true);
    }

    /**
     * Row layout: position 0 is the header (type 0), position 1 the recommend grid (type 1),
     * positions 2 to 1 + types.size() the categories (type 2), and, when topAd is set, one final
     * ad row (type 3).
     */
    class HeadlineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            RecyclerView.ViewHolder holder;
            switch (viewType) {
                case 0:
                    holder = new HeaderViewHolder(inflater.inflate(R.layout.item_list_video_headline_header, parent, false));
                    break;
                case 1:
                    holder = new RecommendViewHolder(inflater.inflate(R.layout.item_list_recommend_video_headline, parent, false));
                    break;
                case 2:
                    holder = new ClassifiedViewHolder(inflater.inflate(R.layout.item_list_classified_video_headline, parent, false));
                    break;
                case 3:
                default:
                    // Any unknown type also falls back to the ad holder, which reads topAd in its
                    // constructor.
                    holder = new AdViewHolder(inflater.inflate(R.layout.item_list_vide_headline_footer, parent, false));
                    break;
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Types 0 and 3 need no binding here: the header loads its own banner data when
            // constructed, and the ad holder reads topAd only in its constructor.
            int viewType = getItemViewType(position);
            switch (viewType) {
                case 1:
                    ((RecommendViewHolder) holder).bind(headlineResult.global);
                    break;
                case 2:
                    ((ClassifiedViewHolder) holder).bind(headlineResult.types.get(position - 2));
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // The header row is counted even before any data arrives, so the banner appears while
            // headlines load.
            int result = 1; //header
            if (headlineResult != null) {
                result += 1 /*recommend*/ + headlineResult.types.size() /*classified*/;
            }
            if (topAd != null) {
                result += 1; //ad
            }
            return result;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0; //header
            }
            // The ad check runs before the recommend check so the last row is always the ad when
            // one exists; for example with a count of 6, position 5 is type 3 and positions 2-4
            // fall through to type 2.
            if (topAd != null && position == getItemCount() - 1) {
                return 3; //ad
            }
            if (position == 1) {
                return 1; //recommend
            }
            return 2; //classified
        }
    }

    /**
     * Each construction fetches banner items from the banner URL, configures the auto-scrolling
     * pager and wires the three shortcut buttons; this holder is never bound afterwards.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        AutoScrollViewPager bannerPager;
        LinearLayout indicatorLayout;
        BannerPagerAdapter bannerAdapter;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            bannerPager = (AutoScrollViewPager) itemView.findViewById(R.id.top_flipper);
            indicatorLayout = (LinearLayout) itemView.findViewById(R.id.ad_dot);
            // The pager adapter reports the current page back through BannerIndicatorListener so
            // the dots can follow it.
            bannerAdapter = new VideoBannerPagerAdapter(getActivity(), "sp", bannerPager, new BannerIndicatorListener());
            bannerPager.setAdapter(bannerAdapter);
            // Pages advance every 4000 ms, wrap around at the ends and stop auto-scrolling while
            // the user touches the pager.
            bannerPager.setInterval(4000);
            bannerPager.setCycle(true);
            bannerPager.setBorderAnimation(true);
            bannerPager.setStopScrollWhenTouch(true);
            bannerPager.setSlideBorderMode(1);
            ServiceRegistry.getResourceStore().fetchRecommendResources(getBannerUrl(), new ValueCallback2<McResourceRecommendResult>() {
                @Override
                public void onSuccess2(McResourceRecommendResult result) {
                    if(!isAdded()) return;
                    if (bannerAdapter != null) {
                        bannerAdapter.setItems(result.getItems());
                        // The pager is moved to index 1 only when there are at least two items; a
                        // single item stays on its default page.
                        if (bannerPager != null && result.getItems() != null && result.getItems().size() > 1) {
                            bannerPager.setCurrentItem(1);
                        }
                        buildIndicators(result.getItems());
                    }
                }

                @Override
                public boolean isCancelled() {
                    return !isAdded();
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    if(!isAdded()) return;
                }
            });

            // Auto-scroll runs only while the header is attached to the window, so it stops when
            // the header scrolls off or is recycled and resumes when it returns.
            bannerPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    bannerPager.startAutoScroll();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    bannerPager.stopAutoScroll();
                }
            });

            itemView.findViewById(R.id.btn_newest).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openNewestVideos();
                    StatisticsUtil.onEvent(getActivity(), "click_newest_video_headline", "");
                }
            });

            itemView.findViewById(R.id.btn_group_videos).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsUtil.onEvent(getActivity(), "click_video_collection_list", "");
                    Intent intent = new Intent(getActivity(), VideoCollectionListActivity.class);
                    startActivity(intent);
                }
            });

            itemView.findViewById(R.id.btn_video_play_records).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsUtil.onEvent(getActivity(), "click_video_play_records", "");
                    Intent intent = new Intent(getActivity(), VideoPlayRecordsActivity.class);
                    startActivity(intent);
                }
            });
        }

        /**
         * Resets every dot to the normal image and then marks the one at position. A position with
         * no matching child makes getChildAt return null, and that exception is caught and printed
         * rather than thrown.
         */
        void updateIndicator(int position) {
            try {
                if (indicatorLayout != null) {
                    int count = indicatorLayout.getChildCount();
                    if (count > 0) {
                        for (int i = 0; i < count; i++) {
                            ((ImageView) indicatorLayout.getChildAt(i)).setImageResource(R.drawable.ic_banner_indicator_dot);
                        }
                        ((ImageView) indicatorLayout.getChildAt(position)).setImageResource(R.drawable.ic_banner_indicator_dot_current);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Clears old dots before rebuilding; a null or empty list leaves existing dots in place,
         * and a single item leaves the layout empty, so dots appear only for two or more banners.
         * Each dot gets 4dp of horizontal padding on both sides, and the first starts out
         * highlighted.
         */
        void buildIndicators(List<McResourceRecommendItems> items) {
            if (indicatorLayout != null && items != null && items.size() > 0) {
                indicatorLayout.removeAllViews();
                if (items.size() > 1) {
                    for (int i = 0; i < items.size(); i++) {
                        ImageView item = new ImageView(getActivity());
                        if (i == 0) {
                            item.setImageResource(R.drawable.ic_banner_indicator_dot_current);
                        } else {
                            item.setImageResource(R.drawable.ic_banner_indicator_dot);
                        }
                        item.setPadding(ContributeHelper.dpToPx(getActivity(), 4.0F), 0, ContributeHelper.dpToPx(getActivity(), 4.0F), 0);
                        indicatorLayout.addView(item);
                    }
                }
            }
        }

        class BannerIndicatorListener implements ArgsCallback {
            @Override
            public void handle(Object... args) {
                if (args == null) return;
                // The first argument's text is parsed as the page index, so the pager adapter must
                // pass something whose toString is an integer.
                Integer position = Integer.valueOf(args[0].toString());
                if (position == null) return;
                updateIndicator(position);
            }
        }
    }

    /**
     * Holds the global recommend grid, the inline header ad and a refresh button whose icon spins
     * while a new recommend list is fetched.
     */
    class RecommendViewHolder extends RecyclerView.ViewHolder {
        VideoGridSection videosSection;
        View adContainer;
        ImageView adImageView;
        boolean refreshing = false;
        View refreshIcon;
        ObjectAnimator rotateAnimator;

        public RecommendViewHolder(View itemView) {
            super(itemView);
            videosSection = new VideoGridSection((RecyclerView) itemView.findViewById(R.id.videos_area), "click_global_recommend_item");
            adImageView = (ImageView) itemView.findViewById(R.id.ad_image);
            adContainer = itemView.findViewById(R.id.ad_container);
            refreshIcon = itemView.findViewById(R.id.img_refresh);

            itemView.findViewById(R.id.btn_refresh_recommend_list).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The refreshing flag blocks a second request and a second animator until the
                    // current one finishes; a repeat count of -1 makes the 500 ms rotation loop
                    // until a callback ends it.
                    if (refreshing) return;
                    refreshing = true;
                    rotateAnimator = ObjectAnimator.ofFloat(refreshIcon, "rotation", 0, 360);
                    rotateAnimator.setDuration(500);
                    rotateAnimator.setRepeatCount(-1);
                    rotateAnimator.start();
                    refreshRecommend();
                }
            });

            itemView.findViewById(R.id.btn_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsUtil.onEvent(getActivity(), "click_global_recommend_more", "");
                    openGlobalRecommendMore();
                }
            });
            itemView.findViewById(R.id.txt_type_name).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsUtil.onEvent(getActivity(), "click_global_recommend_more", "");
                    openGlobalRecommendMore();
                }
            });


            adImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAdClicked(headerAd);
                }
            });
        }

        void refreshRecommend() {
            ServiceRegistry.getFeedbackService().getVideoSimpleList(new ValueCallback2<VideoApiResultWrapper<ArrayList<VideoSimpleInfo>>>() {
                @Override
                public boolean isCancelled() {
                    return !isAdded();
                }

                @Override
                public void onSuccess2(VideoApiResultWrapper<ArrayList<VideoSimpleInfo>> result) {
                    if(!isAdded()) return;
                    // updateGlobalVideos notifies the whole list, so this row is rebound with the
                    // new videos.
                    updateGlobalVideos(result.items);
                    refreshing = false;
                    // Success and failure both reset the flag, the icon rotation and the animator,
                    // so the button is usable again either way.
                    refreshIcon.clearAnimation();
                    refreshIcon.setRotation(0);
                    rotateAnimator.end();
                    rotateAnimator = null;
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    if(!isAdded()) return;
                    refreshing = false;
                    refreshIcon.clearAnimation();
                    refreshIcon.setRotation(0);
                    rotateAnimator.end();
                    rotateAnimator = null;
                }
            });
        }

        /**
         * Sets the grid videos, then hides the ad area when there is no headerAd. Otherwise it
         * reports a stat for the ad on every bind, shows the container, and loads the image only
         * when the ad has a non-empty image URL.
         */
        public void bind(ArrayList<VideoSimpleInfo> videos) {

            videosSection.setVideos(videos);

            if(headerAd == null){
                adContainer.setVisibility(View.GONE);
            }else{
                GameUtils.reportResourceStat(getActivity(), 1, headerAd.getId(), 300, 1, null);
                adContainer.setVisibility(View.VISIBLE);
                if(headerAd !=null && !TextUtils.isEmpty(headerAd.getImgUrl())){
                    ImageLoader.displayImageFlagged(VideoHeadlinesFragment.this.getActivity(), headerAd.getImgUrl(), adImageView, true);
                }
            }
        }
    }

    /**
     * Keeps the category bound last so that its click handlers, set once in the constructor, act
     * on whatever category the recycled holder currently shows.
     */
    class ClassifiedViewHolder extends RecyclerView.ViewHolder {
        TextView typeNameView;
        VideoGridSection videosSection;
        VideoHeadlineListResult.ClassifiedVideos classifiedVideos;

        public ClassifiedViewHolder(View itemView) {
            super(itemView);

            typeNameView = (TextView) itemView.findViewById(R.id.txt_type_name);
            videosSection = new VideoGridSection((RecyclerView) itemView.findViewById(R.id.videos_area), "click_classified_recommend_item");
            itemView.findViewById(R.id.btn_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event name joins a fixed prefix with the category name, so each category
                    // is counted separately.
                    StatisticsUtil.onEvent(getActivity(), "click_classified_recommend_more|" + classifiedVideos.videoType.getName(), "");
                    openClassifiedVideos(classifiedVideos.videoType);
                }
            });
            itemView.findViewById(R.id.txt_type_name).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsUtil.onEvent(getActivity(), "click_classified_recommend_more|" + classifiedVideos.videoType.getName(), "");
                    openClassifiedVideos(classifiedVideos.videoType);
                }
            });
        }

        public void bind(VideoHeadlineListResult.ClassifiedVideos videos) {
            classifiedVideos = videos;
            typeNameView.setText(videos.videoType.getName());
            videosSection.setVideos(videos.items);
        }
    }

    /**
     * Reads topAd when constructed, which only happens for type 3 rows, and those exist only while
     * topAd is non-null. An empty image URL shows a transparent ColorDrawable instead; the click
     * handler reads topAd at click time.
     */
    class AdViewHolder extends RecyclerView.ViewHolder {
        public AdViewHolder(View itemView) {
            super(itemView);
            ImageView adImageView = (ImageView) itemView.findViewById(R.id.ad_image);
            if(!TextUtils.isEmpty(topAd.getImgUrl())){
                ImageLoader.displayImageFlagged(VideoHeadlinesFragment.this.getActivity(), topAd.getImgUrl(), adImageView, true);
            } else {
                adImageView.setImageDrawable(new ColorDrawable(0));
            }
            adImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAdClicked(topAd);
                }
            });
        }
    }

    /**
     * Two-column video grid nested inside a list row. Its height is set explicitly from the row
     * count and a computed item height rather than measured from its content.
     */
    class VideoGridSection {
        RecyclerView recyclerView;
        ArrayList<VideoSimpleInfo> sectionVideos;
        VideoGridAdapter adapter;
        String clickEventName;
        int itemHeight;

        public VideoGridSection(RecyclerView recyclerView, String clickEventName) {
            this.recyclerView = recyclerView;
            this.clickEventName = clickEventName;
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            adapter = new VideoGridAdapter();
            recyclerView.setAdapter(adapter);
            final int itemGap = DisplayUtil.dip2px(getActivity(), 10);
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    int position = parent.getChildAdapterPosition(view);
                    int count = parent.getAdapter().getItemCount();

                    int row = position / 2;
                    int rowCount = (count + 1) / 2;

                    int top = row == 0 ? 0 : itemGap / 2;
                    int bottom = row == rowCount - 1 ? 0 : itemGap / 2;

                    if (position % 2 == 0) {
                        outRect.set(0, top, itemGap / 2, bottom);
                    } else {
                        outRect.set(itemGap / 2, top, 0, bottom);
                    }
                }
            });

            // One column's width is the screen width minus 14dp on each side and one gap, halved;
            // the item height is that width divided by 1.6 plus a fixed 61dp, and adding 0.5
            // rounds. For example 1080px at 3x density: (1080 - 84 - 30) / 2 = 483, then 483 / 1.6
            // + 183 + 0.5 = 485.375, stored as 485.
            int itemCoverViewHeight = DisplayUtil.getScreenWidth(getActivity()) - DisplayUtil.dip2px(getActivity(), 14) * 2 - itemGap;
            itemCoverViewHeight /= 2;
            itemHeight = (int) (itemCoverViewHeight / 1.6f + DisplayUtil.dip2px(getActivity(), 61) + 0.5f/*round*/);
        }

        public void setVideos(ArrayList<VideoSimpleInfo> videos) {
            // Adding one before dividing by two rounds up: 5 videos give 3 rows, 4 give 2, and
            // null or empty gives 0 rows, leaving only the extra 5px of height.
            int itemCount = videos == null ? 0 : videos.size();
            itemCount += 1; // round up to whole rows
            int rowCount = itemCount / 2;

            // Rows plus the gaps between them: with 4 videos, an item height of 485 and a 30px
            // gap, 2 * 485 + 1 * 30 + 5 = 1005px.
            int height = itemHeight * rowCount + Math.max(0, rowCount - 1) * DisplayUtil.dip2px(getActivity(), 10);
            height += 5;
            ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
            params.height = height;
            recyclerView.setLayoutParams(params);

            // The list is replaced only after the height is set, and the notify makes the grid
            // rebind from it.
            sectionVideos = videos;
            adapter.notifyDataSetChanged();
        }

        /**
         * Reads sectionVideos from the enclosing section; a null list gives zero items.
         */
        class VideoGridAdapter extends RecyclerView.Adapter {

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createItemView(parent, viewType);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                bindItemView((VideoItemViewHolder) holder, position);
            }


            public VideoItemViewHolder createItemView(ViewGroup parent, int viewType) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View view = inflater.inflate(R.layout.item_grid_video_headline, parent, false);

                return new VideoItemViewHolder(view);
            }


            public void bindItemView(VideoItemViewHolder itemViewHolder, int position) {
                itemViewHolder.bind(sectionVideos.get(position));
            }

            @Override
            public int getItemCount() {
                return sectionVideos != null ? sectionVideos.size() : 0;
            }

        }


        class VideoItemViewHolder extends RecyclerView.ViewHolder {
            ImageView coverView;
            TextView titleView;
            TextView viewersView;
            TextView commentsView;

            public VideoItemViewHolder(View itemView) {
                super(itemView);

                coverView = (ImageView) itemView.findViewById(R.id.img_video_cover);
                titleView = (TextView) itemView.findViewById(R.id.txt_video_title);
                viewersView = (TextView) itemView.findViewById(R.id.txt_video_viewers);
                commentsView = (TextView) itemView.findViewById(R.id.txt_video_comments);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatisticsUtil.onEvent(getActivity(), clickEventName, "");
                        // getAdapterPosition looks the video up in the list held at click time, so
                        // a replaced list opens the video now shown in that cell.
                        onVideoClicked(sectionVideos.get(getAdapterPosition()));
                    }
                });
            }

            public void bind(VideoSimpleInfo video) {
                if (!TextUtils.isEmpty(video.coverImage)) {
                    ImageLoader.displayImageFlagged(getActivity(), video.coverImage, coverView, true);
                } else {
                    coverView.setImageDrawable(new ColorDrawable(0));
                }
                titleView.setText(video.title);
                // Both counts are converted to Integer and handed to GameUtils.formatCount with a
                // plain "%s" pattern for display.
                viewersView.setText(GameUtils.formatCount(Integer.valueOf(video.statPv.totalCount), "%s"));
                commentsView.setText(GameUtils.formatCount(Integer.valueOf(video.commentCounts), "%s"));
                // Titles of videos already in the play history use the marked-read colour. Both
                // branches set a colour so a recycled cell never keeps the previous video's
                // colour.
                if(VideoPlayHistory.getInstance().isPlayed(video.id)){
                    titleView.setTextColor(getResources().getColor(R.color.headline_list_item_title_color_marked_read));
                }else{
                    titleView.setTextColor(getResources().getColor(R.color.headline_list_item_title_color));
                }
            }
        }
    }
}
