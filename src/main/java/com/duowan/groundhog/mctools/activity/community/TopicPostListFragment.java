/*
 * Loads the posts of one topic group, identified by articleGroupId and groupType, one page at a
 * time from the cache store. It supports pull-to-refresh and load-more. The page counter, the
 * hasMore flag and the posts list are shared between the load callbacks and the adapter: callbacks
 * change them and the adapter reads them. Each row shows a post's author, title tags, counts, up
 * to three thumbnails and forum label, dimmed when PostReadManager reports the post read. Tapping
 * a row marks the post read and opens its detail screen. The topic from the first page is passed
 * to a hosting MTopicDetailActivity and reused as a tag on every row.
 */
package com.duowan.groundhog.mctools.activity.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.duowan.groundhog.mctools.activity.user.UserHomePageActivity;
import com.duowan.groundhog.mctools.activity.user.UserIconHelper;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshBase;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshListView;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshListView.MyListView;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.community.MPostResult;
import com.selbezo.model.entity.community.MTopic;
import com.selbezo.model.entity.community.Post;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.util.DateFormatUtils;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TopicPostListFragment extends BaseLoadingFragment implements PullToRefreshBase.OnRefreshListener, PullToRefreshListView.OnLoadMoreListener {
    private Activity activity;

    private List<Post> posts = new ArrayList<Post>();
    private PullToRefreshListView refreshListView;
    private MyListView listView;
    private PostListAdapter adapter;
    /**
     * This is the page number of the next request; it starts at 1 and advances only when a
     * response carries at least one item.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * This is cleared at the start of each successful response and set again only when that page
     * returned items, so the first empty page stops load-more.
     */
    private boolean hasMore = true;
    private Button connectButton;
    private LinearLayout connectLayout;
    private LinearLayout noDataLayout;
    private MTopic topic;
    private int groupType;
    private long articleGroupId;
    /**
     * This holds the topic title wrapped in hash signs, for example #Build# for a title of Build;
     * every row's link shows it, and it stays empty until the first page supplies a topic.
     */
    private String topicTag = "";

    public TopicPostListFragment() {
        super();
    }

    /**
     * The framework recreates fragments through the no-argument constructor, which is why these
     * two values are also written to and restored from the saved state.
     */
    public TopicPostListFragment(int groupType, long articleGroupId) {
        super();
        this.groupType = groupType;
        this.articleGroupId = articleGroupId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent container, so its root layout parameters are not
        // resolved against the container.
        return inflater.inflate(R.layout.activity_topic, null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("groupType", groupType);
        outState.putLong("articleGroupId", articleGroupId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The keys "groupType" and "articleGroupId" are read here and are written by
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            groupType = savedInstanceState.getInt("groupType");
            articleGroupId = savedInstanceState.getLong("articleGroupId");
        }
        // The activity is cached here because the adapter, the toasts and the intent builders all
        // use it after this point.
        activity = getActivity();

        connectLayout = (LinearLayout) getView().findViewById(R.id.connect);
        connectButton = (Button) getView().findViewById(R.id.btn_connect);
        refreshListView = (PullToRefreshListView) getView().findViewById(R.id.listview);
        noDataLayout = (LinearLayout) getView().findViewById(R.id.no_data_layout);
        // Load-more callbacks come from the inner list view, while pull-to-refresh callbacks come
        // from its wrapper, so both must be registered for paging to work.
        listView = refreshListView.getrefreshableView();
        listView.setOnLoadMoreListener(this);
        refreshListView.setOnRefreshListener(this);
        adapter = new PostListAdapter();
        listView.setAdapter(adapter);
        // The retry button in the no-connection layout simply calls loadPosts again, which
        // requests the same page.
        connectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPosts();
            }
        });
        // The loading overlay is shown once before the first request; only a successful response
        // hides it.
        showLoading();
        loadPosts();
    }

    @Override
    public void onLoadMore() {
        // When there is nothing more, the footer's loading state is reset and a toast is shown, so
        // the footer does not stay spinning.
        if (hasMore) {
            loadPosts();
        } else {
            listView.resetLoading();
            ToastUtil.showToast(activity.getApplicationContext(), R.string.no_more_data);
        }
    }

    @Override
    public void onRefresh() {
        // Refresh resets paging. The current list stays shown and is replaced when page 1
        // arrives.
        this.page = 1;
        hasMore = true;
        loadPosts();
    }

    public void loadPosts() {
        // Without a network connection no request is made, and the list is swapped for the
        // connection layout; page and posts are left untouched.
        if (NetToolUtil.isNetworkAvailable(activity)) {
            refreshListView.setVisibility(View.VISIBLE);
            connectLayout.setVisibility(View.GONE);
            ServiceRegistry.getCacheStore().getTopicDetail(articleGroupId, groupType, page, pageSize, new ValueCallback2<ApiResponse<MPostResult>>() {
                @Override
                public boolean isCancelled() {
                    // Once the fragment is detached, the request reports itself cancelled, so a
                    // late result can be dropped.
                    return !isAdded();
                }

                @Override
                public void onSuccess2(ApiResponse<MPostResult> result) {
                    // The check is repeated because the callback can still arrive after
                    // detachment, and touching views or resources then would fail.
                    if (!isAdded()) {
                        return;
                    }
                    hideLoading();
                    listView.resetLoading();
                    // Only a first-page load comes from pull-to-refresh, so only then is the list
                    // scrolled to the top and the refresh header closed.
                    if (page == 1) {
                        refreshListView.scrollTo(0, 0);
                        refreshListView.onRefreshComplete();
                    }
                    hasMore = false;
                    if (result != null && result.getResult() != null) {
                        // The topic header is taken only once, from the first page. The condition
                        // checks tiebaTopic, the value that is read.
                        if (topic == null && result.getResult().tiebaTopic != null && page == 1) {
                            topic = result.getResult().tiebaTopic;
                            topicTag = "#" + topic.title + "#";
                            if (activity instanceof MTopicDetailActivity) {
                                ((MTopicDetailActivity) activity).showTopic(topic);
                            }
                        }
                        // Clearing happens only after a first-page response arrives, so during a
                        // refresh the old rows stay visible until this point.
                        if (page == 1) {
                            posts.clear();
                        }
                        // This is where paging advances. For example, if page 1 returns 20 items,
                        // page becomes 2 and hasMore stays true; if page 2 then returns an empty
                        // list, hasMore stays false and page stays 2. A short page of 5 items
                        // still advances, so one more request is needed to learn that the list has
                        // ended.
                        if (result.getResult().tiebaTopicItems != null && result.getResult().tiebaTopicItems.size() > 0) {
                            hasMore = true;
                            page++;
                            posts.addAll(result.getResult().tiebaTopicItems);
                        }
                        adapter.notifyDataSetChanged();
                        // When the list is empty after this response, the no-data layout replaces
                        // the list; otherwise the list is shown.
                        if (posts.size() == 0) {
                            noDataLayout.setVisibility(View.VISIBLE);
                            refreshListView.setVisibility(View.GONE);
                        } else {
                            noDataLayout.setVisibility(View.GONE);
                            refreshListView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A response with no result body shows a message only if the server sent
                        // one; with no message, nothing is changed except hasMore, which is
                        // already false.
                        if (result != null && !StringUtil.isEmpty(result.getMsg())) {
                            ToastUtil.showToast(activity.getApplicationContext(), result.getMsg());
                            hasMore = false;
                            if (posts.size() == 0) {
                                noDataLayout.setVisibility(View.VISIBLE);
                                refreshListView.setVisibility(View.GONE);
                            } else {
                                noDataLayout.setVisibility(View.GONE);
                                refreshListView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int i, String s) {
                    if (!isAdded()) {
                        return;
                    }
                    // On failure, page and hasMore are left as they were, so a retry or a later
                    // load-more requests the same page again.
                    listView.resetLoading();
                    if (page == 1) {
                        refreshListView.onRefreshComplete();
                    }
                    // The error text is shown only when it is non-empty; the empty-state choice
                    // below follows either way.
                    if (!StringUtil.isEmpty(s)) {
                        ToastUtil.showToast(activity.getApplicationContext(), s);
                    }

                    if (posts.size() == 0) {
                        noDataLayout.setVisibility(View.VISIBLE);
                        refreshListView.setVisibility(View.GONE);
                    } else {
                        noDataLayout.setVisibility(View.GONE);
                        refreshListView.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            refreshListView.setVisibility(View.GONE);
            connectLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The adapter reads the fragment's posts list directly, so callers must call
     * notifyDataSetChanged after changing that list.
     */
    class PostListAdapter extends BaseAdapter {

        class PostViewHolder {
            ImageView avatar;
            TextView name;
            TextView time;
            TextView title;
            TextView desc;
            TextView type;
            TextView like;
            TextView look;
            ImageView authIcon;
            LinearLayout picLayout;
            ImageView pic1;
            ImageView pic2;
            ImageView pic3;
            TextView link;
            View titleLayout;
            /**
             * This is the thumbnail edge length in pixels; zero means it has not been computed for
             * this holder yet.
             */
            int picSize = 0;
        }

        @Override
        public Object getItem(int position) {
            return getPost(position);
        }

        @Override
        public int getCount() {
            return posts.size();
        }

        public Post getPost(int position) {
            return posts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // On first inflation, every child view is looked up once and the link label is made
            // visible for all rows of this list; recycled views take the holder from their tag.
            if (view == null) {
                viewHolder = new PostViewHolder();
                view = LayoutInflater.from(activity).inflate(R.layout.item_community_post_hot, null);
                viewHolder.avatar = (ImageView) view.findViewById(R.id.icon);
                viewHolder.name = (TextView) view.findViewById(R.id.name);
                viewHolder.time = (TextView) view.findViewById(R.id.time);
                viewHolder.title = (TextView) view.findViewById(R.id.title);
                viewHolder.desc = (TextView) view.findViewById(R.id.desc);
                viewHolder.type = (TextView) view.findViewById(R.id.type);
                viewHolder.like = (TextView) view.findViewById(R.id.like);
                viewHolder.look = (TextView) view.findViewById(R.id.look);
                viewHolder.authIcon = (ImageView) view.findViewById(R.id.auth_type_image);
                viewHolder.picLayout = (LinearLayout) view.findViewById(R.id.pic_layout);
                viewHolder.pic1 = (ImageView) view.findViewById(R.id.pic1);
                viewHolder.pic2 = (ImageView) view.findViewById(R.id.pic2);
                viewHolder.pic3 = (ImageView) view.findViewById(R.id.pic3);
                viewHolder.titleLayout = view.findViewById(R.id.title_layout);
                viewHolder.link = (TextView) view.findViewById(R.id.tv_link);
                viewHolder.link.setVisibility(View.VISIBLE);
                view.setTag(viewHolder);

            } else {
                viewHolder = (PostViewHolder) view.getTag();
            }
            final Post post = getPost(position);
            if (post != null) {
                // Read state is checked on every bind, so a recycled row switches between read and
                // unread colors according to the post it now shows.
                if (PostReadManager.getInstance().isRead(post)) {
                    viewHolder.title.setTextColor(getResources().getColor(R.color.post_title_color_read));
                    viewHolder.desc.setTextColor(getResources().getColor(R.color.post_brief_color_read));
                } else {
                    viewHolder.title.setTextColor(getResources().getColor(R.color.post_title_color));
                    viewHolder.desc.setTextColor(getResources().getColor(R.color.post_brief_color));
                }

                viewHolder.titleLayout.setVisibility(View.VISIBLE);

                // The first call passes false for the top flag and treats a post as hot only when
                // it is hot and not marked best.
                ForumPostListFragment.applyTitleTags(activity,viewHolder.title,post.title,
                        false,
                        post.best == 1,
                        post.recommend == 1,
                        post.image == 1,
                        post.hotest == 1 && post.best != 1,
                        post.referenceResourceFlag==1);

                if (post.user != null) {
                    // The user's hash code is stored on the name view, so the styling helper runs
                    // only when the row shows a different user than it did last time.
                    Integer hash = post.user.hashCode();
                    if(!hash.equals(viewHolder.name.getTag())){
                        viewHolder.name.setTag(hash);
                        UserIconHelper.applyUserStyleWithExtra(activity, viewHolder.name, viewHolder.title, post.user,
                                post.user != null && !TextUtils.isEmpty(post.user.permItemCodeStr), false, true, true, null);
                    }
                    ImageLoader.displayAvatar(activity, post.user.getAvatarUrl(), viewHolder.avatar);
                    // A new listener is attached on every bind, so the tap always opens the home
                    // page of the post this row currently shows.
                    viewHolder.avatar.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, UserHomePageActivity.class);
                            intent.putExtra("userId", post.user.getUserId());
                            startActivity(intent);
                        }
                    });
                    if (!StringUtil.isEmpty(post.user.authTypeImgUrl)) {

                        viewHolder.authIcon.setVisibility(View.VISIBLE);
                        ImageLoader.displayImage(activity, post.user.authTypeImgUrl, viewHolder.authIcon);
                    } else {
                        viewHolder.authIcon.setVisibility(View.GONE);
                    }
                }
                // Users with a non-empty permission code string get one fixed name color, and all
                // other users get another.
                if (post.user!=null&&!TextUtils.isEmpty(post.user.permItemCodeStr)) {
                    viewHolder.name.setTextColor(0xFFF63D18);
                } else {
                    viewHolder.name.setTextColor(0xFFBE9574);
                }
                viewHolder.time.setText(DateFormatUtils.formatRelativeDate(post.createTime));
                // The second call passes the real top flag and counts a post as hot only if it is
                // neither top nor best.
                ForumPostListFragment.applyTitleTags(activity,viewHolder.title,post.title,
                        post.topest == 1,
                        post.best == 1,
                        post.recommend == 1,
                        post.image == 1,
                        post.topest !=1&&post.best != 1 && post.hotest == 1,
                        post.referenceResourceFlag==1 );

                // Every row shows the same topic tag, because topicTag is a fragment-level field
                // rather than a per-post value.
                viewHolder.link.setText(topicTag);
                viewHolder.desc.setText(post.blankContent);
                viewHolder.like.setText(GameUtils.formatCount(post.replyCounts, "%1$s"));
                viewHolder.look.setText(GameUtils.formatCount(post.pvCounts, "%1$s"));

                if (post.imageList != null && post.imageList.size() > 0) {
                    viewHolder.picLayout.setVisibility(View.VISIBLE);
                    // Thumbnail size is computed once per holder: three squares across the measured width
                    if (viewHolder.picSize<=0){
                        // The row is measured at exactly the screen width and a zero height, so
                        // the picture layout has a measured width before it is laid out. For
                        // example, a measured width of 1000 px with an 8 dp gap of 24 px gives
                        // (1000 - 48) / 3 = 317 px per thumbnail.
                        view.measure(View.MeasureSpec.makeMeasureSpec(DisplayUtil.getScreenWidth(activity), View.MeasureSpec.EXACTLY),View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY));
                        int width = viewHolder.picLayout.getMeasuredWidth();
                        int padding = DisplayUtil.dip2px(activity,8);
                        viewHolder.picSize = (width - padding * 2)/3;
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(viewHolder.picSize, viewHolder.picSize);
                        viewHolder.pic1.setLayoutParams(params);
                        // The second and third thumbnails share one params object that carries a
                        // left margin equal to the gap; the first has no margin.
                        params = new LinearLayout.LayoutParams(viewHolder.picSize, viewHolder.picSize);
                        params.setMargins(padding,0,0,0);
                        viewHolder.pic2.setLayoutParams(params);
                        viewHolder.pic3.setLayoutParams(params);
                    }
                    // Each bind shows the first slot and hides the second and third, so a recycled
                    // row never keeps the extra images of an earlier post. A slot is then filled
                    // from the small image URL, or from the full URL when the small one is empty.
                    viewHolder.pic1.setVisibility(View.VISIBLE);
                    viewHolder.pic2.setVisibility(View.GONE);
                    viewHolder.pic3.setVisibility(View.GONE);
                    if (!StringUtil.isEmpty(post.imageList.get(0).smallImageUrl)) {
                        ImageLoader.displayImageFlagged(activity, post.imageList.get(0).smallImageUrl, viewHolder.pic1, true);
                    } else if (!StringUtil.isEmpty(post.imageList.get(0).imageUrl)) {
                        ImageLoader.displayImageFlagged(activity, post.imageList.get(0).imageUrl, viewHolder.pic1, true);
                    } else {
                        viewHolder.pic1.setVisibility(View.GONE);
                    }
                    // The second and third slots become visible only when their image has a usable
                    // URL; otherwise they stay hidden from the reset above.
                    if (post.imageList.size() > 1) {
                        if (!StringUtil.isEmpty(post.imageList.get(1).smallImageUrl)) {
                            viewHolder.pic2.setVisibility(View.VISIBLE);
                            ImageLoader.displayImageFlagged(activity, post.imageList.get(1).smallImageUrl, viewHolder.pic2, true);
                        } else if (!StringUtil.isEmpty(post.imageList.get(1).imageUrl)) {
                            viewHolder.pic2.setVisibility(View.VISIBLE);
                            ImageLoader.displayImageFlagged(activity, post.imageList.get(1).imageUrl, viewHolder.pic2, true);
                        }
                    }

                    if (post.imageList.size() > 2) {
                        if (!StringUtil.isEmpty(post.imageList.get(2).smallImageUrl)) {
                            viewHolder.pic3.setVisibility(View.VISIBLE);
                            ImageLoader.displayImageFlagged(activity, post.imageList.get(2).smallImageUrl, viewHolder.pic3, true);
                        } else if (!StringUtil.isEmpty(post.imageList.get(2).imageUrl)) {
                            viewHolder.pic3.setVisibility(View.VISIBLE);
                            ImageLoader.displayImageFlagged(activity, post.imageList.get(2).imageUrl, viewHolder.pic3, true);
                        }
                    }

                } else {
                    viewHolder.picLayout.setVisibility(View.GONE);
                }
                // A forum type of 1 selects one badge style and opens ForumActivity with the whole
                // forum; any other type opens VFansActivity with only the group id.
                if (post.tieba != null) {
                    if (post.tieba.typeId == 1) {
                        viewHolder.type.setBackgroundResource(R.drawable.message_main_page_bt);
                    } else {
                        viewHolder.type.setBackgroundResource(R.drawable.message_reply_bt);
                    }
                    viewHolder.type.setText(post.tieba.name);

                    viewHolder.type.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent;
                            if (post.tieba.typeId == 1) {
                                intent = new Intent(activity, ForumActivity.class);
                                intent.putExtra("forum", post.tieba);
                            } else {
                                intent = new Intent(activity, VFansActivity.class);
                                intent.putExtra("groupId", post.tieba.id);
                            }
                            activity.startActivity(intent);
                        }
                    });
                } else {
                    // Posts without a forum get this fixed label and no new click listener.
                    viewHolder.type.setText("xx贴吧");
                }
            }
            // Tapping the topic tag reloads the list from the first page.
            viewHolder.link.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRefresh();
                }
            });
            // The title and description are recolored to the read colors right away, before the
            // list is redrawn; openPost then records the read state for later binds.
            view.findViewById(R.id.post_layout).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (post != null) {
                        TextView title = (TextView) v.findViewById(R.id.title);
                        if (title != null) {
                            title.setTextColor(getResources().getColor(R.color.post_title_color_read));
                        }
                        TextView desc = (TextView) v.findViewById(R.id.desc);
                        if (desc != null) {
                            desc.setTextColor(getResources().getColor(R.color.post_brief_color_read));
                        }
                    }
                    openPost(post);
                }
            });
            return view;
        }
        /**
         * One holder field is shared by all getView calls; each call assigns it before any use, so
         * it only ever refers to the row being bound.
         */
        PostViewHolder viewHolder;
    }

    /**
     * The click event is logged even for a null post. The post is marked read before any
     * navigation, so a post without a forum is still marked read but opens nothing.
     */
    private void openPost(Post post) {
        StatisticsUtil.onEvent(activity, "m_mTopic_detail_post_list_onclick", (String) null);
        if (post != null) {
            PostReadManager.getInstance().markRead(post);
            if (post.tieba != null) {
                StatisticsUtil.onEvent(activity,"m_all_view_post", (Map) null);
                Intent intent;
                // Forum type 1 opens TopicDetailActivity and any other type opens
                // VFansTopicDetailActivity; both receive the post id as a string and the forum id.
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
     * Both getters return null until onActivityCreated has found the views.
     */
    public ListView getListView(){
        return listView;
    }

    public PullToRefreshListView getRefreshListView() {
        return refreshListView;
    }
}
