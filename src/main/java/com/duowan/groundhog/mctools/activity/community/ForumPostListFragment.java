/*
 * Shows a forum's posts as a paged, pull-to-refresh list, with an optional block of pinned posts
 * above the rows. A refresh resets to page 1 and calls fetchPosts. fetchPosts may start a
 * pinned-post request next to the page request picked by the current sort status. Each request
 * sets its own flag, dataLoaded or responseReceived, and refreshUi redraws only once both are
 * true. Pages of 20 are merged into posts with duplicate ids skipped, and a full page sets hasMore
 * so load-more asks for the next page. setStatus and refreshList mark a pending scroll to the top
 * and start a refresh now or when the fragment becomes visible.
 */
package com.duowan.groundhog.mctools.activity.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.duowan.groundhog.mctools.activity.emoticon.EmoticonManager;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.widget.ClickableImageSpan;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshBase;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshListView;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.community.Post;
import com.selbezo.model.entity.community.PostList;
import com.selbezo.util.DateFormatUtils;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;
import com.selbezo.util.DisplayUtil;

import java.util.ArrayList;
import java.util.Map;

public class ForumPostListFragment extends BaseLoadingFragment implements
        PullToRefreshBase.OnRefreshListener2, PullToRefreshListView.OnLoadMoreListener,
        ValueCallback2<PostList> {
    private Activity activity;

    private PullToRefreshListView refreshView;

    private PullToRefreshListView.MyListView listView;

    private ViewGroup topPostContainer;

    private View emptyView;

    private PostAdapter postAdapter;

    /**
     * Rows shown by PostAdapter; stays null until the first non-empty page arrives, which is then
     * adopted as the list object.
     */
    private PostList posts;

    /**
     * Pinned posts; they are requested only when postType is negative and are cleared on every
     * refresh.
     */
    private PostList topPosts;

    /**
     * Next page to request: set to 1 by onRefresh and raised only when a page returns at least one
     * post, so an empty page is asked for again on the next load.
     */
    private int pageIndex;

    /**
     * True once the pinned-post request has finished, whether it succeeded or failed, or when no
     * such request was needed.
     */
    private boolean dataLoaded;

    /**
     * True once the current page request has finished; refreshUi needs this and dataLoaded before
     * it redraws.
     */
    private boolean responseReceived;

    /**
     * True only when the last page held exactly 20 posts; a shorter page stops further load-more
     * requests.
     */
    private boolean hasMore;

    private PostStatus status=PostStatus.NewestReply;

    private long forumId;

    private int postType;

    /**
     * Set by refreshList and consumed by refreshUi, which scrolls to the first row after the next
     * completed load.
     */
    private boolean scrollToTopPending;

    /**
     * Sort modes: loadPosts picks the service call by enum identity, and only NewestReply's code
     * is sent to the server, from loadTopPosts.
     */
    public enum PostStatus{
        NewestReply(1,"新回复"),
        NewestPublish(2,"新发帖"),
        Best(3,"精华"),
        Recommend(4,"推荐"),
        Hot(5,"热帖")
        ;
        private PostStatus(int code,String name){
            this.code=code;
            this.name=name;
        }
        private int code;
        private String name;

        public int getCode() {
            return code;
        }

        public String getName() {
            return name;
        }
    }


    /**
     * Used when the fragment is recreated; forumId and postType are then restored from the saved
     * state in onActivityCreated.
     */
    public ForumPostListFragment() {

    }



    public ForumPostListFragment(long forumId, int type) {
        this.forumId = forumId;
        this.postType = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup group, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forum_postlist_fragment, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // On recreation the no-argument constructor left both fields at zero, so the saved values
        // are put back here.
        if (savedInstanceState != null) {
            this.forumId = savedInstanceState.getLong("forumId");
            this.postType = savedInstanceState.getInt("postType");
        }

        activity = getActivity();

        refreshView = (PullToRefreshListView) getView().findViewById(
                R.id.post_list);
        listView = refreshView.getrefreshableView();

        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);

        //置顶单页头
        topPostContainer = (ViewGroup) activity.getLayoutInflater()
                .inflate(R.layout.topest_post_header, null);
        // The pinned block sits inside a plain wrapper header, so hiding the inner view collapses
        // its space while the header row stays in the list.
        LinearLayout topPostListHeaderContainer=new LinearLayout(activity);
        topPostListHeaderContainer.addView(topPostContainer,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        topPostContainer.setVisibility(View.GONE);
        listView.addHeaderView(topPostListHeaderContainer);

        emptyView = activity.getLayoutInflater().inflate(R.layout.empty_view,
                null);

        LinearLayout emptyViewContainer=new LinearLayout(activity);
        emptyViewContainer.addView(emptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        emptyView.setVisibility(View.GONE);
        // Added as the second header, so the empty notice sits below the pinned block and above
        // the post rows.
        listView.addHeaderView(emptyViewContainer);

        refreshView.setOnRefreshListener(this);
        listView.setOnLoadMoreListener(this);

        postAdapter = new PostAdapter();
        listView.setAdapter(postAdapter);

        // Clears any pending scroll so the first load does not jump, then shows the refresh
        // indicator.
        scrollToTopPending=false;
        refreshView.setRefreshing();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so that recreation through the no-argument constructor can recover which forum and
        // post type to load.
        outState.putLong("forumId", this.forumId);
        outState.putInt("postType", this.postType);
        super.onSaveInstanceState(outState);
    }

    public PullToRefreshListView getRefreshView() {
        return refreshView;
    }

    public ListView getPostListView() {
        return listView;
    }

    /**
     * Needs the post's forum (tieba) for the detail screen. The post is marked read first, so the
     * adapter shows read colours the next time it redraws.
     */
    private void openPost(Post post) {
        if (post != null && post.tieba != null) {

            StatisticsUtil.onEvent(activity, "m_all_view_post", (Map) null);

            PostReadManager.getInstance().markRead(post);

            Intent i2 = new Intent(activity,
                    TopicDetailActivity.class);
            i2.putExtra("postId", String.valueOf(post.id));
            i2.putExtra("forumId", post.tieba.id);
            startActivity(i2);
        }
    }


    /**
     * Always asks with the NewestReply code, whatever the current status. Both outcomes set
     * dataLoaded, so a failure still lets refreshUi go ahead, with topPosts unchanged.
     */
    private  void loadTopPosts(){
        dataLoaded=false;
        ServiceRegistry.getCacheStore().getPostListByForum(
                PostStatus.NewestReply.getCode(),
                forumId, postType, new ValueCallback2<PostList>() {

                    @Override
                    public boolean isCancelled() {
                        // Ties the request to the fragment being attached, so a detached fragment
                        // drops the result.
                        return !isAdded();
                    }

                    @Override
                    public void onSuccess2(PostList data) {
                        if (!isAdded()) {
                            return;
                        }
                        dataLoaded=true;
                        topPosts = data;
                        refreshUi();
                    }

                    @Override
                    public void onFailure(int status, String message) {
                        if (!isAdded()) {
                            return;
                        }
                        ToastUtil.showToast(activity, message);
                        dataLoaded=true;
                        refreshUi();
                    }
                });
    }

    /**
     * Sends every page request with a page size of 20 and this fragment as the callback. For
     * example, status Hot calls getPostListFiltered with an extra argument of 7. Clearing
     * responseReceived first keeps refreshUi from drawing until this page is back.
     */
    private void loadPosts(){

        responseReceived=false;

        if(status==PostStatus.NewestReply){
            ServiceRegistry.getCacheStore().getPostList(pageIndex,20, forumId, postType,this);
        }else if(status==PostStatus.NewestPublish){
            ServiceRegistry.getCacheStore().getPostListSorted(1, pageIndex, 20, forumId, postType,this);
        }else if(status==PostStatus.Best){
            ServiceRegistry.getCacheStore().getHotPostList(pageIndex, 20, forumId, postType, this);
        }else if(status==PostStatus.Recommend){
            ServiceRegistry.getCacheStore().getHotPostsTimed(pageIndex, 20, forumId, postType, this);
        }else if(status==PostStatus.Hot){
            ServiceRegistry.getCacheStore().getPostListFiltered(pageIndex, 20, forumId, postType, 7, this);
        }

    }

    /**
     * Without a network it only shows a notice and starts no request. Pinned posts are requested
     * only when postType is below 0 and none are held yet. For example, postType 3 sets dataLoaded
     * at once and waits for the page alone, while postType -1 after a refresh starts both
     * requests.
     */
    private void fetchPosts() {
        if (!NetToolUtil.isNetworkAvailable(activity)) {
            ToastUtil.showToast(activity.getApplicationContext(),R.string.connect_net);
            return;
        }
        //帖子类型小于0且还没有置顶帖时，载入置顶帖
        if(postType<0 && (topPosts==null || topPosts.items==null ||topPosts.items.size()==0)){
            loadTopPosts();
        }else{
            dataLoaded=true;
        }

        loadPosts();
    }

    /**
     * Rebuilds the pinned block from scratch on each call, with a 1dp divider between rows but
     * none after the last; three pinned posts give three rows and two dividers. Each row stores
     * its post in the tag, and the click listener reads it back from there.
     */
    private void showTopPosts() {
        if (topPosts != null && topPosts.items != null && topPosts.items.size() > 0) {
            topPostContainer.setVisibility(View.VISIBLE);
            topPostContainer.removeAllViews();
            for (int i = 0; i < topPosts.items.size(); i++) {
                final Post post = topPosts.items.get(i);
                View itemView = activity.getLayoutInflater().inflate(
                        R.layout.topest_post_item, null);
                topPostContainer.addView(itemView);
                itemView.setTag(post);
                TextView titleView = (TextView) itemView
                        .findViewById(R.id.txt_title);
                titleView.setText(post.title);
                itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (v.getTag() instanceof Post) {
                            Post post = (Post) v.getTag();
                            openPost(post);
                        }
                    }

                });
                if (i != topPosts.items.size() - 1) {
                    View div = new View(activity);
                    div.setBackgroundResource(R.color.post_list_div_color);
                    topPostContainer.addView(div,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            DisplayUtil.dip2px(activity, 1.0F));
                }
            }
        } else {
            topPostContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The empty notice shows only when pinned posts and list posts together number zero; a null
     * list counts as zero.
     */
    private void updateEmptyView() {
        int count = 0;
        if (topPosts != null && topPosts.items != null) {
            count += topPosts.items.size();
        }
        if (posts != null && posts.items != null) {
            count += posts.items.size();
        }
        if (count == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns until both requests of the current load have finished, so the list, the indicators
     * and the pinned block update together.
     */
    private void refreshUi(){
        if (!dataLoaded || !responseReceived) {
            return;
        }

        postAdapter.notifyDataSetChanged();

        listView.resetLoading();
        refreshView.onRefreshComplete();

        showTopPosts();
        updateEmptyView();


        if (scrollToTopPending) {
            // Posted so the scroll runs after the list has laid out the new data.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.smoothScrollToPositionFromTop(0, 0);
                }
            });
        }
        // Cleared whether or not a scroll ran, so one refreshList request scrolls at most once.
        scrollToTopPending = false;
    }

    @Override
    public boolean isCancelled() {
        return !isAdded();
    }

    @Override
    public void onSuccess2(PostList data) {

        if (!isAdded()) {
            return;
        }
        responseReceived=true;
        // A page counts as full only with exactly 20 posts. A null page or one with 15 posts sets
        // hasMore to false.
        hasMore = (data != null && data.items != null && data.items
                .size() == 20);
        // On page 1 the old rows are cleared in place, so a refresh replaces the list rather than
        // adding to it, and the same list object is kept.
        if (pageIndex == 1 && posts != null && posts.items != null) {
            posts.items.clear();
        }
        if (data != null && data.items != null && data.items.size() > 0) {
            if (posts == null) {
                posts = data;
            } else {
                if (posts.items == null) {
                    posts.items = new ArrayList<Post>();
                }
                // Posts whose id is already listed are skipped. For example, rows with ids 1 to 20
                // and a page returning 19 to 25 add only 21 to 25. Each new post is checked
                // against every row.
                if(posts.items.size()>0){
                  for(Post dataPost:data.items){
                      boolean isFind=false;
                      for(Post post:posts.items){
                          if(post.id==dataPost.id){
                              isFind=true;
                              break;
                          }
                      }
                      if(!isFind){
                          posts.items.add(dataPost);
                      }
                  }
                }else{
                    posts.items.addAll(data.items);
                }
            }

            // Raised only after a non-empty page, so an empty result asks for the same page next
            // time.
            pageIndex++;
        }
        refreshUi();
    }

    @Override
    public void onFailure(int status, String message) {
        if (!isAdded()) {
            return;
        }

        // A failure keeps the current rows, but setting responseReceived still stops the
        // indicators through refreshUi.
        Toast.makeText(MyApplication.getContext(), message, Toast.LENGTH_SHORT).show();
        responseReceived=true;
        refreshUi();
    }

    @Override
    public void onLoadMore() {
        if (NetToolUtil.isNetworkAvailable(activity)) {
            // When no request is made, resetLoading must be called here, because refreshUi, which
            // normally ends the load-more state, will not run.
            if (hasMore) {
                fetchPosts();
            } else {
                listView.resetLoading();
                ToastUtil.showToast(activity, "没有更多帖子了");
            }
        } else {

            listView.resetLoading();
            ToastUtil.showToast(activity.getApplicationContext(),R.string.connect_net);
        }
    }

    @Override
    public void onRefresh() {
        if (NetToolUtil.isNetworkAvailable(activity)) {
            // Page 1 makes onSuccess2 clear the old rows. Emptying topPosts makes fetchPosts
            // request pinned posts again for a negative postType.
            pageIndex = 1;
            hasMore = true;
            if (topPosts != null && topPosts.items != null) {
                topPosts.items.clear();
            }
            fetchPosts();
        } else {
            // With no network the pull indicator is stopped here, because no request will reach
            // refreshUi.
            refreshView.onRefreshComplete();
            ToastUtil.showToast(activity.getApplicationContext(),R.string.connect_net);
        }
    }


    /**
     * When the fragment is hidden, only the flag is set, and setUserVisibleHint starts the refresh
     * later.
     */
    public void refreshList(){
        scrollToTopPending = true;
        if (isVisible()){
            refreshView.setRefreshing();
        }
    }

    public void setStatus(PostStatus status){
        // Choosing the current status again does nothing; a new status reloads from page 1 and
        // scrolls to the top.
        if(status!=this.status){
            this.status=status;
            refreshList();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // refreshView is null until onActivityCreated, which clears the flag and starts its own
        // refresh.
        if(scrollToTopPending && refreshView!=null){
           refreshView.setRefreshing();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws rows on return, so posts opened elsewhere show their read colours.
        if(!getUserVisibleHint()){
            return;
        }
        if(!isAdded()){
            return;
        }
        if(postAdapter!=null){
         postAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Builds a fresh text each call, so any earlier title is replaced. Each true flag adds a
     * two-space span with an icon over its first character, in the fixed order pinned, best,
     * recommend, image, hot, resource, and then the title. For example, best and image with title
     * "abc" give the best icon, the image icon, then "abc". An empty title leaves only the icons.
     */
    public static void applyTitleTags(Context context,TextView rtitle,String title,
                                      boolean topest,
                                      boolean best,boolean recommend,
                                      boolean image,boolean hot,boolean resource){
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if(topest){
            SpannableString imageSpan = new SpannableString("  ");
                imageSpan.setSpan(
                            new ClickableImageSpan(context,R.drawable.ding),
                            0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(imageSpan);
        }
        if(best){
            SpannableString imageSpan = new SpannableString("  ");
                imageSpan.setSpan(
                            new ClickableImageSpan(context,R.drawable.jing),
                            0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(imageSpan);
        }
        if(recommend){
            SpannableString imageSpan = new SpannableString("  ");
                imageSpan.setSpan(
                            new ClickableImageSpan(context,R.drawable.jian),
                            0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(imageSpan);
        }

        if(image){
            SpannableString imageSpan = new SpannableString("  ");
                imageSpan.setSpan(
                            new ClickableImageSpan(context,R.drawable.tu),
                            0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(imageSpan);
        }

        if(hot){
            SpannableString imageSpan = new SpannableString("  ");
                imageSpan.setSpan(
                            new ClickableImageSpan(context,R.drawable.re),
                            0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(imageSpan);
        }
        if(resource){
            SpannableString imageSpan = new SpannableString("  ");
                imageSpan.setSpan(
                            new ClickableImageSpan(context,R.drawable.yuan),
                            0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(imageSpan);
        }

       if(!StringUtil.isEmpty(title)){
        builder.append(title);
       }
       rtitle.setText(builder);
    }


    /**
     * Reads the shared posts field directly, so notifyDataSetChanged after a merge is enough to
     * show new rows.
     */
    private class PostAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return posts != null && posts.items != null ? posts.items.size()
                    : 0;

        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if(posts==null || posts.items==null){
                return null;
            }
            if(position>=posts.items.size()){
                return null;
            }
            return posts.items.get(position);
        }

        @Override
        public View getView(int position, View convertView,
                ViewGroup group) {
            final Post post = (Post) getItem(position);
            PostViewHolder viewHolder;
            View convertedView = convertView;
            // A recycled view is reused only if its tag holds a PostViewHolder; otherwise a new
            // row is inflated.
            if (convertedView != null
                    && convertedView.getTag() instanceof PostViewHolder) {
                viewHolder = (PostViewHolder) convertedView.getTag();

            } else {
                convertedView = activity.getLayoutInflater().inflate(
                        R.layout.post_item, null);
                viewHolder = new PostViewHolder();

                viewHolder.titleView = (TextView) convertedView.findViewById(R.id.txt_title);
                viewHolder.contentView = (TextView) convertedView
                        .findViewById(R.id.txt_content);
                viewHolder.nameView = (TextView) convertedView
                        .findViewById(R.id.txt_name);
                viewHolder.replyNumView = (TextView) convertedView
                        .findViewById(R.id.txt_reply_num);
                viewHolder.timeView = (TextView) convertedView
                        .findViewById(R.id.txt_time);
                viewHolder.coverView = (ImageView) convertedView
                        .findViewById(R.id.img_cover);
                convertedView.setTag(viewHolder);
            }
            // List rows never show the pinned icon. The hot icon is dropped for best posts, so a
            // post that is both best and hot shows only the best icon.
            applyTitleTags(activity,viewHolder.titleView,post.title,
                    false,post.best == 1,post.recommend==1,
                    post.image==1,post.hotest==1 && post.best!=1,
                    post.referenceResourceFlag==1);

            TopicSpanHelper.appendTopics(activity, viewHolder.titleView, post.topics);
           
            // The title's current line count sets the content limit: two title lines leave one
            // content line, and any other count allows two.
            if (viewHolder.titleView.getLineCount() == 2) {
                viewHolder.contentView.setMaxLines(1);
            } else {
                viewHolder.contentView.setMaxLines(2);
            }

            // The plain content is set first and replaced by the emoticon text only when that text
            // is non-empty. The flag passed is whether the author has a non-empty permItemCodeStr.
            viewHolder.contentView.setText( post.blankContent);
            SpannableString spanText = EmoticonManager.getInstance().toSpannableAll(
                    activity,
                    post.blankContent,
                    post.user != null
                            && !TextUtils.isEmpty(post.user.permItemCodeStr));
            if(spanText !=null && spanText.length()>0){
                viewHolder.contentView.setText(spanText);
            }
            //判断是否看过，区别显示
            if (PostReadManager.getInstance().isRead(post)) {
                viewHolder.titleView.setTextColor(getResources().getColor(
                        R.color.post_title_color_read));
            	viewHolder.contentView.setTextColor(getResources().getColor(
            			R.color.post_brief_color_read));
            } else {
                viewHolder.titleView.setTextColor(getResources().getColor(
                        R.color.post_title_color));
            	viewHolder.contentView.setTextColor(getResources().getColor(
            			R.color.post_brief_color));
            }
            // The cover uses the first image's small URL, falls back to its full URL, and is
            // hidden when both are empty or there are no images.
            if (post.imageList != null && post.imageList.size() > 0) {
                viewHolder.coverView.setVisibility(View.VISIBLE);
                if (!StringUtil.isEmpty(post.imageList.get(0).smallImageUrl)) {
                    ImageLoader.displayImageFlagged(activity, post.imageList.get(0).smallImageUrl,
                            viewHolder.coverView, true);
                } else if (!StringUtil.isEmpty(post.imageList.get(0).imageUrl)) {
                    ImageLoader.displayImageFlagged(activity, post.imageList.get(0).imageUrl,
                            viewHolder.coverView, true);
                } else {
                    viewHolder.coverView.setVisibility(View.GONE);
                }
            } else {
                viewHolder.coverView.setVisibility(View.GONE);
            }

            // postType 1 shows the publish time and every other type the last reply time; a value
            // of 0 or less shows blank.
            if(postType==1){
                if (post.publishTime > 0) {
                    viewHolder.timeView.setText(DateFormatUtils.formatRelativeDate(post.publishTime));
                } else {
                    viewHolder.timeView.setText("");
                }
            }else{
                if (post.lastReplyTime > 0) {
                    viewHolder.timeView.setText(DateFormatUtils.formatRelativeDate(post.lastReplyTime));
                } else {
                    viewHolder.timeView.setText("");
                }
            }

            if (post.user == null) {
                viewHolder.nameView.setVisibility(View.GONE);
            } else {
                viewHolder.nameView.setText(post.user.getNickName());
                viewHolder.nameView.setVisibility(View.VISIBLE);
            }

            // Authors with a non-empty permItemCodeStr get a distinct name colour and icon. The
            // other branch resets both, so recycled rows do not keep them.
            if (post.user != null && !TextUtils.isEmpty(post.user.permItemCodeStr)) {
                viewHolder.nameView.setTextColor(0xFFF63D18);
                Drawable nameDrawable = getResources().getDrawable(R.drawable.vip_icon_small);
                nameDrawable.setBounds(0, 0, nameDrawable.getMinimumWidth(), nameDrawable.getMinimumHeight());
                viewHolder.nameView.setCompoundDrawables(nameDrawable, null,null, null);
            } else {
                viewHolder.nameView.setTextColor(0xFFDDC4A2);
                Drawable nameDrawable = getResources().getDrawable(R.drawable.name);
                nameDrawable.setBounds(0, 0, nameDrawable.getMinimumWidth(), nameDrawable.getMinimumHeight());
                viewHolder.nameView.setCompoundDrawables(nameDrawable, null, null, null);
            }

            viewHolder.replyNumView.setText(formatReplyCount(post.replyCounts));

            // The listener is set again on each bind, so a recycled row opens the post it now
            // shows.
            convertedView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    openPost(post);
                }

            });

            return convertedView;
        }

        private String formatReplyCount(int count) {
            return GameUtils.formatCount(count, "%s");
        }



    }

    /**
     * Cached child views of one post row, stored as the row's tag by getView.
     */
    private class PostViewHolder {
        // 标题
        TextView titleView;

        // 摘要
        TextView contentView;

        // 用户名
        TextView nameView;

        // 回复数量
        TextView replyNumView;

        // 最新回复或发表时间
        TextView timeView;

        // 封面图
        ImageView coverView;

    }

}
