/*
 * Shows the signed-in user's followed-posts feed as a paged pull-to-refresh list, switching
 * between a login prompt, an empty-state panel, a connection-error view and the list itself.
 * Visibility changes, resume and the retry button all start a refresh through the same
 * pull-to-refresh listener. That listener resets paging and calls loadPosts, which fetches 20
 * posts per page and appends them to the shared posts list that PostListAdapter renders. Each
 * state change also calls refreshParentState so the main activity's and the parent tab's red dots
 * stay in step.
 */
package com.duowan.groundhog.mctools.activity.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.MainActivity;
import com.duowan.groundhog.mctools.activity.base.ConnectFragment;
import com.duowan.groundhog.mctools.activity.emoticon.EmoticonManager;
import com.duowan.groundhog.mctools.activity.mine.UserMixtureSearchActivity;
import com.duowan.groundhog.mctools.activity.user.UserHomePageActivity;
import com.duowan.groundhog.mctools.activity.user.UserIconHelper;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.community.Post;
import com.selbezo.model.entity.community.PostList;
import com.selbezo.util.DateFormatUtils;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.util.ArrayList;
import java.util.Map;

public class CommunityAttentionFragment extends ConnectFragment {
    private View noDataLayout;
    private Activity activity;
    /**
     * Supplies both the pull-down refresh gesture and, through its inner list, the pull-up
     * load-more callback.
     */
    private com.selbezo.app.widget.pulltorefresh.PullToRefreshListView pullRefreshView;
    private com.selbezo.app.widget.pulltorefresh.PullToRefreshListView.MyListView listView;
    private PostListAdapter adapter;
    /**
     * Starts false, so a load-more before any refresh only shows the "no more" toast; onRefresh
     * sets it true and each successful page recomputes it.
     */
    private boolean hasMore;
    private View notLoginLayout;
    /**
     * Number of the next page to request: onRefresh sets it to 1 and every successful load adds
     * one, so a failed load retries the same page.
     */
    private int pageIndex;
    /**
     * Stays null until the first successful load; the adapter treats null as an empty list.
     */
    private ArrayList<Post> posts;
    /**
     * Null when the no-argument constructor is used, in which case refreshParentState only updates
     * the activity's red dots.
     */
    private CommunityTabFragment parent;

    public CommunityAttentionFragment(){}
    public CommunityAttentionFragment(CommunityTabFragment parent){
        this.parent = parent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.community_attention_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        initViews();
    }

    /**
     * Tab switches drive loading: a visible, signed-in, online tab refreshes only if it has
     * nothing shown, still shows the login prompt (the user has signed in since), or the main
     * activity reports new activity from followed users.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser){
        super.setUserVisibleHint(isVisibleToUser);

        if(isVisibleToUser){

            if(NetToolUtil.isNetworkAvailable(activity)){
                if(((MyApplication)getActivity().getApplication()).isLoggedIn()){
                    // The activity is cast to MainActivity here, so this fragment is assumed to
                    // live inside it.
                    if(adapter.getCount() == 0 || notLoginLayout.getVisibility() == View.VISIBLE || ((MainActivity) activity).hasAttentionUpdate()){
                        refreshParentState();
                        notLoginLayout.setVisibility(View.GONE);
                        pullRefreshView.setRefreshing();
                    }
                }else{
                    notLoginLayout.setVisibility(View.VISIBLE);
                    noDataLayout.setVisibility(View.GONE);
                    refreshParentState();
                }

            }else{
                if(adapter.getCount() == 0)
                    showConnect();
            }

        }
    }

    /**
     * Same refresh rules as setUserVisibleHint but applied on return to the screen, and only when
     * this tab is the visible one, so hidden tabs do not fetch in the background.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(NetToolUtil.isNetworkAvailable(activity)){
            if(((MyApplication)getActivity().getApplication()).isLoggedIn()){
                if(getUserVisibleHint()){
                    if(notLoginLayout.getVisibility() == View.VISIBLE){
                        notLoginLayout.setVisibility(View.GONE);
                        refreshParentState();
                        pullRefreshView.setRefreshing();
                    }else if(noDataLayout.getVisibility() == View.VISIBLE){
                        noDataLayout.setVisibility(View.GONE);
                        refreshParentState();
                        pullRefreshView.setRefreshing();
                    }else if(((MainActivity)activity).hasAttentionUpdate()){
                        refreshParentState();
                        pullRefreshView.setRefreshing();
                    }
                }
            }else{
                notLoginLayout.setVisibility(View.VISIBLE);
                refreshParentState();
            }
        }else{
            if(adapter.getCount() == 0){
                refreshParentState();
                showConnect();
            }
        }
    }

    private void initViews(){
        View connectView = getConnectView();
        if(connectView != null){
            connectView.setBackgroundColor(0xFFFFFBE9);
        }
        // Retry button of the connection view: it repeats the network and login checks before
        // refreshing, so pressing it while still offline only shows the error again.
        setConnectButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NetToolUtil.isNetworkAvailable(activity)){
                    hideConnect();
                    if(((MyApplication)getActivity().getApplication()).isLoggedIn()){
                        pullRefreshView.setRefreshing();
                    }else{
                        notLoginLayout.setVisibility(View.VISIBLE);
                        refreshParentState();
                    }
                }else{
                    showNetError();
                }
            }
        });
        notLoginLayout = this.getView().findViewById(R.id.not_login_layout);
        notLoginLayout.findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                McLauncherUtil.gotoLogin(getActivity(), null, "M社-关注列表");
            }
        });

        noDataLayout = this.getView().findViewById(R.id.no_data_layout);
        noDataLayout.findViewById(R.id.btn_attention).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(((MyApplication) getActivity().getApplication()).isLoggedIn()){
                    startActivity(new Intent(activity, UserMixtureSearchActivity.class).putExtra("userType",
                            19));
                }else{
                    McLauncherUtil.gotoLogin(getActivity(), null, "M社-关注列表");
                }
            }
        });

        // 5dp is used both as the divider height and as an empty header view's height, so the
        // first row gets the same top spacing as the gaps between rows.
        int gap = DisplayUtil.dip2px(activity, 5);
        pullRefreshView = (com.selbezo.app.widget.pulltorefresh.PullToRefreshListView) this.getView()
                .findViewById(R.id.ptr_listview);
        listView = pullRefreshView.getrefreshableView();
        listView.setDividerHeight(gap);
        View headerView = new View(activity);
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, gap));
        listView.addHeaderView(headerView);
        adapter = new PostListAdapter();
        listView.setAdapter(adapter);
        // Every refresh path ends here; branches that do not load must call onRefreshComplete
        // themselves or the pull indicator keeps spinning.
        pullRefreshView.setOnRefreshListener(new com.selbezo.app.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onRefresh() {
                if(NetToolUtil.isNetworkAvailable(activity)){
                    hideConnect();
                    if(((MyApplication)getActivity().getApplication()).isLoggedIn()){
                        // Resetting to page 1 makes loadPosts clear the old list before adding the
                        // new page.
                        pageIndex = 1;
                        hasMore = true;
                        loadPosts(true);
                    }else{
                        pullRefreshView.onRefreshComplete();
                        notLoginLayout.setVisibility(View.VISIBLE);
                        refreshParentState();
                    }
                }else{
                    pullRefreshView.onRefreshComplete();
                    showNetError();
                }
            }

        });
        // Load-more branches that do not fetch call resetLoading so the list can trigger loading
        // again.
        listView.setOnLoadMoreListener(new com.selbezo.app.widget.pulltorefresh.PullToRefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if(NetToolUtil.isNetworkAvailable(activity)){
                    hideConnect();
                    if(((MyApplication)getActivity().getApplication()).isLoggedIn()){
                        if (hasMore) {
                            loadPosts(false);
                        }else{
                            listView.resetLoading();
                            ToastUtil.showToast(activity, "没有更多关注内容了");
                        }
                    }else{
                        listView.resetLoading();
                        notLoginLayout.setVisibility(View.VISIBLE);
                        refreshParentState();
                    }
                }else{
                    listView.resetLoading();
                    showNetError();
                }
            }
        });

    }

    /**
     * Fetches page pageIndex with a page size of 20; refresh only chooses which statistics event
     * is logged, because whether the list is cleared depends on pageIndex being 1.
     */
    private void loadPosts(final boolean refresh){
        if(refresh){
            StatisticsUtil.onEvent(activity,"m_attention_pulldown_refresh",(Map) null);
        }else{
            StatisticsUtil.onEvent(activity,"m_attention_pullup_loadmore",(Map) null);
        }
        // The callback may arrive after the fragment is detached, so each path first checks
        // isAdded and isCancelled reports detachment.
        ServiceRegistry.getCacheStore().getLatestPosts(pageIndex,20,new ValueCallback2<PostList>() {
            @Override
            public void onSuccess2(PostList result) {
                if (!CommunityAttentionFragment.this.isAdded()) {
                    // 如果fragment未添加到activity就返回
                    return;
                }
                // A full page implies more may follow: 20 items sets hasMore, while 13 items, an
                // empty list or a null result clears it and ends paging.
                hasMore = result != null && result.items != null && result.items.size() == 20;
                // Page 1 replaces the list while later pages append; a first load creates the
                // list, which is already empty.
                if(posts == null){
                    posts = new ArrayList<Post>();
                }else if(pageIndex == 1){
                    posts.clear();
                }
                if (result != null && result.items != null) {
                    posts.addAll(result.items);
                }
                // Advanced even when the page came back empty, so the next load asks for the
                // following page.
                pageIndex++;
                adapter.notifyDataSetChanged();
                listView.resetLoading();
                pullRefreshView.onRefreshComplete();
                // The empty-state panel reflects the whole list, not just this page.
                if (posts.size() == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                } else {
                    noDataLayout.setVisibility(View.GONE);
                }
                refreshParentState();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (!CommunityAttentionFragment.this.isAdded()) {
                    // 如果fragment未添加到activity就返回
                    return;
                }
                Toast.makeText(MyApplication.getContext(),msg,Toast.LENGTH_SHORT).show();
                listView.resetLoading();
                pullRefreshView.onRefreshComplete();
            }

            @Override
            public boolean isCancelled() {
                return !CommunityAttentionFragment.this.isAdded();
            }

        });
    }

    /**
     * Adapter over the fragment's posts list; positions it receives exclude the list's header
     * view.
     */
    private class PostListAdapter extends BaseAdapter {

        @Override
        public Object getItem(int i) {
            return getPost(i);
        }

        @Override
        public int getCount() {
            return posts == null ? 0 : posts.size();
        }

        public Post getPost(int postion) {
            // Bounds-checked lookup that returns null for a null list or an out-of-range position
            // instead of throwing.
            return posts == null || postion < 0 || postion >= posts.size() ? null : posts.get(postion);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View view;
            final ViewHolder holder;
            // Standard holder reuse: views are looked up once per inflated row and kept in the
            // tag; picWidth also stays in the holder so sizing runs once per row view.
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(activity).inflate(R.layout.item_community_post_hot, null);
                holder.icon = (ImageView) view.findViewById(R.id.icon);
                holder.name = (TextView) view.findViewById(R.id.name);
                holder.time = (TextView) view.findViewById(R.id.time);
                holder.title = (TextView) view.findViewById(R.id.title);
                holder.desc = (TextView) view.findViewById(R.id.desc);
                holder.type = (TextView) view.findViewById(R.id.type);
                holder.like = (TextView) view.findViewById(R.id.like);
                holder.look = (TextView) view.findViewById(R.id.look);
                holder.authIcon = (ImageView) view.findViewById(R.id.auth_type_image);
                holder.picLayout = (LinearLayout) view.findViewById(R.id.pic_layout);
                holder.pic1 = (ImageView) view.findViewById(R.id.pic1);
                holder.pic2 = (ImageView) view.findViewById(R.id.pic2);
                holder.pic3 = (ImageView) view.findViewById(R.id.pic3);
                holder.titleLayout = view.findViewById(R.id.title_layout);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            final Post post = getPost(i);
            if (post != null) {

                //是否已读
                if (PostReadManager.getInstance().isRead(post)) {
                    holder.title.setTextColor(getResources().getColor(R.color.post_title_color_read));
                    holder.desc.setTextColor(getResources().getColor(R.color.post_brief_color_read));
                } else {
                    holder.title.setTextColor(getResources().getColor(R.color.post_title_color));
                    holder.desc.setTextColor(getResources().getColor(R.color.post_brief_color));
                }
                holder.titleLayout.setVisibility(View.VISIBLE);
                // The hot marker is passed only when the post is not also marked best, so a best
                // post never shows both tags.
                ForumPostListFragment.applyTitleTags(activity, holder.title, post.title, false, post.best == 1, post.recommend == 1,
                        post.image == 1, (post.hotest == 1 && post.best != 1),
                        post.referenceResourceFlag==1);
                TopicSpanHelper.appendTopics(activity,holder.title, post.topics);
                if (post.user != null) {
                    UserIconHelper.applyUserStyleWithExtra(activity,holder.name, holder.title,post.user, post.user==null?false:!TextUtils.isEmpty(post.user.permItemCodeStr), false, true, true, null);
                    ImageLoader.displayAvatar(activity, post.user.getAvatarUrl(), holder.icon);
                    holder.icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StatisticsUtil.onEvent(activity,"m_user_icon_click",(Map) null);
                            Intent intent = new Intent(activity, UserHomePageActivity.class);
                            intent.putExtra("userId", post.user.getUserId());
                            startActivity(intent);
                        }
                    });
                    if(!StringUtil.isEmpty(post.user.authTypeImgUrl)){
                        holder.authIcon.setVisibility(View.VISIBLE);
                        ImageLoader.displayImage(activity, post.user.authTypeImgUrl, holder.authIcon);
                    }else{
                        holder.authIcon.setVisibility(View.GONE);
                    }
                }

                holder.time.setText(DateFormatUtils.formatRelativeDate(post.createTime));
                holder.desc.setText(post.blankContent);
                // Plain text is set first; the emoticon-rendered version replaces it only when
                // conversion returns non-empty text.
                SpannableString s = EmoticonManager.getInstance().toSpannableAll(activity, post.blankContent,post.user==null?false:!TextUtils.isEmpty(post.user.permItemCodeStr));
                if (s != null && s.length() > 0) {
                    holder.desc.setText(s);
                }
                holder.like.setText(GameUtils.formatCount(post.replyCounts,"%1$s"));
                holder.look.setText(GameUtils.formatCount(post.pvCounts,"%1$s"));

                if (post.imageList != null && post.imageList.size() > 0) {
                    holder.picLayout.setVisibility(View.VISIBLE);
                    // The thumbnail size is computed by measuring the row at full screen width,
                    // then splitting the picture row into three squares with two gaps; for
                    // example, a 1000px row and an 8dp gap of 24px give (1000 - 48) / 3 = 317px
                    // per side.
                    if (holder.picWidth <= 0) {
                        view.measure(View.MeasureSpec.makeMeasureSpec(DisplayUtil.getScreenWidth(getActivity()), View.MeasureSpec.EXACTLY),
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY));
                        int w = holder.picLayout.getMeasuredWidth();
                        int gap = DisplayUtil.dip2px(getActivity(), 8);
                        holder.picWidth = (w - gap * 2) / 3;
                        LinearLayout.LayoutParams firstLp = new LinearLayout.LayoutParams(holder.picWidth, holder.picWidth);
                        holder.pic1.setLayoutParams(firstLp);
                        LinearLayout.LayoutParams otherlp = new LinearLayout.LayoutParams(holder.picWidth, holder.picWidth);
                        otherlp.setMargins(gap, 0, 0, 0);
                        holder.pic2.setLayoutParams(otherlp);
                        holder.pic3.setLayoutParams(otherlp);
                    }
                    // Slots 2 and 3 are hidden first on every bind so a recycled row never keeps
                    // pictures from an earlier post; each slot is shown only if its image has a
                    // small or full URL.
                    holder.pic1.setVisibility(View.VISIBLE);
                    holder.pic2.setVisibility(View.GONE);
                    holder.pic3.setVisibility(View.GONE);
                    // The small thumbnail URL is preferred, falling back to the full image URL;
                    // with neither, the first slot is hidden.
                    if (!StringUtil.isEmpty(post.imageList.get(0).smallImageUrl)) {
                        ImageLoader.displayImageFlagged(activity, post.imageList.get(0).smallImageUrl,
                                holder.pic1,true);
                    } else if (!StringUtil.isEmpty(post.imageList.get(0).imageUrl)) {
                        ImageLoader.displayImageFlagged(activity, post.imageList.get(0).imageUrl,
                                holder.pic1,true);
                    } else {
                        holder.pic1.setVisibility(View.GONE);
                    }
                    if (post.imageList.size() > 1) {
                        if (!StringUtil.isEmpty(post.imageList.get(1).smallImageUrl)) {
                            holder.pic2.setVisibility(View.VISIBLE);
                            ImageLoader.displayImageFlagged(activity, post.imageList.get(1).smallImageUrl,
                                    holder.pic2,true);
                        } else if (!StringUtil.isEmpty(post.imageList.get(1).imageUrl)) {
                            holder.pic2.setVisibility(View.VISIBLE);
                            ImageLoader.displayImageFlagged(activity, post.imageList.get(1).imageUrl,
                                    holder.pic2,true);
                        }
                    }
                    if (post.imageList.size() > 2) {
                        if (!StringUtil.isEmpty(post.imageList.get(2).smallImageUrl)) {
                            holder.pic3.setVisibility(View.VISIBLE);
                            ImageLoader.displayImageFlagged(activity, post.imageList.get(2).smallImageUrl,
                                    holder.pic3,true);
                        } else if (!StringUtil.isEmpty(post.imageList.get(2).imageUrl)) {
                            holder.pic3.setVisibility(View.VISIBLE);
                            ImageLoader.displayImageFlagged(activity, post.imageList.get(2).imageUrl,
                                    holder.pic3,true);
                        }
                    }
                }else{
                    holder.picLayout.setVisibility(View.GONE);
                }
                // Forum type 1 gets one badge style and opens the forum screen with the whole
                // forum object; any other type opens the group screen with only its id.
                if(post.tieba !=null){
                    if(post.tieba.typeId == 1){
                        holder.type.setBackgroundResource(R.drawable.message_main_page_bt);
                    }else{
                        holder.type.setBackgroundResource(R.drawable.message_reply_bt);
                    }

                    holder.type.setText(post.tieba.name);
                    holder.type.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = null;
                            if(post.tieba.typeId == 1){
                                intent = new Intent(activity, ForumActivity.class);
                                intent.putExtra("forum",post.tieba);
                            }else{
                                intent = new Intent(activity, VFansActivity.class);
                                intent.putExtra("groupId",post.tieba.id);
                            }
                            startActivity(intent);
                        }
                    });
                }else{
                    holder.type.setText("xx贴吧");
                }
            }
            // Attached to every row, even one without a post; openPost ignores null.
            view.findViewById(R.id.post_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Switching the colours straight away gives instant read feedback; openPost's
                    // markRead makes later binds show the same colours.
                    if(post != null){
                        TextView tv = (TextView) v.findViewById(R.id.title);
                        if(tv != null){
                            tv.setTextColor(getResources().getColor(R.color.post_title_color_read));
                        }
                        TextView desTv = (TextView) v.findViewById(R.id.desc);
                        if(tv != null){
                            desTv.setTextColor(getResources().getColor(R.color.post_brief_color_read));
                        }

                    }

                    openPost(post);
                }
            });
            return view;
        }

        class ViewHolder {
            ImageView icon;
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
            View titleLayout;
            int picWidth = 0;
        }
    }

    /**
     * 刷新红点状态
     */
    private void refreshParentState(){
        if(activity != null && activity instanceof MainActivity){
            ((MainActivity)activity).refreshRedDotState();
        }
        if(parent != null){
            parent.hideAttentionRedDot();
        }
    }

    /**
     * Marks the post read before navigating; type 1 forums open the topic detail screen and others
     * the group topic screen, both given the post id as a string plus the forum id. A post without
     * a forum is marked read but opens nothing.
     */
    private void openPost(Post post) {
        if(post != null){
            StatisticsUtil.onEvent(activity,"m_attention_view_post",(Map) null);
            StatisticsUtil.onEvent(activity,"m_all_view_post",(Map) null);
            PostReadManager.getInstance().markRead(post);
            if(post.tieba != null){
                Intent intent;
                if(post.tieba.typeId == 1){
                    intent = new Intent(activity, TopicDetailActivity.class);
                }else{
                    intent = new Intent(activity, VFansTopicDetailActivity.class);
                }
                intent.putExtra("postId", String.valueOf(post.id));
                intent.putExtra("forumId",post.tieba.id);
                startActivity(intent);
            }
        }

    }

}
