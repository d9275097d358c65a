/*
 * Shows a paged, pull-to-refresh list of posts for the group id read from the host activity's
 * intent, plus a header listing a second set of posts fetched separately. onRefresh resets to page
 * 1 and calls requestPosts. requestPosts fetches the header posts through loadTopPosts only while
 * none are held, then fetches a page of 20 posts through loadPosts. onLoadMore advances pageIndex
 * before making the same call. Page 1 replaces the list and later pages append, while a failed
 * later page rolls pageIndex back. Both adapter rows and header items open the detail screen
 * through openPostDetail.
 */
package com.duowan.groundhog.mctools.activity.community;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.duowan.groundhog.mctools.activity.emoticon.EmoticonManager;
import com.duowan.groundhog.mctools.activity.user.UserIconHelper;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshListView;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshListView.MyListView;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshListView.OnLoadMoreListener;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.ImageUrl;
import com.selbezo.model.entity.TextUtil;
import com.selbezo.model.entity.community.Post;
import com.selbezo.model.entity.community.PostList;
import com.selbezo.model.entity.loginentity.UserInfo;
import com.selbezo.util.DateFormatUtils;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;
import com.selbezo.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class NewestPostFragment extends BaseLoadingFragment implements OnRefreshListener2, OnLoadMoreListener {

    /**
     * Outer pull-to-refresh wrapper. refreshableListView below is the inner list that holds the
     * header, the adapter and the load-more listener.
     */
    PullToRefreshListView listView;
    private MyListView refreshableListView;
    /**
     * Posts shown in the header. They are replaced only by a non-empty response in loadTopPosts,
     * so an empty or failed reply keeps the previous set.
     */
    private List<Post> topPosts = new ArrayList<Post>();
    /**
     * Holds one inflated row per header post plus dividers. It starts GONE and is made visible
     * only by showTopPosts.
     */
    private ViewGroup topContainer;
    /**
     * Backing list for the adapter. It is changed only in the success callback of loadPosts, which
     * then notifies the adapter.
     */
    private List<Post> posts = new ArrayList<Post>();
    /**
     * Set to -1 when the intent lacks the extra, and passed unchanged to both cache-store
     * requests.
     */
    long groupId;
    /**
     * 1-based page of the current request. It stays 0 until the first onRefresh sets it to 1.
     */
    int pageIndex;
    /**
     * Set true by onRefresh and checked by onLoadMore before it advances the page.
     */
    boolean hasMore;
    /**
     * Renders one row per entry in posts using the view-holder pattern. getItemId returns 0 for
     * every row.
     */
    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return posts.size();
        }

        @Override
        public Object getItem(int i) {
            return posts.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int postion, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            // A null view means there is no recycled row, so the row is inflated and its child
            // lookups are cached in a ViewHolder on the tag. Otherwise the cached holder is
            // reused.
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.vfans_post_item, null);
                viewHolder = new ViewHolder();
                viewHolder.avatarImage = (ImageView) view.findViewById(R.id.head);
                viewHolder.authTypeImage = (ImageView) view.findViewById(R.id.auth_type_image);
                viewHolder.nameText = (TextView) view.findViewById(R.id.name);
                viewHolder.timeText = (TextView) view.findViewById(R.id.time);
                viewHolder.signatureText = (TextView) view.findViewById(R.id.signature);
                viewHolder.titleText = (TextView) view.findViewById(R.id.txt_title);
                viewHolder.contentText = (TextView) view.findViewById(R.id.txt_content);
                viewHolder.picsContainer = view.findViewById(R.id.pics);
                viewHolder.singleImage = (ImageView) view.findViewById(R.id.vfans_post_item_img_single);
                viewHolder.picLayout = view.findViewById(R.id.pic_layout);
                viewHolder.pic1 = (ImageView) view.findViewById(R.id.pic1);
                viewHolder.pic2 = (ImageView) view.findViewById(R.id.pic2);
                viewHolder.pic3 = (ImageView) view.findViewById(R.id.pic3);
                viewHolder.lookText = (TextView) view.findViewById(R.id.look);
                viewHolder.replayText = (TextView) view.findViewById(R.id.replay);
                viewHolder.jingIcon = (ImageView) view.findViewById(R.id.img_jing);
                viewHolder.tuIcon = (ImageView) view.findViewById(R.id.img_tu);
                viewHolder.reIcon = (ImageView) view.findViewById(R.id.img_re);
                viewHolder.yuanIcon = (ImageView) view.findViewById(R.id.img_yuan);
                view.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            final Post post = posts.get(postion);
            if (post != null) {
                // The best icon wins over the hot icon: a post with best == 1 and hotest == 1
                // shows only jingIcon.
                viewHolder.jingIcon.setVisibility(post.best == 1 ? View.VISIBLE : View.GONE);
                viewHolder.reIcon.setVisibility((post.hotest == 1 && post.best != 1) ? View.VISIBLE : View.GONE);

                // Title and content are reset to empty text when missing, because a recycled row
                // would otherwise keep the previous post's text.
                if (!TextUtil.isEmpty(post.title)) {
                    viewHolder.titleText.setText(post.title);
                } else {
                    viewHolder.titleText.setText("");
                }
                if (!TextUtil.isEmpty(post.content)) {
                    viewHolder.contentText.setText(post.content);
                    // Plain text is set first, and the emoticon span replaces it only when
                    // non-empty, so a null or empty result leaves the raw content showing. The
                    // flag is true when the author has a non-empty permItemCodeStr.
                    SpannableString ss = EmoticonManager.getInstance().toSpannableAll(getActivity(), post.content, post.user != null && !TextUtils.isEmpty(post.user.permItemCodeStr));
                    if (ss != null && ss.length() > 0) {
                        viewHolder.contentText.setText(ss);
                    }
                } else {
                    viewHolder.contentText.setText("");
                }
                viewHolder.timeText.setText(DateFormatUtils.formatRelativeDate(post.createTime));
                UserInfo user = post.user;
                if (user != null) {
                    if (!TextUtil.isEmpty(user.getNickName())) {
                        // The user's hash code is stored on the name view. A recycled row already
                        // styled for an equal-hash user skips restyling, while a different hash
                        // restyles the row and stores the new tag.
                        Integer nextTag = user.hashCode();
                        if (!nextTag.equals(viewHolder.nameText.getTag())) {
                            viewHolder.nameText.setTag(nextTag);
                            UserIconHelper.applyUserStyleWithExtra(getActivity(), viewHolder.nameText, viewHolder.titleText, user, user != null && !TextUtils.isEmpty(user.permItemCodeStr), false, true, true, null);
                        }
                    }

                    if (!TextUtil.isEmpty(user.getSignature())) {
                        viewHolder.signatureText.setText(user.getSignature());
                    }
                    if (!TextUtil.isEmpty(user.getAvatarUrl())) {
                        ImageLoader.displayAvatar(getActivity(), user.getAvatarUrl(), viewHolder.avatarImage);
                    }
                    //加载头像标青图片
                    if (user.userAuthStatus > 0 && !StringUtil.isEmpty(user.authTypeImgUrl)) {
                        ImageLoader.displayImageFlagged(getActivity(), user.authTypeImgUrl, viewHolder.authTypeImage, true);
                        viewHolder.authTypeImage.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.authTypeImage.setVisibility(View.GONE);
                    }

                }

                // Layout depends on the image count. One image uses singleImage. Two fill pic1 and
                // pic2, with pic3 set INVISIBLE so it keeps its space. Three or more fill all
                // three slots and ignore the rest. A single image with no usable URL hides the
                // whole picture area.
                if (post.imageList != null && post.imageList.size() > 0) {
                    viewHolder.picsContainer.setVisibility(View.VISIBLE);
                    if (post.imageList.size() == 1) {
                        viewHolder.singleImage.setVisibility(View.VISIBLE);
                        viewHolder.picLayout.setVisibility(View.GONE);
                        String url = pickImageUrl(post.imageList, 0);
                        if (!TextUtil.isEmpty(url)) {
                            ImageLoader.displayImageFlagged(getActivity(), url, viewHolder.singleImage, true);
                        } else {
                            viewHolder.picsContainer.setVisibility(View.GONE);
                        }
                    } else {
                        viewHolder.picLayout.setVisibility(View.VISIBLE);
                        viewHolder.singleImage.setVisibility(View.GONE);
                        String url = pickImageUrl(post.imageList, 0);
                        if (!TextUtil.isEmpty(url)) {
                            ImageLoader.displayImageFlagged(getActivity(), url, viewHolder.pic1, true);
                        }
                        url = pickImageUrl(post.imageList, 1);
                        if (!TextUtil.isEmpty(url)) {
                            ImageLoader.displayImageFlagged(getActivity(), url, viewHolder.pic2, true);
                        }
                        if (post.imageList.size() > 2) {
                            viewHolder.pic3.setVisibility(View.VISIBLE);
                            url = pickImageUrl(post.imageList, 2);
                            if (!TextUtil.isEmpty(url)) {
                                ImageLoader.displayImageFlagged(getActivity(), url, viewHolder.pic3, true);
                            }
                        } else {
                            viewHolder.pic3.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    viewHolder.picsContainer.setVisibility(View.GONE);
                }


                viewHolder.lookText.setText(String.valueOf(post.pvCounts));
                viewHolder.replayText.setText(String.valueOf(post.replyCounts));
                // A new listener is set on each bind to capture this row's post, replacing the one
                // left by the view's previous use.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openPostDetail(post);
                    }
                });

            }

            return view;
        }

        // Per-row cache of child views, stored as the row's tag so findViewById runs once per
        // inflated row.
        class ViewHolder {
            ImageView avatarImage;
            ImageView authTypeImage;
            TextView nameText;
            TextView timeText;
            TextView signatureText;
            TextView titleText;
            TextView contentText;
            View picsContainer;
            ImageView singleImage;
            View picLayout;
            ImageView pic1;
            ImageView pic2;
            ImageView pic3;
            TextView replayText;
            TextView lookText;
            ImageView jingIcon;
            ImageView tuIcon;
            ImageView reIcon;
            ImageView yuanIcon;

        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vfans_newest_fragment, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        groupId = getActivity().getIntent().getLongExtra("groupId", -1);
        topContainer = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.vfans_topest_post_header, null);

        // The header layout is wrapped in a plain LinearLayout, which is added once as the list
        // header. Toggling topContainer's visibility then collapses or shows the header without
        // removing it from the list.
        LinearLayout topContainerContainer = new LinearLayout(getActivity());
        topContainerContainer.addView(topContainer, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        topContainer.setVisibility(View.GONE);
        listView = (PullToRefreshListView) getView().findViewById(R.id.post_list);
        refreshableListView = listView.getrefreshableView();
        // addHeaderView is called before setAdapter, an order that older ListView versions
        // require.
        refreshableListView.addHeaderView(topContainerContainer);
        refreshableListView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        refreshableListView.setOnLoadMoreListener(this);
        // Called after the refresh listener is registered above, so a listener callback raised by
        // this call reaches onRefresh.
        listView.setRefreshing();


    }


    /**
     * When offline, shows a toast and returns false. Otherwise requests header posts only if none
     * are held, then requests page pageIndex, and returns true. Callers set pageIndex before
     * calling, and onLoadMore can also trigger the header fetch.
     */
    public boolean requestPosts() {
        if (NetToolUtil.isNetworkAvailable(getActivity())) {
            if(topPosts == null || topPosts.size() == 0) {
                loadTopPosts();
            }
            loadPosts();
            return true;
        } else {
            ToastUtil.showToast(getActivity().getApplicationContext(), R.string.connect_net);

            return false;
        }
    }

    private void loadPosts() {

        // Requests page pageIndex with 20 posts per page for groupId. The other literal arguments
        // are passed as they stand.
        ServiceRegistry.getCacheStore().getPostListSorted(2, pageIndex, 20, groupId, -1, new ValueCallback2<PostList>() {
            @Override
            public boolean isCancelled() {
                // Reports the callback as cancelled once the fragment is detached. Each handler
                // below rechecks isAdded before touching views.
                return !isAdded();
            }

            @Override
            public void onSuccess2(PostList postList) {
                if (!isAdded()) return;

                // Page 1 replaces the list and any later page appends. A null or empty reply for
                // page 1 therefore leaves the list empty.
                if (pageIndex == 1) {
                    posts.clear();
                }
                if (postList != null && postList.items != null && postList.items.size() > 0) {
                    posts.addAll(postList.items);
                }
                // Both indicators are reset, since either a pull-to-refresh or a load-more can
                // have started this request.
                listView.onRefreshComplete();
                refreshableListView.resetLoading();

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int i, String s) {
                if (!isAdded()) return;
                // Rolls back the page advanced by onLoadMore: a failed page 3 sets pageIndex to 2.
                // Page 1 is not decremented, and the posts already shown are kept.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                listView.onRefreshComplete();
                refreshableListView.resetLoading();
            }
        });
    }

    private void loadTopPosts() {
        // Fetches the header posts for groupId. It runs only from requestPosts while topPosts is
        // empty.
        ServiceRegistry.getCacheStore().getPostListByForum(2, groupId, -1, new ValueCallback2<PostList>() {
            @Override
            public boolean isCancelled() {
                return !isAdded();
            }

            @Override
            public void onSuccess2(PostList postList) {
                if (getActivity() == null || !isAdded()) return;
                if (postList != null && postList.items != null && postList.items.size() > 0) {
                    topPosts.clear();
                    topPosts.addAll(postList.items);
                    showTopPosts();
                }

            }

            @Override
            public void onFailure(int i, String s) {
                if (getActivity() == null || !isAdded()) return;
                // Shows the failure message from the callback as it is.
                ToastUtil.showToast(getActivity(), s);
            }
        });
    }

    /**
     * Rebuilds the header from topPosts. It clears the old children, then adds one row per
     * non-null post and a 1dp divider after each row but the last, so three posts give three rows
     * and two dividers. With no posts the header is hidden.
     */
    private void showTopPosts() {
        if (getActivity() != null && isAdded() && topPosts != null && topPosts.size() > 0) {
            topContainer.setVisibility(View.VISIBLE);
            topContainer.removeAllViews();
            for (int i = 0; i < topPosts.size(); i++) {
                final Post post = topPosts.get(i);
                if (post != null) {
                    View view = getActivity().getLayoutInflater().inflate(R.layout.topest_post_item, null);
                    topContainer.addView(view);
                    // The post is stored as the row's tag and read back on click, so the listener
                    // works from the clicked view.
                    view.setTag(post);
                    TextView textView = (TextView) view.findViewById(R.id.txt_title);
                    if (!TextUtil.isEmpty(post.title)) {
                        textView.setText(post.title);
                    }
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (view.getTag() instanceof Post) {
                                Post post = (Post) view.getTag();
                                openPostDetail(post);
                            }

                        }
                    });
                    if (i != topPosts.size() - 1) {
                        View div = new View(getActivity());
                        div.setBackgroundResource(R.color.post_list_div_color);
                        topContainer.addView(div, LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(getActivity(), 1.0f));
                    }
                }

            }
        } else {
            topContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the detail screen only for posts with a non-null tieba, and ignores others without any
     * message. The post id is sent as a string along with the forum id from post.tieba, and then a
     * click event is logged.
     */
    private void openPostDetail(final Post post) {
        if (post != null && post.tieba != null) {
            Intent intent = new Intent(getActivity(), VFansTopicDetailActivity.class);
            intent.putExtra("postId", String.valueOf(post.id));
            intent.putExtra("forumId",post.tieba.id);
            startActivity(intent);
            StatisticsUtil.onEvent(getActivity(), "vfan_tie_click", null);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns the first non-empty value of smallImageUrl, imageUrl and bigImageUrl at index, or
     * null for a null list. For example, an empty small URL with imageUrl set returns imageUrl.
     * index must be below the list size, or get throws.
     */
    private String pickImageUrl(List<ImageUrl> imageList, int index) {
        String url = null;
        if (imageList != null) {
            url = imageList.get(index).smallImageUrl;
            if (TextUtil.isEmpty(url)) {
                url = imageList.get(index).imageUrl;
            }
            if (TextUtil.isEmpty(url)) {
                url = imageList.get(index).bigImageUrl;
            }
        }


        return url;
    }


    /**
     * Returns the outer pull-to-refresh view. It is null before onActivityCreated runs.
     */
    public PullToRefreshListView getListView() {
        return listView;

    }

    /**
     * When offline, or when hasMore is false, this only resets the load-more indicator and shows a
     * toast, leaving pageIndex unchanged.
     */
    @Override
    public void onLoadMore() {
        if (NetToolUtil.isNetworkAvailable(getActivity())) {
            if (hasMore) {
                // The page is advanced before the request, and it is rolled back if that
                // request fails, so the next load-more asks for the failed page again.
                pageIndex++;
                requestPosts();
            } else {
                refreshableListView.resetLoading();
                ToastUtil.showToast(getActivity(), "没有更多帖子了");
            }
        } else {
            refreshableListView.resetLoading();
            ToastUtil.showToast(getActivity().getApplicationContext(), R.string.connect_net);
        }
    }

    /**
     * Resets paging to page 1 and asks the host to refetch its group info before reloading. The
     * cast requires the host to be a VFansActivity and throws otherwise. When offline, it only
     * stops the refresh indicator and shows a toast.
     */
    @Override
    public void onRefresh() {
        if (NetToolUtil.isNetworkAvailable(getActivity())) {

            pageIndex = 1;
            hasMore = true;
            ((VFansActivity)getActivity()).fetchVfansInfo();
            requestPosts();
        } else {
            listView.onRefreshComplete();
            ToastUtil.showToast(getActivity().getApplicationContext(), R.string.connect_net);
        }
    }
}
