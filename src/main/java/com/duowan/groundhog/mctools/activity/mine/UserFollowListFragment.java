/*
 * Shows a paged list of users fetched from the account service for a given list type, and lets the
 * signed-in user follow or unfollow each one from its row. Loading starts in onActivityCreated and
 * runs again in onResume after the first display; each result goes through showResult, which on
 * page 1 replaces the shared items list and otherwise appends to it, and which advances pageIndex
 * and hasNextPage from the server's Page. The adapter renders items, and the list's load-more
 * callback asks for the next page while hasNextPage holds. A follow-button tap changes only the
 * tapped item's relation state and that row's views; the list is not reloaded.
 */
package com.duowan.groundhog.mctools.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.duowan.groundhog.mctools.activity.user.UserHomePageActivity;
import com.duowan.groundhog.mctools.activity.user.UserIconHelper;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.util.RateLimiter;
import com.selbezo.app.widget.LoadMoreListview;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.Page;
import com.selbezo.model.entity.UserItem;
import com.selbezo.model.entity.UserRelative;
import com.selbezo.model.entity.UserResult;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class UserFollowListFragment extends BaseLoadingFragment implements LoadMoreListview.OnLoadMoreListener {
    private Context context;
    /**
     * Used only in onLoadMore, where the "no more" toast is shown only while checkExpired()
     * returns false.
     */
    RateLimiter pageState;

    LoadMoreListview listView;
    /**
     * The next page to request, starting at 1. While it is 1, loadData shows the full-screen
     * loading view and showResult clears items before adding the new results.
     */
    int pageIndex = 1;
    /**
     * Backing list for the adapter. Only showResult changes its contents; the follow callbacks
     * change fields of its elements in place.
     */
    List<UserItem> items = new ArrayList<>();
    /**
     * Set only from a non-null Page in showResult, so a result without a page leaves it unchanged.
     */
    boolean hasNextPage = false;
    private LinearLayout connectLayout;
    private TextView connectDesc;
    /**
     * Passed as the first argument of every list request; stays 1 unless the one-argument
     * constructor sets it.
     */
    private int listType = 1;
    /** Set when onActivityCreated has just asked for page 1, so the onResume that follows does not ask again. */
    private boolean firstLoadStarted = false;

    /**
     * The system recreates fragments through this no-argument constructor, and in that case
     * listType is 1.
     */
    public UserFollowListFragment() {
    }

    public UserFollowListFragment (int listType) {
        this.listType = listType;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_star_activity_layout, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        // Created before the first load, so it exists before onLoadMore can run.
        pageState = new RateLimiter();
        initViews();
        // Set before loadData runs, so the onResume that follows this callback skips its own
        // reload.
        firstLoadStarted = true;
        loadData();
    }

    private void initViews() {
        listView = (LoadMoreListview) getView().findViewById(R.id.list);
        listView.setOnLoadMoreListener(this);
        // The adapter field is set when the fragment object is built, so it can be attached here.
        listView.setAdapter(adapter);
        connectLayout = (LinearLayout) getView().findViewById(R.id.connect);
        connectDesc = (TextView) getView().findViewById(R.id.connnet_desc);
        // The retry button reruns loadData with the current pageIndex, so a retry after a failed
        // load-more asks for that same page.
        getView().findViewById(R.id.btn_conect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first display onActivityCreated has already asked for page 1.
        if (firstLoadStarted) {
            firstLoadStarted = false;
            return;
        }
        // Resetting to page 1 makes the next result replace the list instead of appending, so
        // returning to the screen reloads from the top.
        pageIndex = 1;
        loadData();
    }

    @Override
    public void onLoadMore() {
        // Every branch stops the list's load-more indicator: directly when no request is made, or
        // through the loadData callbacks when one is made.
        if (NetToolUtil.isNetworkAvailable(context)) {
            if (hasNextPage) {
                loadData();
            } else {
                listView.finishLoading();
                // The "no more" toast is skipped whenever checkExpired() returns true.
                if (!pageState.checkExpired()) {
                    Toast.makeText(context, "没有更多了", Toast.LENGTH_SHORT).show();
                }

            }
        } else {
            listView.finishLoading();
            Toast.makeText(context, this.getResources().getString(R.string.connect_net), Toast.LENGTH_SHORT).show();
        }
    }

    private void loadData() {
        if (NetToolUtil.isNetworkAvailable(context)) {
            // Only the first page hides the list behind the loading view; later pages rely on the
            // list's own load-more indicator.
            if (pageIndex == 1) {
                showLoading();
            }
            ServiceRegistry.getAccountService().fetchUserResult(listType,  "", pageIndex, new ValueCallback2<ApiResponse<UserResult>>() {

                @Override
                public boolean isCancelled() {
                    // Reports the request as cancelled once the fragment is detached. Each
                    // callback also checks isAdded() before touching any view.
                    return !isAdded();
                }

                @Override
                public void onSuccess2(ApiResponse<UserResult> response) {
                    if (!isAdded()) {
                        return;
                    }
                    hideLoading();
                    // Called on success and on failure, so the list's load-more indicator is
                    // stopped either way.
                    listView.finishLoading();
                    // A successful response with a null result leaves items, pageIndex and
                    // hasNextPage unchanged.
                    if (response.isSuccess()) {
                        if (response.getResult() != null) {
                            showResult(response.getResult());
                        }
                    } else {
                        // Shows the server's message when there is one, and a generic failure text
                        // otherwise.
                        if (!StringUtil.isEmpty(response.getMsg())) {
                            Toast.makeText(context, response.getMsg(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "数据请求失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(int i, String s) {
                    if (!isAdded()) {
                        return;
                    }
                    hideLoading();
                    listView.finishLoading();
                    Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // Without a network no request is made: the list is hidden and the connect panel with
            // its retry button is shown.
            listView.setVisibility(View.GONE);
            connectLayout.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
            if (connectDesc != null) {
                connectDesc.setText(this.getResources().getString(R.string.no_wifi_map));
            }
        }
    }

    /**
     * Example: with pageIndex 1 and a response page of index 1 and count 3, items is cleared,
     * hasNextPage becomes true and pageIndex becomes 2. When a later response reports index 3 and
     * count 3, hasNextPage becomes false and pageIndex stays 3.
     */
    private void showResult(UserResult userResult) {

        if (userResult != null) {
            if (pageIndex == 1) {
                items.clear();
            }
            Page page = userResult.page;
            if (page != null) {
                // Compares the values the server reports, not the local pageIndex; pageIndex is
                // only incremented when more pages remain.
                if (page.getPageCount() > page.getPageIndex()) {
                    hasNextPage = true;
                    pageIndex++;
                } else {
                    hasNextPage = false;
                }
            }
            List<UserItem> temp = userResult.items;
            if (temp != null && temp.size() > 0) {
                items.addAll(temp);
            }
            // Notifies even when nothing was appended, so a page-1 result with no items shows an
            // empty list.
            adapter.notifyDataSetChanged();

        }
    }

    /**
     * Rows are bound directly from items by position; getItem and getItemId return fixed values
     * and are not used by the bind code.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and caches the row's views once; a recycled row reuses the holder stored in
            // its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.my_activity_list_item, null);
                holder = new ViewHolder(((ImageView) convertView.findViewById(R.id.profile)),
                        (ImageView) convertView.findViewById(R.id.auth_type_image),
                        (TextView) convertView.findViewById(R.id.name),
                        (TextView) convertView.findViewById(R.id.signature), convertView.findViewById(R.id.action),
                        convertView.findViewById(R.id.relation_status),
                        (ImageView) convertView.findViewById(R.id.attend_icon),
                        (TextView) convertView.findViewById(R.id.attend_txt),
                        (ImageView) convertView.findViewById(R.id.loading_img),
                        (TextView) convertView.findViewById(R.id.myself_txt)
                );
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final UserItem item = items.get(position);
            // A row whose item or user is null skips all binding in this block, including the
            // follow button listener.
            if (item != null && item.user != null) {
                // The fourth argument is true only when the user's permItemCodeStr is non-empty.
                UserIconHelper.applyUserStyle(context, holder.nameText, item.user, item.user != null && !TextUtils.isEmpty(item.user.permItemCodeStr), true, true, true, null);

                if (!StringUtil.isEmpty(item.user.getAvatarUrl())) {
                    ImageLoader.displayAvatar(context, item.user.getAvatarUrl(), holder.avatar);
                } else {
                    holder.avatar.setImageResource(R.drawable.user_profile_default);
                }
                // The badge is shown only for an authed user who has a badge image URL; otherwise
                // it is hidden, so a recycled row does not keep an earlier user's badge.
                if (item.user.isAuthed() && !StringUtil.isEmpty(item.user.authTypeImgUrl)) {
                    ImageLoader.displayImageFlagged(context, item.user.authTypeImgUrl, holder.authIcon, true);
                    holder.authIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.authIcon.setVisibility(View.GONE);
                }

                holder.signatureText.setText(item.user.getSignature());

                // A nonzero attend marks the row as followed: the followed icon and the "取消关注"
                // label in the first color. Otherwise the row shows "关注" in the second color.
                if (item.userRela != null && item.userRela.attend != 0) {
                    holder.attendIcon.setImageResource(R.drawable.followed);
                    holder.attendText.setText("取消关注");
                    holder.attendText.setTextColor(0xffddc4a2);

                    // The relation-status view is shown only for followed rows whose attended
                    // value is 1.
                    if (item.userRela.attended == 1) {
                        holder.relationStatusView.setVisibility(View.VISIBLE);
                    } else {
                        holder.relationStatusView.setVisibility(View.GONE);
                    }
                } else {
                    holder.attendIcon.setImageResource(R.drawable.follow);
                    holder.attendText.setText("关注");
                    holder.attendText.setTextColor(0xff95ca7e);
                    holder.relationStatusView.setVisibility(View.GONE);
                }
                // The signed-in user's own row shows the myself label in place of the follow
                // button and the spinner.
                if (item.user.getUserId() == MyApplication.getInstance().getSsoUserId()) {
                    holder.myselfText.setVisibility(View.VISIBLE);
                    holder.actionView.setVisibility(View.GONE);
                    holder.loadingImg.setVisibility(View.GONE);
                } else {
                    holder.myselfText.setVisibility(View.GONE);
                    // The loading flag belongs to the recycled holder, not to the item, so a
                    // request still running keeps its spinner on whichever item the row now shows.
                    holder.actionView.setVisibility(holder.loading ? View.GONE : View.VISIBLE);
                    holder.loadingImg.setVisibility(holder.loading ? View.VISIBLE : View.GONE);
                }

                // A final copy of the holder that the click listener and its callbacks can
                // capture.
                final ViewHolder holder1 = holder;
                holder.actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Signed-out users are sent to login with a prompt; no request is made.
                        if (((MyApplication) getActivity().getApplication()).isLoggedIn()) {
                            holder1.showLoading();
                            // The branch is chosen from item.userRela when the button is tapped,
                            // not when the row was bound, so a completed toggle sends the opposite
                            // request on the next tap.
                            if (item.userRela != null && item.userRela.attend != 0) {
                                ServiceRegistry.getAccountService().reportUserAction(1, item.user.getUserId(), new ValueCallback2<ApiResponse>() {

                                    @Override
                                    public boolean isCancelled() {
                                        return !isAdded();
                                    }

                                    @Override
                                    public void onSuccess2(ApiResponse response) {
                                        if (!isAdded()) {
                                            return;
                                        }
                                        if (response.isSuccess()) {
                                            // On success only the local attend field and this
                                            // row's views change; the list is not refetched.
                                            item.userRela.attend = 0;
                                            holder1.attendIcon.setImageResource(R.drawable.follow);
                                            holder1.attendText.setText("关注");
                                            holder1.attendText.setTextColor(0xff95ca7e);
                                            holder1.relationStatusView.setVisibility(View.GONE);
                                        } else {
                                            Toast.makeText(context, response.getMsg(), Toast.LENGTH_SHORT).show();
                                        }
                                        // The spinner is hidden after both success and error
                                        // responses, and in onFailure below, so the button comes
                                        // back in every case.
                                        holder1.hideLoading();
                                    }

                                    @Override
                                    public void onFailure(int i, String s) {
                                        if (!isAdded()) {
                                            return;
                                        }
                                        Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
                                        holder1.hideLoading();
                                    }
                                });
                            } else {
                                ServiceRegistry.getAccountService().fetchApiResult(1, item.user.getUserId(), new ValueCallback2<ApiResponse>() {
                                    @Override
                                    public boolean isCancelled() {
                                        return !isAdded();
                                    }

                                    @Override
                                    public void onSuccess2(ApiResponse response) {
                                        if (!isAdded()) {
                                            return;
                                        }
                                        if (response.isSuccess()) {
                                            // Items that had no relation object get one here, so
                                            // the new follow state can be stored on the item.
                                            if (item.userRela == null) {
                                                item.userRela = new UserRelative();
                                            }
                                            item.userRela.attend = 1;
                                            holder1.attendIcon.setImageResource(R.drawable.followed);
                                            holder1.attendText.setText("取消关注");
                                            holder1.attendText.setTextColor(0xffddc4a2);
                                            // Unlike the bind code, which shows the view only for
                                            // 1, any nonzero attended value shows it here.
                                            if (item.userRela.attended == 0) {
                                                holder1.relationStatusView.setVisibility(View.GONE);
                                            } else {
                                                holder1.relationStatusView.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            // This branch shows its messages through ToastUtil
                                            // with the application context.
                                            ToastUtil.showToast(context.getApplicationContext(), response.getMsg());
                                        }
                                        holder1.hideLoading();
                                    }

                                    @Override
                                    public void onFailure(int i, String s) {
                                        if (!isAdded()) {
                                            return;
                                        }
                                        ToastUtil.showToast(context.getApplicationContext(), s);
                                        holder1.hideLoading();
                                    }
                                });
                            }
                        } else {
                            McLauncherUtil.gotoLogin(context, getResources().getString(R.string.comment_need_login_tips), "查找用户/添加好友");
                        }
                    }
                });
            }

            // Set for every row. It opens the user's home page with the user id and the attend,
            // attended and black values, each sent as 0 when userRela is null.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserHomePageActivity.class);
                    intent.putExtra("userId", item.user.getUserId());
                    intent.putExtra("attent", item.userRela == null ? 0 : item.userRela.attend);
                    intent.putExtra("attented", item.userRela == null ? 0 : item.userRela.attended);
                    intent.putExtra("black", item.userRela == null ? 0 : item.userRela.black);
                    startActivity(intent);
                }
            });


            return convertView;
        }
    };


    /**
     * Holds one row's child views plus the loading flag, which getView reads to decide whether the
     * button or the spinner is visible when a row is rebound.
     */
    class ViewHolder {
        ImageView avatar;
        ImageView authIcon;
        TextView nameText;
        TextView signatureText;
        View actionView;
        View relationStatusView;
        ImageView attendIcon;
        TextView attendText;
        boolean loading;
        ImageView loadingImg;
        TextView myselfText;

        public ViewHolder(ImageView avatar, ImageView authIcon, TextView nameText, TextView signatureText, View actionView, View relationStatusView, ImageView attendIcon, TextView attendText, ImageView loadingImg, TextView myselfText) {
            this.avatar = avatar;
            this.authIcon = authIcon;
            this.nameText = nameText;
            this.signatureText = signatureText;
            this.actionView = actionView;
            this.relationStatusView = relationStatusView;
            this.attendIcon = attendIcon;
            this.attendText = attendText;
            this.loadingImg = loadingImg;
            this.myselfText = myselfText;
        }

        /**
         * Swaps the follow button for a spinning image. The loading flag is set only when a
         * loading image exists.
         */
        public void showLoading() {
            if (actionView != null) {
                actionView.setVisibility(View.GONE);
            }
            if (loadingImg != null) {
                loadingImg.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.round_loading);
                LinearInterpolator lin = new LinearInterpolator();
                animation.setInterpolator(lin);
                loadingImg.startAnimation(animation);
                loading = true;
            }

        }

        /**
         * Restores the button and stops the spinner; loading is cleared whether or not the views
         * exist.
         */
        public void hideLoading() {
            if (actionView != null) {
                actionView.setVisibility(View.VISIBLE);
            }
            if (loadingImg != null) {
                loadingImg.setVisibility(View.GONE);
                loadingImg.clearAnimation();
            }
            loading = false;
        }
    }


    /**
     * The full-screen loading views, cached by showLoading.
     */
    private View loadingView;
    private ImageView loadingImage;

    /**
     * The loading views are looked up again whenever the fragment's view is rebuilt. If the layout
     * has none, the list is left visible and nothing animates.
     */
    @Override
    public void showLoading() {
        View currentLoadingView = getView().findViewById(R.id.loading);
        if (loadingView != currentLoadingView) {
            loadingView = currentLoadingView;
            // The image is looked up again along with the loading view, so both come from the same
            // view tree.
            loadingImage = (ImageView) getView().findViewById(R.id.img);
        }
        if (loadingView != null) {
            // The list is hidden only when a loading view exists.
            listView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.round_loading);
            LinearInterpolator lin = new LinearInterpolator();
            animation.setInterpolator(lin);
            loadingImage.startAnimation(animation);
        }
    }

    @Override
    public void hideLoading() {
        // The list is made visible even when showLoading did not hide it.
        listView.setVisibility(View.VISIBLE);
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            loadingImage.clearAnimation();
        }
    }
}
