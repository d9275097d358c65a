/*
 * Shows the community hot-post screen: a pull-to-refresh list of recommended posts, with a header
 * that holds an auto-scrolling image banner and a row of text ads. initViews wires the list, its
 * header and its listeners, then setPostType starts the first load. loadPosts reloads both ad
 * slots. It then either merges recent posts on top (a pull-down while posts are already shown) or
 * requests the next page. Both loaders write into one ListState that PostListAdapter reads, and
 * AdLoader can insert ad entries into that same post list. Every network callback checks isAdded
 * before touching views, so replies that arrive after the fragment is detached are dropped.
 */
package com.duowan.groundhog.mctools.activity.community;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.MainActivity;
import com.duowan.groundhog.mctools.activity.base.AdViewHolder;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.duowan.groundhog.mctools.activity.emoticon.EmoticonManager;
import com.duowan.groundhog.mctools.activity.mycontribute.ContributeHelper;
import com.duowan.groundhog.mctools.activity.user.UserHomePageActivity;
import com.duowan.groundhog.mctools.activity.user.UserIconHelper;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.task.AdLoader;
import com.selbezo.app.util.AdViewBuilder;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.widget.AutoScrollViewPager;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshBase;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshListView;
import com.selbezo.core.callback.ApiCallback;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.AdInfo;
import com.selbezo.model.entity.community.Post;
import com.selbezo.model.entity.community.PostAd;
import com.selbezo.model.entity.community.PostCanComment;
import com.selbezo.model.entity.community.PostList;
import com.selbezo.model.result.AdResult;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.util.ArgsCallback;
import com.selbezo.util.DateFormatUtils;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 社区-热帖
 */
public class CommunityHotFragment extends BaseLoadingFragment {

    /**
     * Set by casting getActivity in onActivityCreated, so only a MainActivity can host this
     * fragment; any other host throws ClassCastException there.
     */
    private MainActivity activity;
    private LinearLayout connectView;
    private View contentHolder;

    /**
     * recommendList is the pull-to-refresh wrapper that shows the refresh spinner and header tips.
     * listView is its inner list, which takes the header, the adapter and the load-more listener.
     */
    private PullToRefreshListView recommendList;
    private PullToRefreshListView.MyListView listView;

    private LinearLayout headerLayout;
    private PostListAdapter postAdapter;
    private PostType postType;
    /**
     * The one state object shared by both loaders and PostListAdapter. The adapter renders exactly
     * what the loaders write into posts, and page and hasMore drive which request runs next.
     */
    private ListState listState = new ListState(PostType.Recommend);

    LayoutInflater inflater;

    private AutoScrollViewPager topBanner;
    private LinearLayout adDotLayout;
    private GridView bottomGrid;
    private BannerPagerAdapter bannerAdapter;
    private View bannerView;
    private AdGridAdapter adGridAdapter;
    private String pageTag;

    /**
     * Set just before the canSubmitPost request and cleared in its callbacks, so repeated taps on
     * the write button while a check is pending are ignored.
     */
    boolean requesting = false;
    /**
     * Passed unchanged to AdLoader.insertPostAd on each first-page load.
     */
    private int requestCode = 82;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the layout's own root layout_ attributes are not resolved
        // against the container.
        return inflater.inflate(R.layout.community_hot_layout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before initViews, which uses activity for resources, the header layout and
        // statistics events.
        activity = (MainActivity) getActivity();
        inflater = LayoutInflater.from(activity);
        initViews();
        // The floating write button goes through startWritePost, which checks login, network and
        // server permission before opening the editor.
        getView().findViewById(R.id.post_write).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startWritePost();

            }
        });
    }

    /**
     * Opening the editor takes up to three gates: login, network, then a server check. Only a
     * reply with canSubmitCode 1 opens WritePostActivity.
     */
    private void startWritePost() {
        StatisticsUtil.onEvent(getActivity(), "write_post_from_hot", (String) null);
        if (MyApplication.getInstance().isLoggedIn()) {
            if (!NetToolUtil.isNetworkAvailable(getActivity())) {
                ToastUtil.showToast(getActivity(), getString(R.string.connect_net));
                return;
            } else {
                // Drops the tap while an earlier permission check is still outstanding.
                if (requesting)
                    return;
                requesting = true;
                // Asks the server whether the user may post. The -1L and 0L arguments are passed
                // as shown.
                ServiceRegistry.getCacheStore().canSubmitPost(-1L, 0L, new ValueCallback2<PostCanComment>() {
                    @Override
                    public boolean isCancelled() {
                        return !isAdded();
                    }

                    @Override
                    public void onSuccess2(PostCanComment postCanComment) {
                        if (!isAdded()) {
                            return;
                        }
                        requesting = false;
                        if (postCanComment != null) {
                            if (postCanComment.canSubmitCode == 1) {
                                Intent intent = new Intent(getActivity(), WritePostActivity.class);
                                intent.putExtra("canChangeForum", true);
                                intent.putExtra("fromHot", true);
                                // Started for a result with request code 0. The extras tell the
                                // editor that the forum may be changed and that the request came
                                // from the hot tab.
                                startActivityForResult(intent, 0);
                            } else if (postCanComment.canSubmitMsg != null) {
                                ToastUtil.showToast(getActivity(), postCanComment.canSubmitMsg);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        if (!isAdded()) {
                            return;
                        }
                        requesting = false;
                        ToastUtil.showToast(getActivity(), msg);
                    }
                });
            }
        } else {
            // Users who are not logged in are sent to the login flow with a tip and a source
            // label, and no permission request is made.
            McLauncherUtil.gotoLogin(getActivity(), getResources().getString(R.string.comment_need_login_tips), "M社-热帖-发帖");
        }
    }

    /**
     * Builds the views in a fixed order: the list and its inner view first, then the adapter, then
     * the banner view, then the header, and the adapter last. Listeners come next, and finally
     * setPostType triggers the first load.
     */
    private void initViews() {
        connectView = (LinearLayout) getView().findViewById(R.id.connect_view);
        ((TextView) getView().findViewById(R.id.connnet_desc)).setText(activity.getResources().getString(R.string.no_wifi_map));

        // The reload button on the no-network view goes through the same pull-to-refresh path as a
        // manual pull.
        getView().findViewById(R.id.reflash).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                recommendList.setRefreshing();
            }
        });

        contentHolder = getView().findViewById(R.id.content_holder);

        // A 5 dp gap between rows, converted to pixels; for example, 15 px at density 3.0.
        int divider = DisplayUtil.dip2px(getActivity(), 5);

        recommendList = (PullToRefreshListView) getView().findViewById(R.id.recommend_list);
        listView = recommendList.getrefreshableView();
        listView.setDividerHeight(divider);

        postAdapter = new PostListAdapter(listState);

        //顶部广告与头条
        createTopBanner();
        // An empty header container. The banner view is put into it only when an ad response
        // arrives (loadBanner or loadBottomAds), so with no ads the header stays empty.
        headerLayout = new LinearLayout(activity);
        // The header is added before setAdapter because older ListView versions reject
        // addHeaderView once an adapter is set.
        listView.addHeaderView(headerLayout);

        listView.setAdapter(postAdapter);


        // A pull-down resets page to 1 and hasMore to true before loading. When posts are present,
        // loadPosts then takes the merge path, and page 1 makes it re-insert the ad and advance
        // page to 2. Without a network connection, the spinner is stopped at once.
        recommendList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onRefresh() {
                if (NetToolUtil.isNetworkAvailable(getActivity())) {
                    listState.page = 1;
                    listState.hasMore = true;
                    loadPosts(PostType.Recommend, true);
                } else {
                    recommendList.onRefreshComplete();
                    ToastUtil.showToast(getActivity().getApplicationContext(), R.string.connect_net);
                }
            }
        });

        // Loads more only while hasMore is set. A paged response with fewer than 20 items clears
        // it, and further attempts just reset the footer and show a no-more toast.
        listView.setOnLoadMoreListener(new PullToRefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (NetToolUtil.isNetworkAvailable(getActivity())) {
                    if (listState.hasMore) {
                        loadPosts(PostType.Recommend, false);
                    } else {
                        listView.resetLoading();
                        ToastUtil.showToast(getActivity(), "没有更多推荐了");
                    }
                } else {
                    listView.resetLoading();
                    ToastUtil.showToast(getActivity().getApplicationContext(), R.string.connect_net);
                }

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Guards against positions past the adapter's count before looking up the post.
                if (postAdapter.getCount() > position) {
                    Post post = postAdapter.getPost(position);
                    if (post != null) {
                        TextView tv = (TextView) view.findViewById(R.id.title);
                        if (tv != null) {
                            // Recolors the tapped row as read at once, without waiting for a
                            // rebind; the adapter applies the same colors later from
                            // PostReadManager.
                            tv.setTextColor(getResources().getColor(R.color.post_title_color_read));
                        }
                        tv = (TextView) view.findViewById(R.id.desc);
                        if (tv != null) {
                            tv.setTextColor(getResources().getColor(R.color.post_brief_color_read));
                        }
                        openPost(post);
                    }
                }
            }
        });

        // posts is still empty at this point, so this call starts the first load through
        // setRefreshing.
        setPostType(PostType.Recommend);
    }

    private void setPostType(PostType postType) {
        this.postType = postType;
        // Recommend is the only type that shows the list; any other type hides it.
        recommendList.setVisibility(postType == PostType.Recommend ? View.VISIBLE : View.INVISIBLE);

        if (postType == PostType.Recommend) {
            // Refreshes only when no posts are loaded yet, so returning to the tab keeps the
            // existing list and scroll position.
            if (listState.posts == null || listState.posts.size() == 0) {
                recommendList.setRefreshing();
            }
        }
        if (postType == PostType.Recommend)
            StatisticsUtil.onEvent(activity, "m_hot_recommend", (Map) null);
    }

    /**
     * Builds the statistics parameters for an event: Recommend gives {tab=推荐}, and any other type
     * gives an empty map.
     */
    private Map<String, String> buildTabParams(PostType postType) {
        Map<String, String> params = new HashMap<String, String>();
        if (postType == PostType.Recommend) {
            params.put("tab", "推荐");
        }
        return params;
    }

    /**
     * Records the view events and marks the post read first. It then opens a forum topic when
     * tieba.typeId is 1 and a fan-group topic for any other type. A post without tieba opens
     * nothing, but still counts as viewed and read.
     */
    private void openPost(Post post) {
        if (post != null) {
            StatisticsUtil.onEvent(activity, "m_hot_view_post", buildTabParams(postType));
            StatisticsUtil.onEvent(activity, "m_all_view_post", (Map) null);

            // This read mark is what getView checks to pick read colors; the refresh in onResume
            // repaints the rows after returning from the post.
            PostReadManager.getInstance().markRead(post);

            if (post.tieba != null) {
                Intent intent = null;

                if (post.tieba.typeId == 1) {
                    intent = new Intent(activity, TopicDetailActivity.class);
                } else {
                    intent = new Intent(activity, VFansTopicDetailActivity.class);
                }
                intent.putExtra("postId", String.valueOf(post.id));
                intent.putExtra("forumId", post.tieba.id);

                startActivity(intent);
            }
        }
    }

    /**
     * Bails out with a toast when offline. Otherwise it reloads both ad slots on every call,
     * load-more included, and then picks a post loader.
     */
    private void loadPosts(final PostType postType, final boolean refresh) {
        if (!NetToolUtil.isNetworkAvailable(getActivity())) {
            ToastUtil.showToast(getActivity().getApplicationContext(), R.string.connect_net);
            return;
        }
        loadBanner();
        loadBottomAds();
        if (postType == PostType.Recommend) {
            // Merge applies only to a pull-down that already has posts; first entry (no posts) and
            // load-more use the paged path. For example, first open goes paged at page 1, a later
            // pull-down merges, and scrolling to the end goes paged at the current page.
            if (refresh && listState.posts != null && listState.posts.size() > 0) {
                loadRecommendMerged(refresh);
            } else {
                loadRecommendPaged(refresh);
            }
        }
    }

    /**
     * 加载推荐贴子_顶部合并贴子(下拉刷新)
     */
    private void loadRecommendMerged(final boolean refresh) {
        // Both branches send an event; from loadPosts this path is reached only with refresh true.
        if (refresh) {
            StatisticsUtil.onEvent(activity, "m_hot_pulldown_refresh", buildTabParams(PostType.Recommend));
        } else {
            StatisticsUtil.onEvent(activity, "m_hot_pullup_loadmore", buildTabParams(PostType.Recommend));
        }
        // Fetches recent posts and prepends the ones not already shown. The number of new posts is
        // then reported in a header tip.
        ServiceRegistry.getCacheStore().getRecentPosts(new ValueCallback2<PostList>() {
            @Override
            public boolean isCancelled() {
                return !isAdded();
            }

            @Override
            public void onSuccess2(PostList postList) {
                if (!isAdded()) {
                    return;
                }
                // Captured before the increment, so the layout reset below runs for the load that
                // started at page 1.
                int oldPage = listState.page;
                if (listState.posts == null) {
                    listState.posts = new ArrayList<Post>();
                }
                int newFoundCount = 0;
                if (postList != null && postList.items != null && postList.items.size() > 0) {
                    // With posts already shown, each incoming post whose id is already in the list
                    // is dropped. For example, 10 incoming posts with 3 known ids give
                    // newFoundCount 7, and those 7 are kept.
                    if (listState.posts.size() > 0) {
                        newFoundCount = postList.items.size();
                        Collection<Post> duplicated = new HashSet<Post>();
                        for (Post inPost : postList.items) {
                            for (Post p : listState.posts) {
                                if (p.id == inPost.id) {
                                    duplicated.add(inPost);
                                    newFoundCount--;
                                    break;
                                }
                            }
                        }
                        postList.items.removeAll(duplicated);

                        // The new posts go to the top, at index 0, in server order, ahead of
                        // everything already shown.
                        listState.posts.addAll(0, postList.items);
                    } else {
                        listState.posts.addAll(postList.items);
                        // Into an empty list, every item is appended but the tip reports 0 new
                        // posts.
                        newFoundCount = 0;
                    }

                    //广告
                    if (listState.page == 1) {
                        // On page 1, the ad is placed at slot 4 when there are more than 4 posts,
                        // and -1 is passed otherwise. Because onRefresh resets page to 1, each
                        // pull-down repeats this call.
                        if (listState.posts.size() > 4) {
                            new AdLoader().insertPostAd(CommunityHotFragment.this, requestCode, postAdapter, listState.posts, 4);
                        } else {
                            new AdLoader().insertPostAd(CommunityHotFragment.this, requestCode, postAdapter, listState.posts, -1);
                        }
                    }
                    // page advances only when the server returned items; an empty reply leaves it
                    // unchanged.
                    listState.page++;
                }

                postAdapter.notifyDataSetChanged();
                // After a load that began at page 1, stack-from-bottom is switched on if needed
                // and then off. Each change re-lays out the list, and the flag always ends false.
                if (oldPage == 1) {
                    if (!listView.isStackFromBottom())
                        listView.setStackFromBottom(true);
                    listView.setStackFromBottom(false);
                }

                // Ends the footer loading state; the success path leaves the refresh spinner to
                // the list widget's header tip.
                listView.resetLoading();

                // Shows a header tip for 1500 ms with the count in orange; for example, 7 new
                // posts gives "为您拉到了7条新帖子".
                recommendList.showHeaderTip(Html.fromHtml(String.format("为您拉到了" + "<font color=\"#ffac2b\">%d</font>" + "条新帖子", newFoundCount)), 1500);
            }

            @Override
            public void onFailure(int arg0, String msg) {
                if (!isAdded()) {
                    return;
                }
                // On failure, shows the server message and resets both the footer and the refresh
                // indicators, leaving posts and page unchanged.
                Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
                listView.resetLoading();
                recommendList.onRefreshComplete();
            }
        });
    }

    /**
     * 加载推荐贴子_分页(列表底部加载更多/进入列表)
     */
    private void loadRecommendPaged(final boolean refresh) {
        // Hides the no-network view as soon as a paged load starts.
        connectView.setVisibility(View.GONE);
        if (refresh) {
            StatisticsUtil.onEvent(activity, "m_hot_pulldown_refresh", buildTabParams(PostType.Recommend));
        } else {
            StatisticsUtil.onEvent(activity, "m_hot_pullup_loadmore", buildTabParams(PostType.Recommend));
        }
        // Requests 20 posts for listState.page; the remaining arguments are passed as shown.
        ServiceRegistry.getCacheStore().getHotPostsTimed(listState.page, 20, -1L, -1, new ValueCallback2<PostList>() {
            @Override
            public boolean isCancelled() {
                return !isAdded();
            }

            @Override
            public void onSuccess2(PostList postList) {
                int oldPage = listState.page;
                if (!isAdded()) {
                    return;
                }
                // A full page means there may be more: 20 items sets hasMore, while 13 items, an
                // empty list or a null reply clears it and stops load-more.
                listState.hasMore = postList != null && postList.items != null && postList.items.size() == 20;
                if (listState.posts == null) {
                    listState.posts = new ArrayList<Post>();
                } else if (listState.page == 1) {
                    listState.posts.clear();
                }
                if (postList != null && postList.items != null && postList.items.size() > 0) {

                    if (listState.posts.size() > 0) {
                        // Appends only posts whose id is not already listed, so overlap between
                        // pages caused by new posts shifting the server order is skipped. For
                        // example, if 2 of 20 are already shown, 18 are added.
                        for (Post inPost : postList.items) {
                            boolean found = false;
                            for (Post p : listState.posts) {
                                if (p.id == inPost.id) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                listState.posts.add(inPost);
                            }
                        }
                    } else {
                        listState.posts.addAll(postList.items);
                    }
                    //广告
                    if (listState.page == 1) {
                        if (listState.posts.size() > 4) {
                            new AdLoader().insertPostAd(CommunityHotFragment.this, requestCode, postAdapter, listState.posts, 4);
                        } else {
                            new AdLoader().insertPostAd(CommunityHotFragment.this, requestCode, postAdapter, listState.posts, -1);
                        }
                    }
                    // page advances only when items arrived, so an empty reply repeats the same
                    // page on the next load-more.
                    listState.page++;
                }

                postAdapter.notifyDataSetChanged();
                // Same stack-from-bottom toggle as the merge path, done after the first page to
                // force a fresh layout of the list.
                if (oldPage == 1) {
                    if (!listView.isStackFromBottom())
                        listView.setStackFromBottom(true);
                    listView.setStackFromBottom(false);
                }

                listView.resetLoading();
                // Both the footer and the pull-to-refresh indicators end here, whether or not
                // posts were added.
                recommendList.onRefreshComplete();
            }

            @Override
            public void onFailure(int arg0, String msg) {
                if (!isAdded()) {
                    return;
                }
                Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
                listView.resetLoading();
                recommendList.onRefreshComplete();
            }
        });
    }

    private View createTopBanner() {

        // The banner is one sixth of the screen height; for example, a 1920 px screen gives 320
        // px.
        int height = (activity.getResources().getDisplayMetrics().heightPixels) / 6;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);

        // Built here but not attached. The ad loaders add it to headerLayout once either ad slot
        // returns data.
        bannerView = inflater.inflate(R.layout.community_top_banner_item_layout, null);

        topBanner = (AutoScrollViewPager) bannerView.findViewById(R.id.top_flipper);
        adDotLayout = (LinearLayout) bannerView.findViewById(R.id.ad_dot);
        bottomGrid = (GridView) bannerView.findViewById(R.id.bottom_flipper);
        // On API level 10 and below, the text-ad grid gets a fixed light background and a 30 dp
        // height, if the grid has layout params.
        if (Build.VERSION.SDK_INT <= 10) {
            bottomGrid.setBackgroundColor(Color.parseColor("#fffbe9"));
            if (bottomGrid.getLayoutParams() != null) {
                bottomGrid.getLayoutParams().height = DisplayUtil.dip2px(activity, 30);
            }
        }

        adGridAdapter = new AdGridAdapter(activity);
        bottomGrid.setAdapter(adGridAdapter);
        bottomGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                AdInfo ad = (AdInfo) adGridAdapter.getItem(position);
                // Grid clicks act only on ads with a non-empty target URL. They send an event
                // named after the ad and a stat call, then hand the URL to the launcher's scheme
                // handler.
                if (ad != null && !StringUtil.isEmpty(ad.getOrgUrl())) {
                    StatisticsUtil.onEvent(activity, "community_hot_list_ad_txt_link/" + ad.getName(), "community_top_ad_txt_link");

                    // The grid reports the same stat with first argument 2 on click; getView sends
                    // 1 each time a cell is shown.
                    GameUtils.sendResourceStat(activity, 2, ad.getId(), 300, 1);
                    McLauncherUtil.handleUrlScheme(activity, ad.getOrgUrl());
                }
            }
        });

        topBanner.setLayoutParams(layoutParams);
        // Pages advance every 4000 ms in a cycle, and auto-scrolling pauses while the user touches
        // the banner.
        topBanner.setInterval(4000);
        topBanner.setCycle(true);
        topBanner.setBorderAnimation(true);
        topBanner.setStopScrollWhenTouch(true);
        topBanner.setSlideBorderMode(1);
        return bannerView;
    }

    /**
     * 选中底部焦点按钮
     */
    private void selectDot(int pos) {
        // Paints every dot gray and then the one at pos orange, where pos is the zero-based ad
        // index from PageIndicatorCallback. A pos with no matching child makes getChildAt return
        // null, and the resulting exception is caught and printed.
        try {
            if (adDotLayout != null) {
                int childCount = adDotLayout.getChildCount();
                if (childCount > 0) {
                    for (int i = 0; i < childCount; i++) {
                        ImageView imageView = (ImageView) adDotLayout.getChildAt(i);
                        imageView.setImageResource(R.drawable.dot_gray);
                    }
                    ImageView imageView = (ImageView) adDotLayout.getChildAt(pos);
                    imageView.setImageResource(R.drawable.dot_orange);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds the dots only for a non-empty list. Dots are created only when there are two or
     * more ads, so a single ad leaves the dot row empty. The first dot starts orange, matching the
     * banner opening on the first real ad.
     */
    private void createDots(List<AdInfo> result) {
        if (adDotLayout != null && result != null && result.size() > 0) {
            adDotLayout.removeAllViews();
            if (result.size() > 1) {
                for (int i = 0; i < result.size(); i++) {
                    ImageView imageView = new ImageView(activity);
                    if (i == 0) {
                        imageView.setImageResource(R.drawable.dot_orange);
                    } else {
                        imageView.setImageResource(R.drawable.dot_gray);
                    }
                    // Adds 4 dp of horizontal padding on each side of every dot.
                    imageView.setPadding(ContributeHelper.dpToPx(activity, 4), 0, ContributeHelper.dpToPx(activity, 4), 0);
                    adDotLayout.addView(imageView);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Restarts banner cycling. notifyDataSetChanged repaints rows so posts marked read
            // while away show read colors.
            topBanner.startAutoScroll();
            postAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Stops banner cycling while the fragment is not visible; onResume starts it again.
            topBanner.stopAutoScroll();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * 顶部图片
     */
    public void loadBanner() {

        // Requests ad slot 22 for the image banner. Each non-empty reply replaces the pager's
        // adapter and dots, and an empty or failed reply hides the banner area.
        ServiceRegistry.getAdApi().loadAd(22, new ApiCallback<AdResult>() {

            @Override
            public void onSuccess(ApiResponse<AdResult> result) {
                if (!isAdded()) {
                    return;
                }
                if (result != null && result.getResult() != null && result.getResult().getData() != null && result.getResult().getData().size() > 0) {
                    // A new adapter is created for each response. Its constructor registers it as
                    // the pager's page listener, replacing the previous one.
                    bannerAdapter = new BannerPagerAdapter(activity, pageTag, topBanner, new PageIndicatorCallback());
                    topBanner.setAdapter(bannerAdapter);
                    bannerAdapter.setAds(result.getResult().getData());
                    if (topBanner != null) {
                        // Either ad loader may run first, so both check for an empty header before
                        // adding the same banner view exactly once.
                        if (headerLayout.getChildCount() == 0) {
                            headerLayout.addView(bannerView);
                        }
                        if (result.getResult().getData().size() > 1) {
                            // With more than one ad, the banner opens on page 1, the first real
                            // ad, because page 0 is a copy of the last ad.
                            topBanner.setCurrentItem(1);
                        }
                        bannerView.findViewById(R.id.bannar_layout).setVisibility(View.VISIBLE);
                    } else {
                        bannerView.findViewById(R.id.bannar_layout).setVisibility(View.GONE);
                    }
                    // Dots are rebuilt from the same ad list that fed the pager.
                    createDots(result.getResult().getData());
                } else {
                    // A missing or empty ad list hides the banner area; a previously attached
                    // header stays in the list.
                    bannerView.findViewById(R.id.bannar_layout).setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                if (!isAdded()) {
                    return;
                }
                bannerView.findViewById(R.id.bannar_layout).setVisibility(View.GONE);
            }

            @Override
            public boolean isCancelled() {
                return !isAdded();
            }
        });
    }

    public void loadBottomAds() {

        // Requests ad slot 25 for the text-ad grid. Data shows the grid and attaches the banner
        // header if needed, and anything else hides only the grid.
        ServiceRegistry.getAdApi().loadAd(25, new ApiCallback<AdResult>() {

            @Override
            public void onSuccess(ApiResponse<AdResult> result) {
                if (!isAdded()) {
                    return;
                }
                if (result != null && result.getResult() != null && result.getResult().getData() != null) {
                    if (adGridAdapter != null && result.getResult().getData().size() > 0) {
                        if (headerLayout.getChildCount() == 0) {
                            headerLayout.addView(bannerView);
                        }
                        bottomGrid.setVisibility(View.VISIBLE);
                        adGridAdapter.setAds(result.getResult().getData());

                        // One column per ad keeps every ad on a single row; for example, 3 ads
                        // give 3 columns.
                        bottomGrid.setNumColumns(adGridAdapter.getCount());
                        adGridAdapter.notifyDataSetChanged();
                    } else {
                        bottomGrid.setVisibility(View.GONE);
                    }
                } else {
                    bottomGrid.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                if (!isAdded()) {
                    return;
                }
                bottomGrid.setVisibility(View.GONE);
            }

            @Override
            public boolean isCancelled() {
                return !isAdded();
            }
        });
    }

    /**
     * Receives the zero-based ad index sent by BannerPagerAdapter.onPageSelected, parses it
     * through toString, and forwards it to selectDot.
     */
    class PageIndicatorCallback implements ArgsCallback {

        @Override
        public void handle(Object... args) {
            if (args != null) {
                Integer selection = Integer.valueOf(args[0].toString());
                if (selection != null) {
                    selectDot(selection);
                }
            }
        }
    }

    /**
     * 列表广告
     */
    class AdGridAdapter extends BaseAdapter {
        /**
         * Holds the list given by setAds without copying it; null shows zero cells.
         */
        private List<AdInfo> ads;
        private Activity activity;

        public AdGridAdapter(Activity activity) {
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
        public Object getItem(int i) {
            return ads == null ? null : ads.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int index, View convertView, ViewGroup viewGroup) {
            AdGridHolder holder;
            // Standard holder reuse: a cell is inflated and its views looked up once, then rebound
            // through the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_community_top_grid_view, null);
                holder = new AdGridHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.tag_image);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (AdGridHolder) convertView.getTag();
            }
            try {
                AdInfo ad = (AdInfo) getItem(index);
                if (ad != null) {
                    // An impression stat is sent on every bind, so a cell that is redrawn reports
                    // again.
                    GameUtils.reportResourceStat(activity, 1, ad.getId(), 300, 1, null);
                    ImageLoader.displayImage(activity, ad.getImgUrl(), holder.icon);
                    holder.title.setText(ad.getName());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return convertView;
        }

        class AdGridHolder {
            ImageView icon;
            TextView title;
        }

    }

    /**
     * 顶部轮播图广告
     */
    class BannerPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
        /**
         * ads keeps a copy of the current banner ads. pageViews holds one prebuilt ImageView per
         * page, including the two wrap-around copies.
         */
        private List<AdInfo> ads = new ArrayList<AdInfo>();
        private LinkedList<View> pageViews = new LinkedList<View>();
        private Activity activity;
        private ViewPager viewPager;
        private ArgsCallback indicatorCallback;
        private String pageTag;

        public BannerPagerAdapter(Activity activity, String pageTag, ViewPager viewPager, ArgsCallback indicatorCallback) {
            this.activity = activity;
            this.viewPager = viewPager;
            this.indicatorCallback = indicatorCallback;
            this.pageTag = pageTag;
            // The adapter also handles page changes, which lets it perform the wrap-around jumps
            // on the pager it was given.
            this.viewPager.setOnPageChangeListener(this);
        }

        /**
         * Ignores a null or empty list, keeping the current pages. Otherwise it copies the ads and
         * rebuilds every page view.
         */
        public void setAds(List<AdInfo> ads) {
            if (ads != null && ads.size() > 0) {
                this.ads.clear();
                this.ads.addAll(ads);
                rebuildPages();
            }
        }

        /**
         * Wraps the ads with a copy of the last ad before the first and a copy of the first after
         * the last. For example, [A,B,C] becomes pages [C,A,B,C,A], a count of 5.
         * notifyDataSetChanged runs even when nothing was rebuilt.
         */
        private void rebuildPages() {
            if (ads.size() > 0) {
                pageViews.clear();
                addPage(ads.get(ads.size() - 1));
                for (AdInfo ad : ads) {
                    addPage(ad);
                }
                addPage(ads.get(0));
            }
            notifyDataSetChanged();
        }

        /**
         * Maps a page position to its ad: positions 1 to N give ads[position-1], and position 0
         * also returns the first ad. An index past the list raises an exception that is caught,
         * and null is returned.
         */
        public AdInfo getAdAt(int index) {
            try {
                if (index == 0) {
                    return ads.get(index);
                }
                return ads.get(index - 1);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }


        /**
         * Creates the page view at once and starts its image load. The view's id is set to the ad
         * id.
         */
        public void addPage(AdInfo ad) {
            final String url = ad.getImgUrl();
            int tag = ad.getId();
            ImageView imageView = new ImageView(activity);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setId(tag);
            ImageLoader.displayImage(activity, url, imageView);
            pageViews.add(imageView);
        }

        @Override
        public int getCount() {
            // Page count is the ad count plus the two wrap-around copies.
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view.equals(o);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            // Hands the pager the prebuilt view for this position instead of inflating one. It
            // also attaches a click listener that resolves the ad through getAdAt.
            View pageView = pageViews.get(position);
            pageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    AdInfo ad = getAdAt(position);

                    if (ad != null && !StringUtil.isEmpty(ad.getOrgUrl())) {
                        StatisticsUtil.onEvent(activity, "community_hot_list_ad_image_link/" + ad.getName(), "community_top_ad_image_link");

                        GameUtils.sendResourceStat(activity, 2, ad.getId(), 300, 1);
                        McLauncherUtil.handleUrlScheme(activity, ad.getOrgUrl());
                    }

                }
            });
            ((ViewPager) container).addView(pageView, 0);
            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((ImageView) object);
        }

        @Override
        public void onPageScrolled(int i, float v, int i2) {
        }

        @Override
        public void onPageSelected(int position) {
            // Jumps without animation when the user lands on a copy page. With [C,A,B,C,A],
            // landing on 0 jumps to 3 (the real C) and landing on 4 jumps to 1 (the real A), so
            // scrolling loops endlessly.
            if (pageViews.size() > 1) {
                if (position < 1) { //首位之前，跳转到末尾（N）
                    position = ads.size();
                    viewPager.setCurrentItem(position, false);
                } else if (position > ads.size()) { //末位之后，跳转到首位（1）
                    position = 1;
                    viewPager.setCurrentItem(position, false);//false:不显示跳转过程的动画
                }
            }
            // Sends the zero-based ad index to the dot indicator; for example, page 3 sends 2.
            if (indicatorCallback != null && position >= 1) {
                indicatorCallback.handle(position - 1);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    }

    /**
     * Renders listState.posts with two row types. PostAd entries inserted by AdLoader use an ad
     * view, and ordinary posts use the post layout.
     */
    class PostListAdapter extends BaseAdapter {

        private ListState state;

        @Override
        public Object getItem(int i) {
            return getPost(i);
        }

        PostListAdapter(ListState state) {
            this.state = state;
        }

        @Override
        public int getCount() {
            // Reads the shared state on every call, so loader changes appear after
            // notifyDataSetChanged.
            return state != null && state.posts != null ? state.posts.size() : 0;
        }

        public Post getPost(int index) {
            // Returns null for any index outside the list instead of throwing, which getView and
            // the click handlers rely on.
            return state != null && state.posts != null && index >= 0 && index < state.posts.size() ? state.posts.get(index) : null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 marks ad entries mixed into the post list, and type 1 marks posts;
            // getViewTypeCount returns 2 to match.
            if (getPost(position) instanceof PostAd) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public View getView(int index, View convertView, ViewGroup viewGroup) {
            final View currentView;
            switch (getItemViewType(index)) {
                case 0:
                    final AdViewHolder adViewHolder;
                    final PostAd postAd = (PostAd) getPost(index);
                    // Ad rows are built in code as a RelativeLayout holding the ad view, with the
                    // holder stored in the tag for reuse.
                    if (convertView == null) {
                        adViewHolder = new AdViewHolder();
                        currentView = new RelativeLayout(activity);
                        adViewHolder.adView = AdViewBuilder.createAd(activity, (ViewGroup) currentView, 85, 10, 10, 10, 10);
                        currentView.setTag(adViewHolder);
                    } else {
                        adViewHolder = (AdViewHolder) convertView.getTag();
                        currentView = convertView;
                    }

                    // Each bind reloads the ad image and reports an impression (first argument 1).
                    // A click reports with 2 and opens the ad's link.
                    adViewHolder.adView.loadAd(activity, postAd.imgUrl, 15);
                    GameUtils.reportResourceStat(activity, 1, postAd.adCode, 300, 1, null);
                    adViewHolder.adView.setAdIvOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GameUtils.reportResourceStat(activity, 2, postAd.adCode, 300, 1, null);
                            McLauncherUtil.handleUrlScheme(activity, postAd.linkUrl);
                        }
                    });
                    break;
                case 1:
                    PostItemHolder postItemHolder;
                    // Post rows cache all their child views in PostItemHolder so a recycled row
                    // skips the lookups.
                    if (convertView == null) {
                        postItemHolder = new PostItemHolder();
                        currentView = inflater.inflate(R.layout.item_community_post_hot, null);

                        postItemHolder.icon = (ImageView) currentView.findViewById(R.id.icon);
                        postItemHolder.name = (TextView) currentView.findViewById(R.id.name);
                        postItemHolder.time = (TextView) currentView.findViewById(R.id.time);
                        postItemHolder.titleView = (TextView) currentView.findViewById(R.id.title);
                        postItemHolder.descView = (TextView) currentView.findViewById(R.id.desc);
                        postItemHolder.typeView = (TextView) currentView.findViewById(R.id.type);
                        postItemHolder.likeView = (TextView) currentView.findViewById(R.id.like);
                        postItemHolder.lookView = (TextView) currentView.findViewById(R.id.look);
                        postItemHolder.authIcon = (ImageView) currentView.findViewById(R.id.auth_type_image);
                        postItemHolder.picLayout = (LinearLayout) currentView.findViewById(R.id.pic_layout);
                        postItemHolder.pic1 = (ImageView) currentView.findViewById(R.id.pic1);
                        postItemHolder.pic2 = (ImageView) currentView.findViewById(R.id.pic2);
                        postItemHolder.pic3 = (ImageView) currentView.findViewById(R.id.pic3);
                        postItemHolder.titleLayout = currentView.findViewById(R.id.title_layout);

                        currentView.setTag(postItemHolder);
                    } else {
                        postItemHolder = (PostItemHolder) convertView.getTag();
                        currentView = convertView;
                    }
                    final Post post = getPost(index);
                    if (post != null) {
                        // Title and brief are dimmed for posts PostReadManager has marked read.
                        // Both colors are always set, so recycled rows do not keep old colors.
                        if (PostReadManager.getInstance().isRead(post)) {
                            postItemHolder.titleView.setTextColor(getResources().getColor(R.color.post_title_color_read));
                            postItemHolder.descView.setTextColor(getResources().getColor(R.color.post_brief_color_read));
                        } else {
                            postItemHolder.titleView.setTextColor(getResources().getColor(R.color.post_title_color));
                            postItemHolder.descView.setTextColor(getResources().getColor(R.color.post_brief_color));
                        }
                        postItemHolder.titleLayout.setVisibility(View.VISIBLE);
                        // Title tags come from the post's flags; the hot tag is shown only when
                        // the post is not also marked best.
                        ForumPostListFragment.applyTitleTags(activity, postItemHolder.titleView, post.title, false, post.best == 1, post.recommend == 1, post.image == 1, post.hotest == 1 && post.best != 1, post.referenceResourceFlag == 1);
                        TopicSpanHelper.appendTopics(activity, postItemHolder.titleView, post.topics);

                        // The author name, avatar, avatar click and auth badge are set only when
                        // the post has a user. The avatar opens that user's home page.
                        if (post.user != null) {
                            UserIconHelper.applyUserStyleWithExtra(activity, postItemHolder.name, postItemHolder.titleView, post.user, post.user != null && !TextUtils.isEmpty(post.user.permItemCodeStr), false, true, true, null);
                            ImageLoader.displayAvatar(activity, post.user.getAvatarUrl(), postItemHolder.icon);
                            postItemHolder.icon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    StatisticsUtil.onEvent(activity, "m_user_icon_click", (Map) null);
                                    Intent intent = new Intent(activity, UserHomePageActivity.class);
                                    intent.putExtra("userId", post.user.getUserId());
                                    startActivity(intent);
                                }
                            });
                            if (!StringUtil.isEmpty(post.user.authTypeImgUrl)) {
                                postItemHolder.authIcon.setVisibility(View.VISIBLE);
                                ImageLoader.displayImage(activity, post.user.authTypeImgUrl, postItemHolder.authIcon);
                            } else {
                                postItemHolder.authIcon.setVisibility(View.GONE);
                            }
                        }
                        postItemHolder.time.setText(DateFormatUtils.formatRelativeDate(post.createTime));

                        // The brief is parsed for emoticons and is set only when the result is
                        // non-empty.
                        SpannableString s = EmoticonManager.getInstance().toSpannableAll(activity, post.blankContent, (post.user != null && !TextUtils.isEmpty(post.user.permItemCodeStr)));
                        if (s != null && s.length() > 0) {
                            postItemHolder.descView.setText(s);
                        }

                        // likeView shows replyCounts and lookView shows pvCounts, each formatted
                        // by GameUtils.formatCount.
                        postItemHolder.likeView.setText(GameUtils.formatCount(post.replyCounts, "%1$s"));
                        postItemHolder.lookView.setText(GameUtils.formatCount(post.pvCounts, "%1$s"));


                        if (post.imageList != null && post.imageList.size() > 0) {
                            postItemHolder.picLayout.setVisibility(View.VISIBLE);


                            // Thumbnail size is computed once per holder by measuring the row at
                            // the full screen width. For example, a 1080 px-wide image area with
                            // an 8 dp margin of 24 px gives (1080 - 48) / 3 = 344 px squares.
                            if (postItemHolder.imageSize <= 0) {
                                int wSize = View.MeasureSpec.makeMeasureSpec(DisplayUtil.getScreenWidth(getActivity()), View.MeasureSpec.EXACTLY);
                                int hSize = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY);
                                currentView.measure(wSize, hSize);
                                int totalWidth = postItemHolder.picLayout.getMeasuredWidth();

                                int margin = DisplayUtil.dip2px(getActivity(), 8);
                                postItemHolder.imageSize = (totalWidth - margin * 2) / 3;

                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(postItemHolder.imageSize, postItemHolder.imageSize);
                                postItemHolder.pic1.setLayoutParams(layoutParams);

                                layoutParams = new LinearLayout.LayoutParams(postItemHolder.imageSize, postItemHolder.imageSize);
                                layoutParams.setMargins(margin, 0, 0, 0);
                                postItemHolder.pic2.setLayoutParams(layoutParams);
                                // pic2 and pic3 share one params object with a left margin, which
                                // spaces the three squares evenly.
                                postItemHolder.pic3.setLayoutParams(layoutParams);
                            }

                            // Visibility is reset on every bind so recycled rows start clean. Each
                            // picture is shown only when its small URL or, failing that, its full
                            // URL is non-empty.
                            postItemHolder.pic1.setVisibility(View.VISIBLE);
                            postItemHolder.pic2.setVisibility(View.GONE);
                            postItemHolder.pic3.setVisibility(View.GONE);
                            if (!StringUtil.isEmpty(post.imageList.get(0).smallImageUrl)) {
                                ImageLoader.displayImageFlagged(activity, post.imageList.get(0).smallImageUrl, postItemHolder.pic1, true);
                            } else if (!StringUtil.isEmpty(post.imageList.get(0).imageUrl)) {
                                ImageLoader.displayImageFlagged(activity, post.imageList.get(0).imageUrl, postItemHolder.pic1, true);
                            } else {
                                postItemHolder.pic1.setVisibility(View.GONE);
                            }
                            if (post.imageList.size() > 1) {
                                if (!StringUtil.isEmpty(post.imageList.get(1).smallImageUrl)) {
                                    postItemHolder.pic2.setVisibility(View.VISIBLE);
                                    ImageLoader.displayImageFlagged(activity, post.imageList.get(1).smallImageUrl, postItemHolder.pic2, true);
                                } else if (!StringUtil.isEmpty(post.imageList.get(1).imageUrl)) {
                                    postItemHolder.pic2.setVisibility(View.VISIBLE);
                                    ImageLoader.displayImageFlagged(activity, post.imageList.get(1).imageUrl, postItemHolder.pic2, true);
                                }
                            }
                            if (post.imageList.size() > 2) {
                                if (!StringUtil.isEmpty(post.imageList.get(2).smallImageUrl)) {
                                    postItemHolder.pic3.setVisibility(View.VISIBLE);
                                    ImageLoader.displayImageFlagged(activity, post.imageList.get(2).smallImageUrl, postItemHolder.pic3, true);
                                } else if (!StringUtil.isEmpty(post.imageList.get(2).imageUrl)) {
                                    postItemHolder.pic3.setVisibility(View.VISIBLE);
                                    ImageLoader.displayImageFlagged(activity, post.imageList.get(2).imageUrl, postItemHolder.pic3, true);
                                }
                            }

                        } else {
                            postItemHolder.picLayout.setVisibility(View.GONE);
                        }

                        // The forum chip's style and target follow tieba.typeId: 1 opens
                        // ForumActivity with the forum object, and any other value opens
                        // VFansActivity with the group id.
                        if (post.tieba != null) {
                            if (post.tieba.typeId == 1) {
                                postItemHolder.typeView.setBackgroundResource(R.drawable.message_main_page_bt);
                            } else {
                                postItemHolder.typeView.setBackgroundResource(R.drawable.message_reply_bt);
                            }
                            postItemHolder.typeView.setText(post.tieba.name);
                            postItemHolder.typeView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = null;
                                    if (post.tieba.typeId == 1) {
                                        intent = new Intent(activity, ForumActivity.class);
                                        intent.putExtra("forum", post.tieba);
                                    } else {
                                        intent = new Intent(activity, VFansActivity.class);
                                        intent.putExtra("groupId", post.tieba.id);
                                    }
                                    startActivity(intent);
                                }
                            });
                        } else {
                            // Posts without tieba show placeholder text, and their chip listener
                            // is left as it was.
                            postItemHolder.typeView.setText("xx贴吧");
                        }

                    }

                    // A tap on the post body dims its title and brief at once, then opens the
                    // post; openPost ignores a null post.
                    currentView.findViewById(R.id.post_layout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (post != null) {
                                TextView tv = (TextView) view.findViewById(R.id.title);
                                if (tv != null) {
                                    tv.setTextColor(getResources().getColor(R.color.post_title_color_read));
                                }
                                tv = (TextView) view.findViewById(R.id.desc);
                                if (tv != null) {
                                    tv.setTextColor(getResources().getColor(R.color.post_brief_color_read));
                                }
                            }
                            openPost(post);
                        }
                    });

                    break;
                default:
                    currentView = convertView;
                    break;
            }

            return currentView;
        }

        class PostItemHolder {
            /**
             * 0 means not measured yet; the first bind with pictures computes and caches the size.
             */
            int imageSize = 0;
            ImageView icon;
            TextView name, time, titleView, descView, typeView, likeView, lookView;
            ImageView authIcon;
            View titleLayout;
            LinearLayout picLayout;
            ImageView pic1, pic2, pic3;
        }
    }

    /**
     * page starts at 0, and each refresh sets it to 1 before the first request. A load that
     * returns items advances it by one, and hasMore is cleared by a short paged reply.
     */
    class ListState {
        private PostType postType;
        private ArrayList<Post> posts;
        private int page;
        private boolean hasMore;

        ListState(PostType type) {
            postType = type;
        }
    }

    /**
     * loadPosts and setPostType act only on Recommend; the other values pass through their checks
     * without loading anything.
     */
    enum PostType {
        Recommend,
        NewBoard,
        Monthly
    }

    /**
     * Resets paging the same way a pull-down does, then calls setRefreshing, the same call the
     * reload button and setPostType use to start loading. When offline, it ends the refresh state
     * and shows a toast.
     */
    public void refreshRecommend() {
        if (NetToolUtil.isNetworkAvailable(getActivity())) {
            listState.page = 1;
            listState.hasMore = true;
            recommendList.setRefreshing();
        } else {
            recommendList.onRefreshComplete();
            ToastUtil.showToast(getActivity().getApplicationContext(), R.string.connect_net);
        }
    }

}
