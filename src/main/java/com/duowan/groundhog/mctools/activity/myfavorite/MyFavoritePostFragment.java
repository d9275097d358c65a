/*
 * Shows a paged list of the posts a user has favorited, and lets the owner remove favorites in a
 * delete mode. loadPosts asks the cache store for the current page. Its callback advances page,
 * replaces the list when the first page arrives, and appends later pages. The flag requestPending
 * stops onResume from reloading until a load has succeeded. When the list belongs to the signed-in
 * user, the delete button turns on deleteMode, so PostAdapter shows an icon on each row that
 * toggles its index in selectedPositions. The go button hands those indices to deleteSelected,
 * which removes each post from the list as its request succeeds.
 */
package com.duowan.groundhog.mctools.activity.myfavorite;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.duowan.groundhog.mctools.activity.community.ForumActivity;
import com.duowan.groundhog.mctools.activity.community.TopicDetailActivity;
import com.duowan.groundhog.mctools.activity.emoticon.EmoticonManager;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.widget.LoadMoreListview;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.community.Post;
import com.selbezo.model.entity.community.PostList;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.util.DateFormatUtils;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 收藏的帖子列表Fragment
 *
 */
public class MyFavoritePostFragment extends BaseLoadingFragment implements
        OnClickListener, LoadMoreListview.OnLoadMoreListener {


    /**
     * List whose footer asks for the next page through onLoadMore and is stopped with
     * finishLoading after each attempt.
     */
    private LoadMoreListview listView;
    /**
     * Panel shown instead of the list when the network is down or the first page comes back empty;
     * descText carries its message.
     */
    private LinearLayout connectLayout;


    private PostAdapter adapter;
    /**
     * Backing data for PostAdapter: the first page replaces it, later pages are appended, and
     * successful deletes remove from it.
     */
    private List<Post> posts = new ArrayList<Post>();

    private MyFavoriteActivity activity;
    /**
     * True when the last page returned at least 20 items; onLoadMore only requests another page
     * while this holds.
     */
    private boolean hasMore;


    private TextView descText;
    private View actionLayout;
    private Button deleteButton;
    private Button actionButton;
    private Button actionGoButton;


    /**
     * While true, every row shows its delete icon; onClick switches it and then refreshes the
     * adapter so rows redraw.
     */
    private boolean deleteMode;
    /**
     * Row indices (not post ids) ticked for deletion; cleared on cancel and right after
     * deleteSelected sends its requests.
     */
    private ArrayList<Integer> selectedPositions = new ArrayList<Integer>();

    /**
     * Next page to request, starting at 1; it only advances after a successful response, so a
     * failed load retries the same page.
     */
    private int page = 1;

    /**
     * 查看哪个用户的收藏
     */
    private long userId;
    /**
     * 是否是自己的收藏
     */
    private boolean isSelf;


    /**
     * Set once the first load has been started in onActivityCreated and cleared on the first
     * success, so the onResume that follows creation does not issue a second request.
     */
    private boolean requestPending;

    /**
     * With this constructor userId stays 0 and isSelf false unless onActivityCreated restores them
     * from saved state.
     */
    public MyFavoritePostFragment() {
    }

    public MyFavoritePostFragment(long user) {
        this.userId = user;
        // The list counts as the viewer's own only when userId equals the signed-in user's id;
        // this decides whether delete controls appear.
        isSelf = userId == MyApplication.getInstance().getSsoUserId();
    }

    /**
     * Stores userId and isSelf under the keys "userId" and "me", which onActivityCreated reads
     * back when the fragment is recreated.
     */
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putLong("userId", userId);
            outState.putBoolean("me", isSelf);
        }
        super.onSaveInstanceState(outState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_fav_post, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            userId = savedInstanceState.getLong("userId");
            isSelf = savedInstanceState.getBoolean("me");
        }
        // Resets paging and data, because this method runs again when the view is recreated and
        // the first response must start a fresh list.
        page = 1;
        posts.clear();
        activity = (MyFavoriteActivity) getActivity();
        listView = (LoadMoreListview) getView().findViewById(R.id.map_list);
        connectLayout = (LinearLayout) getView().findViewById(R.id.connect);
        adapter = new PostAdapter();
        listView.setAdapter(adapter);
        listView.setOnLoadMoreListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                          int i, long l) {
                // Clicks at positions outside posts are ignored so that posts.get cannot throw.
                if (i >= 0 && i < posts.size()) {
                    final Post post = posts.get(i);
                    if (post != null) {
                        StatisticsUtil.onEvent(getActivity(), "m_all_view_post", null);
                        Intent intent = new Intent(activity,
                                TopicDetailActivity.class);
                        // The post id goes out as a String, and forumId is added only when the
                        // post has a tieba.
                        intent.putExtra("postId", String.valueOf(post.id));
                        if (post.tieba != null) {
                            intent.putExtra("forumId", post.tieba.id);
                        }
                        startActivity(intent);
                    }
                }
            }
        });
        descText = (TextView) getView().findViewById(R.id.connnet_desc);
        actionLayout = getView().findViewById(R.id.action_layout);
        deleteButton = (Button) getView().findViewById(R.id.del_bt);
        // Delete controls start hidden and are shown only for the viewer's own favorites.
        deleteButton.setVisibility(View.GONE);
        actionLayout.setVisibility(View.GONE);
        if (isSelf) {
            deleteButton.setVisibility(View.VISIBLE);
            //只有本人才可以删除
            deleteButton.setOnClickListener(this);
            actionLayout.setVisibility(View.VISIBLE);
        }
        actionButton = (Button) getView().findViewById(R.id.action);
        actionGoButton = (Button) getView().findViewById(R.id.action_go);
        deleteButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        actionGoButton.setOnClickListener(this);
        // Retry button in the offline panel: it loads again if the network is back, otherwise it
        // shows the network error state.
        getView().findViewById(R.id.btn_conect).setOnClickListener(
                new OnClickListener() {
                    public void onClick(View v) {
                        if (!NetToolUtil.isNetworkAvailable(activity)) {
                            showNetError();
                        } else {
                            showLoading();
                            loadPosts();
                        }
                    }
                });


        // Loads the first page when online; otherwise it hides the list and actions and shows the
        // offline panel with its retry button.
        if (NetToolUtil.isNetworkAvailable(activity)) {
            showLoading();
            loadPosts();
        } else {
            actionLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            connectLayout.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
            if (descText != null) {
                descText.setText(activity.getResources().getString(
                        R.string.no_wifi_map));
            }
        }
        requestPending = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On later resumes, after a load has succeeded, it reloads from page 1. The success
        // handler then clears the old list and replaces it.
        if (!requestPending && NetToolUtil.isNetworkAvailable(activity)) {
            page = 1;
            loadPosts();
        }
    }

    /**
     * Requests page number page of userId's favorites. Without a network it only stops the footer
     * spinner and shows a toast, so page stays unchanged.
     */
    private void loadPosts() {

        if (NetToolUtil.isNetworkAvailable(activity)) {

            ServiceRegistry.getCacheStore().getMyFavoritePostList(userId, page,
                    new ValueCallback2<PostList>() {
                        @Override
                        public boolean isCancelled() {
                            // Reports the request as cancelled once the fragment is no longer
                            // attached, so results for a departed screen can be dropped.
                            return !isAdded();
                        }

                        @Override
                        public void onSuccess2(PostList response) {
                            if (!isAdded()) {
                                return;
                            }
                            requestPending = false;
                            hideLoading();
                            listView.finishLoading();
                            // A full page means more may follow. For example, 20 items set hasMore
                            // to true, while 7 items or a null list set it to false.
                            if (response.items != null && response.items.size() >= 20) {
                                hasMore = true;
                            } else {
                                hasMore = false;
                            }
                            // Incremented before the checks below, so page == 2 means this
                            // response was for page 1. For example, a first load or a resume
                            // reload starts at 1, finishes at 2, and clears the previous posts.
                            page++;
                            if (page == 2) {
                                posts.clear();
                                // An empty first page shows the owner-specific or visitor-specific
                                // empty message, hides the retry button, and returns without
                                // touching the adapter.
                                if (response.items == null || response.items.size() <= 0) {
                                    actionLayout.setVisibility(View.GONE);
                                    listView.setVisibility(View.GONE);
                                    connectLayout.setVisibility(View.VISIBLE);
                                    getView().findViewById(R.id.btn_conect).setVisibility(
                                            View.GONE);
                                    if (isSelf) {
                                          descText.setText(getResources().getString(R.string.my_fav_no_post));
                                    } else {
                                          descText.setText(getResources().getString(R.string.other_fav_no_post));
                                    }
                                    return;
                                }
                            }
                            // A non-empty first page brings the list back from the offline or
                            // empty panel and restores the action bar for the owner.
                            if (page == 2) {
                                listView.setVisibility(View.VISIBLE);
                                connectLayout.setVisibility(View.GONE);
                                if (isSelf) {
                                    actionLayout.setVisibility(View.VISIBLE);
                                }
                            }
                            if (response.items != null) {
                                posts.addAll(response.items);
                            }
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(int statusCode, String message) {
                            // Only the loading indicators are reset here, and any exception is
                            // printed instead of propagated; page and requestPending stay as they
                            // were.
                            try {
                                hideLoading();
                                listView.finishLoading();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            listView.finishLoading();
            ToastUtil.showToast(
                    activity,
                    getResources().getString(R.string.connect_net));
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLoadMore() {
        if (NetToolUtil.isNetworkAvailable(activity)) {
            // With no more pages it just stops the footer and tells the user there is no more
            // data, instead of sending a request.
            if (hasMore) {
                loadPosts();
            } else {
                listView.finishLoading();
                ToastUtil
                        .showToast(activity, getResources().getString(
                                R.string.contribute_no_more_data));
            }

        } else {
            listView.finishLoading();
            ToastUtil.showToast(
                    activity,
                    getResources().getString(R.string.connect_net));
        }
    }

    @Override
    public void onClick(View v) {
        // Button ids handled here: del_bt enters delete mode, action cancels it and drops the
        // selection, and action_go leaves delete mode and deletes what was ticked.
        switch (v.getId()) {
            case R.id.del_bt:
                deleteButton.setVisibility(View.GONE);
                deleteMode = true;
                break;
            case R.id.action:
                deleteMode = false;
                selectedPositions.clear();
                deleteButton.setVisibility(View.VISIBLE);
                break;
            case R.id.action_go:
                deleteMode = false;
                deleteButton.setVisibility(View.VISIBLE);
                deleteSelected();
                break;
            default:
                break;
        }
        // Redraws every row so the delete icons follow the new deleteMode.
        adapter.notifyDataSetChanged();
    }

    /**
     * Sends one getFavorites request per selected row, with no waiting between them. Each success
     * removes the matching post from posts.
     */
    private void deleteSelected() {

        Iterator<Integer> iterator = selectedPositions.iterator();
        while (iterator.hasNext()) {
            final Integer position = iterator.next();
            // Each stored index must still point into posts. The post is read now, when the
            // request is sent, so later list changes do not change which post is targeted.
            final Post target = posts.get(position);
            if (target == null) {
                continue;
            }
            ServiceRegistry.getCacheStore().getFavorites(target.id,
                    new ValueCallback2<ApiResponse>() {
                        @Override
                        public boolean isCancelled() {
                            return !isAdded();
                        }

                        @Override
                        public void onSuccess2(ApiResponse response) {
                            if (!isAdded()) {
                                return;
                            }
                            Post found = null;
                            // Looks the post up by id instead of by index, because earlier
                            // removals may have shifted positions before this response arrives.
                            for (Post p : posts) {
                                if (p.id == target.id) {
                                    found = p;
                                    break;
                                }
                            }
                            if (found != null) {
                                posts.remove(found);
                                adapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String message) {
                            if (!isAdded()) {
                                return;
                            }
                            // A failed request leaves the post in the list and shows the server's
                            // message.
                            ToastUtil.showToast(activity, message);
                        }
                    });
        }
        // The selection is cleared right after the requests are sent, before any response, so new
        // ticks start from empty.
        selectedPositions.clear();
    }

    /**
     * Adapter over the fragment's posts list. Its item id is simply the row position.
     */
    class PostAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getPost(position);
        }

        @Override
        public int getCount() {
            return posts == null ? 0 : posts.size();
        }

        public Post getPost(int position) {
            return posts == null ? null : posts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Caches each row's child views in the row's tag, so a recycled row skips the findViewById
         * lookups.
         */
        class PostViewHolder {
            TextView timeText;
            TextView titleText;
            TextView contentText;
            TextView forumText;
            TextView replyCountText;
            ImageView deleteIcon;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            PostViewHolder holder = null;
            // A fresh row is inflated only when the list has no recycled view to pass in;
            // otherwise the holder stored in its tag is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(
                        R.layout.item_community_my_favorite_post, null);
                holder = new PostViewHolder();
                holder.timeText = (TextView) convertView.findViewById(R.id.time);
                holder.titleText = (TextView) convertView.findViewById(R.id.title);
                holder.contentText = (TextView) convertView.findViewById(R.id.desc);
                holder.forumText = (TextView) convertView.findViewById(R.id.type);
                holder.replyCountText = (TextView) convertView.findViewById(R.id.like);
                holder.deleteIcon = (ImageView) convertView.findViewById(R.id.del);
                convertView.setTag(holder);
            } else {
                holder = (PostViewHolder) convertView.getTag();
            }

            // Visibility is set on every bind because a recycled row may have been drawn under the
            // other mode.
            if (deleteMode) {
                holder.deleteIcon.setVisibility(View.VISIBLE);
            } else {
                holder.deleteIcon.setVisibility(View.GONE);
            }

            try {
                final Post post = getPost(position);
                if (post != null) {
                    holder.timeText.setText(DateFormatUtils.formatRelativeDate(
                            post.createTime));
                    holder.titleText.setText(post.title);
                    // Plain content is set first. The emoticon-converted version below replaces it
                    // only when the conversion returns non-empty text.
                    holder.contentText.setText(post.blankContent);
                    // perm is true only when the poster has a non-empty permItemCodeStr, and it is
                    // passed on to the emoticon conversion.
                    boolean perm = false;
                    if (post.user != null) {
                        if (!TextUtils.isEmpty(post.user.permItemCodeStr)) {
                            perm = true;
                        }
                    }
                    SpannableString content = EmoticonManager.getInstance().toSpannable(activity, post.blankContent, perm);
                    if (null != content && content.length() > 0) {
                        holder.contentText.setText(content);
                    }

                    // With a tieba, the label shows its name and opens ForumActivity for that
                    // forum; without one, it gets a fixed label.
                    if (post.tieba != null) {
                        holder.forumText.setText(post.tieba.name);
                        holder.forumText.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                Intent intent = new Intent(activity,
                                        ForumActivity.class);
                                intent.putExtra("forum", post.tieba);
                                startActivity(intent);
                            }
                        });
                    } else {
                        holder.forumText.setText("xx贴吧");
                    }

                    holder.replyCountText.setText(String.valueOf(post.replyCounts));

                    // The position is boxed once so that contains and remove below work on values.
                    // For example, with selection [3, 5], tapping row 3 calls remove(Object) and
                    // leaves [5], rather than removing the item at index 3.
                    final Integer pos = Integer.valueOf(position);
                    if (selectedPositions.contains(pos)) {
                        holder.deleteIcon.setImageResource(R.drawable.close_select);
                    } else {
                        holder.deleteIcon.setImageResource(R.drawable.close_normal);
                    }
                    // Toggling only swaps this icon's image and edits selectedPositions; it does
                    // not refresh the whole list.
                    holder.deleteIcon.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (selectedPositions.contains(pos)) {
                                selectedPositions.remove(pos);
                                ((ImageView) v)
                                        .setImageResource(R.drawable.close_normal);
                            } else {
                                selectedPositions.add(pos);
                                ((ImageView) v)
                                        .setImageResource(R.drawable.close_select);
                            }
                        }
                    });
                }

            } catch (Exception e1) {
                // Any exception while binding is printed, and the partly filled row is still
                // returned.
                e1.printStackTrace();
            }
            return convertView;
        }
    }
}
