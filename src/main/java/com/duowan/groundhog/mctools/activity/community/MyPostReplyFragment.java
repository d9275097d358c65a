/*
 * Shows a paged, pull-to-refresh list of either the posts or the replies of one user, chosen by
 * ContentType when the fragment is built. onRefresh resets the paging cursor (pageIndex, lastId,
 * hasMore) and onLoadMore reuses it; both go through loadData, which calls loadPosts or
 * loadReplies. Their callbacks append the page to posts or replies, advance the cursor and switch
 * between the list and the empty-state layout. PostAdapter and ReplyAdapter render those lists,
 * and taps open topic, forum or user pages. Reply rows draw the forum name as a ForumSpan badge,
 * and TopicLinkMovement makes it tappable, since LinkMovementMethod dispatches only ClickableSpan.
 */
package com.duowan.groundhog.mctools.activity.community;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.duowan.groundhog.mctools.activity.emoticon.EmoticonManager;
import com.duowan.groundhog.mctools.activity.user.UserHomePageActivity;
import com.duowan.groundhog.mctools.activity.user.UserIconHelper;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshBase;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshListView;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.community.Forum;
import com.selbezo.model.entity.community.Post;
import com.selbezo.model.entity.community.PostList;
import com.selbezo.model.entity.community.PostReply;
import com.selbezo.model.entity.community.PostReplyList;
import com.selbezo.util.DateFormatUtils;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.util.ArrayList;
import java.util.Map;

public class MyPostReplyFragment extends BaseLoadingFragment implements PullToRefreshBase.OnRefreshListener2,PullToRefreshListView.OnLoadMoreListener{

    /**
     * Chooses which list the fragment shows. It decides the adapter, the loader and the
     * empty-state wording. It is fixed once onActivityCreated has run.
     */
    public enum ContentType {
        Post,
        Reply;
    };

    /**
     * Owner of the listed content. It is sent with every page request and compared with the
     * signed-in SSO user id to pick first-person or third-person empty-state text.
     */
    private long userId;

    private ContentType contentType=ContentType.Post;

    private ImageView noDataImage;

    private RelativeLayout noDataLayout;

    /**
     * Paging cursor. pageIndex is 1 for the first page and is advanced after each successful
     * response. lastId is the id of the last post, or the commentId of the last reply, received so
     * far. onRefresh sets it to -1 to start from the top.
     */
    private int pageIndex;
    private long lastId;

    /**
     * True while the last page held at least 20 items. onLoadMore refuses to request more while
     * this is false. Any failure also clears it, until the next refresh.
     */
    private boolean hasMore;

    /**
     * Backing lists for the two adapters. Only the one matching contentType is ever filled. Page 1
     * replaces its contents and later pages append to it.
     */
    private ArrayList<Post> posts = new ArrayList<Post>();
    private ArrayList<PostReply> replies = new ArrayList<PostReply>();

    private PullToRefreshListView refreshListView;
    private PullToRefreshListView.MyListView listView;
    private View noNetworkView;
    private ReplyAdapter replyAdapter;
    private PostAdapter postAdapter;
    /**
     * Static, so one instance is shared by every fragment of this class. It is created lazily by
     * getLinkMovement and set on reply title views that carry a ForumSpan.
     */
    private static TopicLinkMovement linkMovement;
    private TextView noDataText;

    /**
     * Used when the fragment is built in code. When the system recreates the fragment it uses the
     * no-argument constructor, and onActivityCreated restores both fields from the saved bundle
     * instead.
     */
    public MyPostReplyFragment(ContentType contentType,long userId) {
        this.contentType=contentType;
        this.userId=userId;
    }

    public MyPostReplyFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_post_reply_fragment, null);
    }

    /**
     * Restores contentType and userId, wires the views and listeners, installs the adapter for the
     * current contentType, and sets the empty-state text. It then puts the list into the
     * refreshing state.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This restore has to run before the adapter choice below; otherwise a recreated fragment
        // would fall back to the default Post type and 0 as userId.
        if(savedInstanceState != null){
            contentType = (ContentType)savedInstanceState.getSerializable("contentType");
            userId= savedInstanceState.getLong("userId");
        }

        noDataLayout = (RelativeLayout) getView().findViewById(R.id.rl_nodata);
        noDataImage = (ImageView) getView().findViewById(R.id.tv_no_data);

        refreshListView = (PullToRefreshListView) getView().findViewById(R.id.listview);
        listView=refreshListView.getrefreshableView();
        refreshListView.setOnRefreshListener(this);
        listView.setOnLoadMoreListener(this);

        // Only one adapter is created. Code that touches postAdapter or replyAdapter is reached
        // only when contentType matches, so the other field stays null.
        if(contentType==ContentType.Post){
            postAdapter = new PostAdapter();
            listView.setAdapter(postAdapter);
        }else{
            replyAdapter = new ReplyAdapter();
            listView.setAdapter(replyAdapter);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The size check guards positions past the end of the backing list, which the list
                // view can still report.
                if(contentType==ContentType.Post){
                    if (posts.size() > position) {
                        Post post = posts.get(position);
                        if (post != null) {
                            Intent intent;
                            // A forum whose typeId is 2 opens VFansTopicDetailActivity; every
                            // other post, including one with no forum, opens TopicDetailActivity.
                            // The forum id is added only when a forum exists.
                            if (post.tieba != null && post.tieba.typeId == 2) {
                                intent = new Intent(getActivity(), VFansTopicDetailActivity.class);
                            } else {
                                intent = new Intent(getActivity(), TopicDetailActivity.class);
                            }
                            if (post.tieba != null) {
                                intent.putExtra("forumId", post.tieba.id);
                            }
                            intent.putExtra("postId", String.valueOf(post.id));
                            startActivity(intent);
                            StatisticsUtil.onEvent((Context) getActivity(), "m_mypostreply_view_post", (Map) null);
                            StatisticsUtil.onEvent((Context) getActivity(), "m_all_view_post", (Map) null);
                        }
                    }
                }else{
                    // For replies, the detail page gets the post id, the floor number and the
                    // comment id, each as a string, so it can open at this reply.
                    if (replies.size() > position) {
                        final PostReply reply = replies.get(position);
                        if (reply != null) {
                            StatisticsUtil.onEvent((Context) getActivity(), "m_mypostreply_view_post", (Map) null);
                            StatisticsUtil.onEvent((Context) getActivity(), "m_all_view_post", (Map) null);
                            startActivity(new Intent(getActivity(), TopicDetailActivity.class).putExtra("postId", "" + reply.tieId).putExtra("floorCount", "" + reply.floorCount)
                                    .putExtra("commentId", "" + reply.commentId));
                        }
                    }
                }

            }
        });

        noNetworkView = getView().findViewById(R.id.connect);
        noNetworkView.findViewById(R.id.btn_connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retryLoad();
            }
        });

        noDataText = (TextView) getView().findViewById(R.id.no_data_tips);
        // Empty-state wording depends on whether the listed user is the signed-in user, with
        // separate strings for posts and replies.
        if(userId == MyApplication.getInstance().getSsoUserId()){
            noDataText.setText(getResources().getString(contentType==ContentType.Post?R.string.community_no_topics_post:R.string.community_no_topics_reply));
        }else{
            noDataText.setText(getResources().getString(contentType==ContentType.Post?R.string.community_no_topics_post_ta:R.string.community_no_topics_reply_ta));
        }

        // No page is requested here directly. Page 1 is fetched only through onRefresh, which is
        // the only place that resets the paging state before loadData.
        refreshListView.setRefreshing();
    }

    /**
     * Saves the two constructor values so onActivityCreated can rebuild the same list after
     * recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("contentType",this.contentType);
        outState.putLong("userId",this.userId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Retry button handler: hides the no-network view and shows the list again, then re-enters the
     * refreshing state to reload from page 1.
     */
    private void retryLoad(){
        showList();
        refreshListView.setRefreshing();
    }

    /**
     * Shared entry point for both refresh and load-more. It reads the current pageIndex and lastId
     * rather than setting them, so the caller must prepare the cursor first.
     */
    private void loadData(){
        if(NetToolUtil.isNetworkAvailable(getActivity())){
            if(contentType==ContentType.Post){
                loadPosts();
            }else{
                loadReplies();
            }
        }else{
            showNoNetwork();
        }
    }

    /**
     * Requests one page of the user's posts with the current cursor. The callback resets both
     * loading indicators, because the same path serves pull-to-refresh and load-more.
     */
    private void loadPosts() {
        ServiceRegistry.getCacheStore().getMyPostList(this.userId, pageIndex, lastId, new ValueCallback2<PostList>() {
            @Override
            public boolean isCancelled() {
                // Reports the request as cancelled once the fragment is no longer added to its
                // activity. The success and failure handlers also check isAdded before touching
                // views.
                return !isAdded();
            }

            @Override
            public void onSuccess2(PostList postList) {
                if (!isAdded()) {
                    return;
                }

                // hasMore is cleared first, so a null postList leaves load-more off.
                hasMore = false;
                listView.resetLoading();
                refreshListView.onRefreshComplete();
                if (postList != null) {
                    // A full page is taken to mean more may follow. For example, 20 items sets
                    // hasMore and 7 items clears it, so the next load-more only shows a toast.
                    if (postList.items != null && postList.items.size() >= 20) {
                        hasMore = true;
                    } else {
                        hasMore = false;
                    }

                    // Page 1 replaces the list. This is how a pull-to-refresh drops stale posts.
                    // It happens only when a response arrived; a null postList leaves the old
                    // items.
                    if (pageIndex == 1) {
                        posts.clear();
                    }

                    pageIndex++;

                    // The cursor moves to the id of the last post in this page. An empty page
                    // leaves lastId unchanged, although pageIndex has still advanced.
                    if (postList.items != null && postList.items.size() > 0) {
                        lastId = postList.items.get(postList.items.size() - 1).id;
                        posts.addAll(postList.items);
                    }

                    postAdapter.notifyDataSetChanged();
                }

                // Runs even when postList is null, so the empty layout reflects whatever posts are
                // already held.
                if (posts.size() == 0) {
                    refreshListView.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                } else {
                    noDataLayout.setVisibility(View.GONE);
                    refreshListView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int errorCode, String failureMsg) {
                if (!isAdded()) {
                    return;
                }

                // Failure keeps the cursor where it was but stops load-more. Already loaded posts
                // stay visible; the empty layout appears only if nothing was ever loaded.
                refreshListView.onRefreshComplete();
                listView.resetLoading();
                hasMore = false;

                if (posts.size() == 0) {
                    refreshListView.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                } else {
                    noDataLayout.setVisibility(View.GONE);
                    refreshListView.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Same flow as loadPosts, for replies. The paging cursor comes from commentId rather than a
     * post id.
     */
    private void loadReplies() {
        ServiceRegistry.getCacheStore().getMyReplyList(this.userId,pageIndex, lastId, new ValueCallback2<PostReplyList>() {
            @Override
            public boolean isCancelled() {
                return !isAdded();
            }

            @Override
            public void onSuccess2(PostReplyList postReplyList) {
                if (!isAdded()) {
                    return;
                }

                hasMore = false;
                listView.resetLoading();
                refreshListView.onRefreshComplete();

                if (postReplyList != null) {
                    if (postReplyList.items != null && postReplyList.items.size() >= 20) {
                        hasMore = true;
                    } else {
                        hasMore = false;
                    }

                    if (pageIndex == 1) {
                        replies.clear();
                    }
                    pageIndex++;
                    if (postReplyList.items != null && postReplyList.items.size() > 0) {
                        // Replies are paged by commentId: the last reply's commentId becomes
                        // lastId for the next request.
                        lastId = postReplyList.items.get(postReplyList.items.size() - 1).commentId;
                        replies.addAll(postReplyList.items);
                    }

                    replyAdapter.notifyDataSetChanged();
                }

                // When the reply list is empty, this hides the list and shows noDataLayout, as
                // the failure path and the posts path do.
                if(replies.size()==0){
                    refreshListView.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                }else{
                    noDataLayout.setVisibility(View.GONE);
                    refreshListView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int errorCode, String failureMsg) {
                if (!isAdded()) {
                    return;
                }

                // As in the posts path, a failure keeps existing replies and turns load-more off
                // until the next refresh.
                refreshListView.onRefreshComplete();
                listView.resetLoading();
                hasMore = false;

                if (replies.size() == 0) {
                    refreshListView.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                } else {
                    noDataLayout.setVisibility(View.GONE);
                    refreshListView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Only the list and the no-network view are toggled here; noDataLayout keeps its current
     * visibility.
     */
    private void showNoNetwork(){
        refreshListView.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.VISIBLE);
    }

    private void showList(){
        refreshListView.setVisibility(View.VISIBLE);
        noNetworkView.setVisibility(View.GONE);
    }

    /**
     * Called when the list reaches its end. With a network and hasMore set, it loads the next page
     * from the current cursor. Otherwise it resets the footer loading state, which would otherwise
     * stay shown, and shows a toast.
     */
    @Override
    public void onLoadMore() {
        if (NetToolUtil.isNetworkAvailable(getActivity())) {
            if (hasMore) {
                loadData();
            } else {
                listView.resetLoading();
                ToastUtil.showToast(getActivity(), "没有更多内容了");
            }
        } else {
            listView.resetLoading();
            ToastUtil.showToast(getActivity().getApplicationContext(), R.string.connect_net);
        }
    }

    /**
     * Pull-to-refresh handler. It resets the cursor to page 1 with lastId -1 and enables hasMore
     * before loading, so the success callback clears the old list. Without a network, it ends the
     * refresh animation and shows a toast.
     */
    @Override
    public void onRefresh() {
        if (NetToolUtil.isNetworkAvailable(getActivity())) {
            pageIndex = 1;
            lastId = -1l;
            hasMore = true;
            loadData();
        } else {
            refreshListView.onRefreshComplete();
            ToastUtil.showToast(getActivity().getApplicationContext(), R.string.connect_net);
        }
    }


    /**
     * Renders posts as rows backed by PostViewHolder. Row views are recycled through the view tag,
     * so every bind must set each view's visibility and text again.
     */
    class PostAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return posts == null ? 0 : posts.size();
        }

        public Post getPost(int position) {
            return posts == null ? null : posts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are just positions, so they do not follow a post when the list changes.
            return position;
        }

        @Override
        public Object getItem(int position) {
            return getPost(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PostViewHolder holder = null;
            // A new row is inflated only when there is no view to recycle. Its child views are
            // looked up once and kept in the tag for later binds.
            if (convertView == null) {
                holder = new PostViewHolder();
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_community_my_topics_post, null);

                holder.timeText = (TextView) convertView.findViewById(R.id.time);
                holder.titleText = (TextView) convertView.findViewById(R.id.title);
                holder.descText = (TextView) convertView.findViewById(R.id.desc);
                holder.typeText = (TextView) convertView.findViewById(R.id.type);
                holder.likeText = (TextView) convertView.findViewById(R.id.like);
                holder.dingImage = (ImageView) convertView.findViewById(R.id.img_ding);
                holder.jingImage = (ImageView) convertView.findViewById(R.id.img_jing);
                holder.tuImage = (ImageView) convertView.findViewById(R.id.img_tu);
                holder.reImage = (ImageView) convertView.findViewById(R.id.img_re);
                holder.iconImage = (ImageView) convertView.findViewById(R.id.iv_icon);
                convertView.setTag(holder);
            } else {
                holder = (PostViewHolder) convertView.getTag();
            }

            final Post post = posts.get(position);
            if (post != null) {

                // Badges come from 1-valued flags. The hot badge shows only when the post is not
                // also marked best, so at most one of the two appears.
                holder.jingImage.setVisibility(post.best == 1 ? View.VISIBLE : View.GONE);
                holder.tuImage.setVisibility(post.image == 1 ? View.VISIBLE : View.GONE);
                holder.reImage.setVisibility(post.hotest == 1 && post.best != 1 ? View.VISIBLE : View.GONE);

                holder.timeText.setText(DateFormatUtils.formatRelativeDate(post.createTime));
                holder.titleText.setText(post.title);
                // The plain text is set first. It is replaced by the emoticon-converted spannable
                // only when that result is non-null and non-empty. The boolean passed is whether
                // the author has a non-empty permItemCodeStr.
                holder.descText.setText(post.blankContent);

                SpannableString text = EmoticonManager.getInstance().toSpannable(getActivity(),
                        post.blankContent, post.user!=null && !TextUtils.isEmpty(post.user.permItemCodeStr));
                if(text!=null && text.length()>0) {
                    holder.descText.setText(text);
                }

                // The forum label opens ForumActivity with the whole Forum object. Posts without a
                // forum get fixed placeholder text.
                if (post.tieba != null) {
                    holder.typeText.setText(post.tieba.name);

                    holder.typeText.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (post != null) {
                                        Intent intent = new Intent(getActivity(), ForumActivity.class);
                                        intent.putExtra("forum", post.tieba);
                                        startActivity(intent);
                                    }
                                }
                            }
                    );
                } else {
                    holder.typeText.setText("xx贴吧");
                }
                holder.likeText.setText(GameUtils.formatCount(post.replyCounts, "%1$s"));
                // The thumbnail shows the first image of the post, and only when that image has a
                // URL. It is hidden in every other case, so a recycled row never keeps an old
                // picture.
                if (post.imageList != null && post.imageList.size() > 0) {
                    if (post.imageList.get(0).imageUrl != null) {
                        holder.iconImage.setVisibility(View.VISIBLE);
                        ImageLoader.displayImageFlagged(getActivity(), post.imageList.get(0).imageUrl, holder.iconImage, true);
                    } else {
                        holder.iconImage.setVisibility(View.GONE);
                    }
                } else {
                    holder.iconImage.setVisibility(View.GONE);
                }

            }
            return convertView;
        }

        class PostViewHolder {

            TextView timeText;
            TextView titleText;
            TextView descText;
            TextView typeText;
            TextView likeText;

            ImageView dingImage;
            ImageView jingImage;
            ImageView tuImage;
            ImageView reImage;
            ImageView iconImage;
        }

    }

    /**
     * Renders replies. Each row shows the reply, the comment it answered, and the original post
     * title with a forum badge. It uses the same recycling pattern as PostAdapter.
     */
    class ReplyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return replies == null ? 0 : replies.size();
        }

        public PostReply getReply(int position) {
            return replies == null ? null : replies.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return getReply(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ReplyViewHolder holder = null;
            if (convertView == null) {
                holder = new ReplyViewHolder();
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_community_my_topics_reply, null);
                holder.profileImage = (ImageView) convertView.findViewById(R.id.profile);
                holder.authImage = (ImageView) convertView.findViewById(R.id.auth_type_image);
                holder.replyLayout = convertView.findViewById(R.id.reply_layout);
                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.timeText = (TextView) convertView.findViewById(R.id.time);
                holder.floorText = (TextView) convertView.findViewById(R.id.floor_num);
                holder.contentText = (TextView) convertView.findViewById(R.id.content);
                holder.beReplyLayout = convertView.findViewById(R.id.bereply_layout);
                holder.beReplyName = (TextView) convertView.findViewById(R.id.bereply_name);
                holder.beReplyFloor = (TextView) convertView.findViewById(R.id.bereply_floor_num);
                holder.beReplyContent = (TextView) convertView.findViewById(R.id.bereply_content);
                holder.titleText = (TextView) convertView.findViewById(R.id.post_title);
                convertView.setTag(holder);
            } else {
                holder = (ReplyViewHolder) convertView.getTag();
            }

            final PostReply reply = replies.get(position);
            if (reply != null) {
                // The avatar falls back to the default drawable when there is no user or no avatar
                // URL. A recycled row therefore never keeps another user's picture.
                if (reply.user != null && !StringUtil.isEmpty(reply.user.getAvatarUrl())) {
                    ImageLoader.displayAvatar(getActivity(), reply.user.getAvatarUrl(), holder.profileImage);
                } else {
                    holder.profileImage.setImageResource(R.drawable.user_profile_default);
                }

                //已认证的用户显示认证头像
                if (reply.user != null && reply.user.userAuthStatus > 0 && !StringUtil.isEmpty(reply.user.authTypeImgUrl)) {
                    holder.authImage.setVisibility(View.VISIBLE);
                    ImageLoader.displayImage(getActivity(), reply.user.authTypeImgUrl, holder.authImage);
                } else {
                    holder.authImage.setVisibility(View.GONE);
                }

                // 设置用户名称
                holder.nameText.setText(reply.user != null
                        && !StringUtil.isEmpty(reply.user.getNickName()) ? reply.user
                        .getNickName() : "");

                // 设置用户身份样式
                UserIconHelper.applyUserStyle(getActivity(), holder.nameText, reply.user, reply.user != null && !TextUtils.isEmpty(reply.user.permItemCodeStr), false, false, false, null);

                holder.timeText.setText(DateFormatUtils
                        .formatRelativeDate(reply.publishTime));
                // Format arguments: floorCount fills the floor number and tieReplyCounts the
                // comment count further down. Both use %d, so they must be integer types.
                holder.floorText.setText(String.format("回复在%d楼",
                        reply.floorCount));
                holder.contentText
                        .setText(reply.content);
                SpannableString text = EmoticonManager.getInstance().toSpannable(getActivity(), reply.content,reply.user!=null && !TextUtils.isEmpty(reply.user.permItemCodeStr));
                if(text!=null && text.length()>0) {
                    holder.contentText.setText(text);
                }

                // The replied-to fields fall back to empty strings. The emoticon pass below
                // therefore reads the text just set and gets "" when there is no beComment.
                holder.beReplyName
                        .setText(reply.beUser != null
                                && !StringUtil.isEmpty(reply.beUser.getNickName()) ? reply.beUser.getNickName()
                                : "");

                holder.beReplyFloor
                        .setText(reply.beComment != null ? reply.beComment.floorCount
                                + "楼"
                                : "");

                holder.beReplyContent
                        .setText(reply.beComment != null
                                && !StringUtil.isEmpty(reply.beComment.content) ? reply.beComment.content
                                : "");

                text = EmoticonManager.getInstance().toSpannable(getActivity(), holder.beReplyContent.getText()!=null?holder.beReplyContent.getText().toString():"",reply.beUser!=null && !TextUtils.isEmpty(reply.beUser.permItemCodeStr));
                if(text!=null && text.length()>0) {
                    holder.beReplyContent.setText(text);
                }

                // The replied-to block shows only when both the replied-to user and the comment
                // exist.
                holder.beReplyLayout
                        .setVisibility(reply.beUser != null && reply.beComment != null ? View.VISIBLE
                                : View.GONE);

                // Builds the title line as post title followed by comment count. Example: forum
                // "Maps", title "Hello", 5 comments gives postTitle "Maps Hello". The ForumSpan
                // covers 0..4, and the size and colour spans cover 10..13, which is "5评论". With no
                // forum name, a fixed prefix replaces it and no badge is added.
                String commentCount = String.format("%d评论",
                        reply.tieReplyCounts);
                String forumName = "";
                if (reply.tieba != null) {
                    forumName = reply.tieba.name;
                }
                String tieTitle = reply.tieTitle;
                String postTitle;
                if (StringUtil.isEmpty(forumName)) {
                    postTitle = "原贴: " + tieTitle;
                } else {
                    postTitle = forumName + " " + tieTitle;
                }
                SpannableString s = new SpannableString(postTitle
                        + commentCount);
                if (!StringUtil.isEmpty(forumName)) {
                    s.setSpan(new ForumSpan(reply.tieba), 0, forumName.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Without this movement method, taps on the ForumSpan would not be dispatched,
                    // because it is an ImageSpan, not a ClickableSpan.
                    holder.titleText.setMovementMethod(getLinkMovement());
                }

                // The comment-count tail is drawn at 12dp (the true flag means dip units) in a
                // fixed colour. Its start and end are the same postTitle-relative offsets as in
                // the example above.
                s.setSpan(new AbsoluteSizeSpan(12, true), postTitle.length(),
                        postTitle.length() + commentCount.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                s.setSpan(new ForegroundColorSpan(0xffddc4a2), postTitle.length(),
                        postTitle.length() + commentCount.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.titleText.setText(s);

            } else {

                // A null reply still clears every field, so a recycled row shows nothing from an
                // earlier reply.
                holder.profileImage.setImageResource(R.drawable.user_profile_default);
                holder.authImage.setVisibility(View.GONE);
                holder.nameText.setText("");
                holder.timeText.setText("");
                holder.floorText.setText("");
                holder.contentText.setText("");
                holder.beReplyName.setText("");
                holder.beReplyFloor.setText("");
                holder.beReplyContent.setText("");
                holder.titleText.setText("");
            }

            // Listeners are set again on every bind so they capture this row's reply, not the one
            // a recycled view was first built for.
            holder.profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (reply != null && reply.user != null) {
                        startActivity(new Intent(getActivity(), UserHomePageActivity.class).putExtra("userId", reply.user.getUserId()));
                    }
                }
            });

            holder.replyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (reply != null) {
                        StatisticsUtil.onEvent((Context) getActivity(), "m_mypostreply_view_post", (Map) null);
                        StatisticsUtil.onEvent((Context) getActivity(), "m_all_view_post", (Map) null);
                        startActivity(new Intent(getActivity(), TopicDetailActivity.class).putExtra("postId", "" + reply.tieId).putExtra("floorCount", "" + reply.floorCount)
                                .putExtra("commentId", "" + reply.commentId));
                    }

                }
            });

            // Opens the detail page at the replied-to comment, using its floor and commentId
            // instead of those of this user's reply.
            holder.beReplyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (reply != null && reply.beComment != null) {
                        StatisticsUtil.onEvent((Context) getActivity(), "m_mypostreply_view_post", (Map) null);
                        StatisticsUtil.onEvent((Context) getActivity(), "m_all_view_post", (Map) null);
                        Intent intent = new Intent(getActivity(), TopicDetailActivity.class).putExtra("postId", "" + reply.tieId);
                        if (reply.beComment != null) {
                            intent.putExtra("floorCount", "" + reply.beComment.floorCount).putExtra("commentId", "" + reply.beComment.commentId);
                        }
                        startActivity(intent);
                    }
                }
            });

            holder.titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TextView textView = (TextView) view;
                    // TopicLinkMovement selects a span's range on ACTION_DOWN and removes the
                    // selection when a touch lands outside any span. A set selection therefore
                    // means the tap hit the forum badge, and the post must not also open. With no
                    // selection, both ends read -1.
                    if (textView.getSelectionStart() == -1
                            && textView.getSelectionEnd() == -1) {
                        if (reply != null) {
                            StatisticsUtil.onEvent((Context) getActivity(), "m_mypostreply_view_post", (Map) null);
                            StatisticsUtil.onEvent((Context) getActivity(), "m_all_view_post", (Map) null);
                            Intent intent = new Intent(getActivity(), TopicDetailActivity.class).putExtra("postId", "" + reply.tieId);
                            if (reply.tieba != null) {
                                intent.putExtra("forumId", reply.tieba.id);
                            }
                            startActivity(intent);
                        }

                    }
                }
            });

            return convertView;
        }

        class ReplyViewHolder {

            ImageView profileImage;
            ImageView authImage;
            View replyLayout;
            TextView nameText;
            TextView timeText;
            TextView floorText;
            TextView contentText;
            View beReplyLayout;
            TextView beReplyName;
            TextView beReplyFloor;
            TextView beReplyContent;
            TextView titleText;
        }
    }

    /**
     * Lazily creates the shared static movement method on first use, so every reply title reuses
     * one instance.
     */
    private TopicLinkMovement getLinkMovement() {
        if (linkMovement == null) {
            linkMovement = new TopicLinkMovement();
        }
        return linkMovement;
    }

    // Dispatches touches to clickable spans and to the forum badge span
    class TopicLinkMovement extends LinkMovementMethod {

        /**
         * Maps the touch point to a character offset and looks for a span there. ClickableSpan is
         * tried before ForumSpan. ACTION_DOWN highlights the span's range and ACTION_UP fires its
         * click; both return true to consume the event. Any other touch clears the selection and
         * falls through to LinkMovementMethod.
         */
        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // The touch point is in view coordinates. Subtracting the padding and adding the
                // scroll offset converts it into text-layout coordinates, which getLineForVertical
                // and getOffsetForHorizontal expect.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                ForumSpan[] forums = buffer.getSpans(off, off, ForumSpan.class);
                if (link.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        link[0].onClick(widget);
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        Selection.setSelection(buffer,
                                buffer.getSpanStart(link[0]),
                                buffer.getSpanEnd(link[0]));
                    }
                    return true;
                } else if (forums.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        forums[0].onForumClick(widget);
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        Selection.setSelection(buffer,
                                buffer.getSpanStart(forums[0]),
                                buffer.getSpanEnd(forums[0]));
                    }
                    return true;
                } else {
                    Selection.removeSelection(buffer);
                }

            }
            return super.onTouchEvent(widget, buffer, event);
        }
    }

    /**
     * Draws the span's own text, the forum name, centred in white over a fixed 60x20 dp background
     * drawable. The name keeps its place in the title, and onForumClick opens the forum page.
     */
    private class ForumSpan extends ImageSpan {
        private Forum forum;
        private int width;
        private int height;

        public ForumSpan(Forum forum) {
            super(getResources()
                    .getDrawable(R.drawable.message_main_page_bt),
                    DynamicDrawableSpan.ALIGN_BASELINE);

            this.forum = forum;
            this.width = DisplayUtil.dip2px(getActivity(), 60);
            this.height = DisplayUtil.dip2px(getActivity(), 20);
        }

        public void onForumClick(View widget) {
            if (this.forum != null) {
                Intent intent = new Intent(getActivity(), ForumActivity.class);
                intent.putExtra("forum", this.forum);
                startActivity(intent);
            }
        }

        /**
         * The span always reports the badge width, whatever the text length. It also rewrites the
         * font metrics so the line reserves the badge height around the text centre. Example:
         * badge height 60px, font height 40px gives top 20 and bottom 40, so ascent -40 and
         * descent 20, 60px in total.
         */
        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end,
                           Paint.FontMetricsInt fm) {
            Rect rect = new Rect(0, 0, width, height);
            if (fm != null) {
                Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
                int fontHeight = fontMetricsInt.bottom - fontMetricsInt.top;
                int drHeight = rect.bottom - rect.top;

                int top = drHeight / 2 - fontHeight / 4;
                int bottom = drHeight / 2 + fontHeight / 4;

                fm.ascent = -bottom;
                fm.top = -bottom;
                fm.bottom = top;
                fm.descent = top;
            }

            return width;
        }

        /**
         * Text size and colour are set on the paint before it is measured, so the text bounds and
         * the drawText call use the 10dp white style.
         */
        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end,
                         float x, int top, int y, int bottom, Paint paint) {
            paint.setTextSize(DisplayUtil.dpToPxF(getActivity(), 10.0F));
            paint.setColor(getResources().getColor(R.color.white));

            Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
            Drawable dr = getDrawable();
            dr.setBounds(0, 0, width, height);
            canvas.save();
            // 计算y方向的位移
            int buttom = DisplayUtil.dip2px(getActivity(), 3);
            int l = buttom;
            // The constructor always passes ALIGN_BASELINE, so the badge's vertical shift is 3dp
            // minus the font descent.
            if (mVerticalAlignment == ALIGN_BASELINE) {
                l -= fontMetricsInt.descent;
            }
            canvas.translate(x, l);
            dr.draw(canvas);
            canvas.restore();

            paint.setTextAlign(Paint.Align.LEFT);
            Rect boundsRect = new Rect();
            // The span's own characters, the forum name, are measured and drawn. drawText takes a
            // baseline, so a y of (height + textHeight) / 2 centres the text box vertically within
            // the badge height.
            String forumName = text.subSequence(start, end).toString();
            paint.getTextBounds(forumName, 0, forumName.length(), boundsRect);
            canvas.drawText(forumName, (width - boundsRect.width()) / 2,
                    (height + boundsRect.height()) / 2, paint);

        }
    }
    /**
     * Returns the inner list view found in onActivityCreated. It is null before that callback has
     * run.
     */
    public ListView getListView() {
        return listView;
    }
}
