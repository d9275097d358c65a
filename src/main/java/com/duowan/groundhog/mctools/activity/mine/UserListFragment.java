/*
 * Shows a paged list of users belonging to one user id, with the kind of list chosen by listType,
 * and lets the viewer switch the follow state on each row. onActivityCreated reads the arguments,
 * binds the views and calls loadData, which requests the page held in pageIndex. showResult then
 * merges that page into userItems, moves pageIndex and hasNextPage on, and redraws the adapter.
 * onLoadMore, the retry button and resetList all drive later loads through those two fields.
 * Tapping a row opens that user's home page and records clickedUserId, and onResume then refetches
 * that user's relation so the row matches any change made there.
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
import com.selbezo.app.util.RateLimiter;
import com.selbezo.app.widget.LoadMoreListview;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.core.prefs.AppPreferences;
import com.selbezo.model.entity.Page;
import com.selbezo.model.entity.UserItem;
import com.selbezo.model.entity.UserRelative;
import com.selbezo.model.entity.UserRelativeResult;
import com.selbezo.model.entity.UserResult;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class UserListFragment extends BaseLoadingFragment implements LoadMoreListview.OnLoadMoreListener {

    /**
     * Baseline for highlighting rows: a fan whose attendedTime is later than this gets the
     * new-fans background. It comes from the arguments, or from AppPreferences when the argument
     * is missing or 0.
     */
    private long lastAttendedTime;
    /**
     * Id of the user whose home page was last opened from a row. While it is above 0, onResume
     * refetches that user's relation. It is only ever assigned in the row click handler and never
     * cleared, so each later resume repeats the fetch.
     */
    private long clickedUserId;
    /**
     * Only used in onLoadMore, where the end-of-list toast is shown only while checkExpired()
     * returns false.
     */
    private RateLimiter pageHelper;
    private TextView emptyTips;
    /**
     * Page to request next, starting at 1. showResult raises it only when the reply says more
     * pages follow. A value of 1 makes loadData show the full-screen loading view and makes
     * showResult replace the list instead of appending to it.
     */
    private int pageIndex = 1;
    private boolean hasNextPage = true;
    /**
     * Backing list for the adapter. showResult appends pages to it, and refreshRelation updates
     * its entries in place.
     */
    private List<UserItem> userItems = new ArrayList<UserItem>();
    /**
     * Selects the list kind. The code handles 0, 1 and 6, which pick the toast and empty-tip
     * texts; 1 also enables the new-fans highlight and 6 shows the friend tip.
     */
    private int listType = 0;
    private LoadMoreListview listView;
    private Context context;
    private LinearLayout connectLayout;
    /**
     * Owner of the list; when it equals the signed-in id, isSelfList() is true.
     */
    private long userId;
    private String userNickname;
    private TextView connectDesc;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_attention_fragment_layout, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        pageHelper = new RateLimiter();
        // Arguments are read without a null check, so the fragment needs a Bundle; user_id falls
        // back to the signed-in user.
        userId = getArguments().getLong("user_id", MyApplication.getInstance().getSsoUserId());
        userNickname = getArguments().getString("user_nickname");
        lastAttendedTime = getArguments().getLong("last_attended_time_for_id_", 0);
        listType = getArguments().getInt("my_type", 0);
        // A 0 from the arguments means no time was passed, so the stored time for this user is
        // used instead.
        if (lastAttendedTime == 0) {
            lastAttendedTime =  AppPreferences.getLastAttendedTime(context, userId);
        }
        // initViews must run before loadData, because loadData and its callbacks use listView,
        // connectLayout and getView().
        initViews();
        loadData();
    }

    /**
     * Adapter over userItems; each row shows the user, a follow toggle, and a background that
     * marks new fans on one's own fan list.
     */
    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return userItems.size();
        }

        @Override
        public Object getItem(int position) {
            return userItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            UserViewHolder holder;
            // Rows are recycled: a new view is inflated and its child views are cached in a
            // UserViewHolder kept as the view's tag, while a recycled view reuses that holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.my_activity_list_item, null);
                holder = new UserViewHolder(
                        (ImageView) convertView.findViewById(R.id.profile),
                        (ImageView) convertView.findViewById(R.id.auth_type_image),
                        (TextView) convertView.findViewById(R.id.name),
                        (TextView) convertView.findViewById(R.id.signature),
                        convertView.findViewById(R.id.action),
                        convertView.findViewById(R.id.relation_status),
                        (ImageView) convertView.findViewById(R.id.attend_icon),
                        (TextView) convertView.findViewById(R.id.attend_txt),
                        (ImageView) convertView.findViewById(R.id.loading_img),
                        (TextView) convertView.findViewById(R.id.myself_txt));

                convertView.setTag(holder);
            } else {
                holder = (UserViewHolder) convertView.getTag();
            }
            final UserItem item = userItems.get(position);
            if (item != null && item.user != null) {
                final UserViewHolder finalHolder = holder;

                // The name view's tag holds the hash code of the user last styled on it, so
                // applyUserStyle runs again only when a recycled row now shows a different user.
                Integer uh = item.user.hashCode();
                if (!uh.equals(holder.nameText.getTag())) {
                    holder.nameText.setTag(uh);
                    // The fourth argument is true only when the user has a non-empty
                    // permItemCodeStr.
                    UserIconHelper.applyUserStyle(context, holder.nameText, item.user, item.user != null && !TextUtils.isEmpty(item.user.permItemCodeStr), true, true, true, null);
                }

                if (!StringUtil.isEmpty(item.user.getAvatarUrl()))
                    ImageLoader.displayImage(context, item.user.getAvatarUrl(), holder.profileImage);
                else holder.profileImage.setImageResource(R.drawable.user_profile_default);

                // The auth badge is shown only for authed users that have a badge URL. It is
                // hidden otherwise so that a recycled row does not keep another user's badge.
                if (!item.user.isAuthed() || StringUtil.isEmpty(item.user.authTypeImgUrl)) {
                    holder.authTypeImage.setVisibility(View.GONE);
                } else {
                    ImageLoader.displayImageFlagged(context, item.user.authTypeImgUrl, holder.authTypeImage, true);
                    holder.authTypeImage.setVisibility(View.VISIBLE);
                }

                holder.signatureText.setText(item.user.getSignature());

                //处理关注未关注
                if (item.userRela == null || item.userRela.attend == 0) {
                    // A missing relation or attend == 0 draws the follow state. Anything else
                    // draws the followed state, and the relation-status view appears only when
                    // attended == 1 as well.
                    holder.attendIcon.setImageResource(R.drawable.follow);
                    holder.attendText.setText("关注");
                    holder.attendText.setTextColor(0xff95ca7e);
                    holder.relationStatusView.setVisibility(View.GONE);
                } else {
                    holder.attendIcon.setImageResource(R.drawable.followed);
                    holder.attendText.setText("取消关注");
                    holder.attendText.setTextColor(0xffddc4a2);
                    if (item.userRela.attended == 1) {
                        holder.relationStatusView.setVisibility(View.VISIBLE);
                    } else {
                        holder.relationStatusView.setVisibility(View.GONE);
                    }
                }

                //处理自己不显示可操作按钮 关注 其他用户显示关注按钮
                if (item.user.getUserId() == MyApplication.getInstance().getSsoUserId()) {
                    // On the viewer's own row, the label replaces both the toggle and the spinner.
                    // Other rows read holder.loading, so a row rebound while its request is still
                    // pending keeps the spinner instead of the button.
                    holder.myselfText.setVisibility(View.VISIBLE);
                    holder.actionView.setVisibility(View.GONE);
                    holder.loadingImage.setVisibility(View.GONE);
                } else {
                    holder.myselfText.setVisibility(View.GONE);
                    holder.actionView.setVisibility(holder.loading ? View.GONE : View.VISIBLE);
                    holder.loadingImage.setVisibility(holder.loading ? View.VISIBLE : View.GONE);
                }

                //点击转状态
                holder.actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The request is chosen from the attend state at tap time: a missing
                        // relation or attend 0 calls fetchApiResult, and anything else calls
                        // reportUserAction. The spinner replaces the button until either callback
                        // finishes.
                        finalHolder.showLoading();
                        if (item.userRela == null || item.userRela.attend == 0) {
                            ServiceRegistry.getAccountService().fetchApiResult(1,
                                    item.user.getUserId(), new ValueCallback2<ApiResponse>() {
                                        @Override
                                        public void onSuccess2(ApiResponse response) {
                                            // Replies that arrive after the fragment is detached
                                            // are dropped here, matching isCancelled below,
                                            // because the views and context may no longer be
                                            // usable.
                                            if (!isAdded()) return;

                                            if (response.isSuccess()) {
                                                // A row with no relation yet gets one created, so
                                                // the new state is stored on the item and survives
                                                // rebinding or scrolling.
                                                if (item.userRela == null) {
                                                    item.userRela = new UserRelative();
                                                }
                                                item.userRela.attend = 1;

                                                finalHolder.attendIcon.setImageResource(R.drawable.followed);
                                                finalHolder.attendText.setText("取消关注");
                                                finalHolder.attendText.setTextColor(0xffddc4a2);
                                                if (item.userRela.attended == 0) {
                                                    finalHolder.relationStatusView.setVisibility(View.GONE);
                                                } else {
                                                    finalHolder.relationStatusView.setVisibility(View.VISIBLE);
                                                }
                                            } else {
                                                // On a rejected request, only the server message is
                                                // shown and the row keeps its old state.
                                                ToastUtil.showToast(context.getApplicationContext(),response.getMsg());
                                            }
                                            // Runs on success and on rejection alike, so the
                                            // button always comes back.
                                            finalHolder.hideLoading();
                                        }

                                        @Override
                                        public void onFailure(int errorCode, String msg) {
                                            if (!isAdded()) return;
                                            ToastUtil.showToast(context.getApplicationContext(),msg);
                                            finalHolder.hideLoading();
                                        }

                                        @Override
                                        public boolean isCancelled() {
                                            return !isAdded();
                                        }
                                    });
                        } else {
                            ServiceRegistry.getAccountService().reportUserAction(1,
                                    item.user.getUserId(), new ValueCallback2<ApiResponse>() {
                                        @Override
                                        public void onSuccess2(ApiResponse response) {
                                            if (!isAdded()) return;

                                            if (response.isSuccess()) {
                                                // userRela is non-null here, because this branch is
                                                // taken only when attend was non-zero at tap time.
                                                item.userRela.attend = 0;
                                                finalHolder.attendIcon.setImageResource(R.drawable.follow);
                                                finalHolder.attendText.setText("关注");
                                                finalHolder.attendText.setTextColor(0xff95ca7e);
                                                finalHolder.relationStatusView.setVisibility(View.GONE);
                                                Toast.makeText(context, "取消关注成功", Toast.LENGTH_SHORT).show();
                                            }else {
                                                Toast.makeText(context,response.getMsg(),Toast.LENGTH_SHORT).show();
                                            }
                                            finalHolder.hideLoading();
                                        }

                                        @Override
                                        public void onFailure(int errorCode, String msg) {
                                            if (!isAdded()) return;
                                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                            finalHolder.hideLoading();
                                        }

                                        @Override
                                        public boolean isCancelled() {
                                            return !isAdded();
                                        }
                                    });
                        }
                    }
                });
            }

            // New-fan highlight applies only on the signed-in user's own list with listType 1, and
            // only to fans whose attendedTime is after lastAttendedTime. For example, with a
            // baseline of 1000, attendedTime 1200 gets new_fans_bg and 900 gets the normal
            // background. Both branches set a background so recycled rows are reset.
            if (isSelfList() && listType == 1 && item != null && item.userRela != null && item.userRela.attendedTime > lastAttendedTime) {
                convertView.setBackgroundResource(R.drawable.new_fans_bg);
            } else {
                convertView.setBackgroundResource(R.drawable.orange_deep_btn);
            }

            // A row tap needs a network. It records clickedUserId before opening the profile so
            // that onResume can refresh this row afterwards.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item == null || item.user == null) return;
                    if (!NetToolUtil.isNetworkAvailable(context)) {
                        Toast.makeText(MyApplication.getInstance(), getResources().getString(R.string.connect_net), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    clickedUserId = item.user.getUserId();
                    Intent userIntent = new Intent(context, UserHomePageActivity.class);
                    userIntent.putExtra("userId", item.user.getUserId());
                    startActivity(userIntent);
                }
            });

            return convertView;
        }

        // Holds one row's views plus its loading flag; the flag belongs to the holder, not the
        // item, so it moves with the recycled view.
        class UserViewHolder {
            ImageView profileImage, authTypeImage;
            TextView nameText;
            TextView signatureText;
            View actionView;
            View relationStatusView;
            ImageView attendIcon;
            TextView attendText;
            ImageView loadingImage;
            boolean loading;
            TextView myselfText;

            public UserViewHolder(ImageView profileImage, ImageView authType, TextView nameText, TextView signatureText,
                                  View action, View relationStatusView, ImageView attendIcon, TextView attendStatus,
                                  ImageView loading, TextView myself) {
                this.profileImage = profileImage;
                this.authTypeImage = authType;
                this.nameText = nameText;
                this.signatureText = signatureText;
                this.actionView = action;
                this.relationStatusView = relationStatusView;
                this.attendIcon = attendIcon;
                this.attendText = attendStatus;
                this.loadingImage = loading;
                this.myselfText = myself;
            }
            //显示Loading用
            public void showLoading() {
                // Swaps the button for a linearly rotating spinner; loading is set only when the
                // spinner view exists.
                if (actionView != null) actionView.setVisibility(View.GONE);
                if (loadingImage != null) {
                    loadingImage.setVisibility(View.VISIBLE);
                    Animation rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.round_loading);
                    rotateAnimation.setInterpolator(new LinearInterpolator());
                    loadingImage.startAnimation(rotateAnimation);
                    loading = true;
                }
            }
            //隐藏Loading用
            public void hideLoading() {
                // Restores the button and stops the spinner; loading is cleared even when there is
                // no spinner view.
                if (actionView != null) actionView.setVisibility(View.VISIBLE);
                if (loadingImage != null) {
                    loadingImage.setVisibility(View.GONE);
                    loadingImage.clearAnimation();
                }
                loading = false;
            }
        }
    };

    /**
     * Looks views up through getView(), so it can run only after onCreateView. The retry button
     * restarts paging at page 1, so showResult replaces the list instead of appending.
     */
    private void initViews() {
        updateFriendTip();
        listView = (LoadMoreListview) getView().findViewById(R.id.list);
        listView.setOnLoadMoreListener(this);
        listView.setAdapter(adapter);
        connectLayout = (LinearLayout) getView().findViewById(R.id.connect);
        connectDesc = (TextView) getView().findViewById(R.id.connnet_desc);
        getView().findViewById(R.id.btn_conect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageIndex = 1;
                hasNextPage = true;
                loadData();
            }
        });
        emptyTips = (TextView) getView().findViewById(R.id.empty_data_tips);
    }

    /**
     * Decides both the self flag sent with the request and whether the new-fans highlight can
     * apply.
     */
    private boolean isSelfList() {
        return userId == MyApplication.getInstance().getSsoUserId();
    }

    @Override
    public void onLoadMore() {
        // With no network, the footer is stopped and a connect toast is shown. With no next page,
        // the footer is stopped and a "no more" toast is built from listType, with no suffix for
        // types other than 0, 1 and 6.
        if (NetToolUtil.isNetworkAvailable(context)) {
            if (hasNextPage) {
                loadData();
            } else {
                listView.finishLoading();
                if (!pageHelper.checkExpired()) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("没有更多");
                    if (listType == 0) {
                        builder.append("关注了");
                    } else if (1 == listType) {
                        builder.append("粉丝了");
                    } else if (6 == listType) {
                        builder.append("好友了");
                    }
                    ToastUtil.showToast(context.getApplicationContext(), builder.toString());
                }
            }
        } else {
            listView.finishLoading();
            ToastUtil.showToast(context.getApplicationContext(), R.string.connect_net);
        }
    }

    /**
     * Only sets the field. updateFriendTip reads it only from initViews, so a change after that
     * does not toggle the tip unless updateFriendTip is called again.
     */
    public void setListType(int listType) {
        this.listType = listType;
    }

    void updateFriendTip() {
        if (6 == listType) {
            getView().findViewById(R.id.friend_tip).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.friend_tip).setVisibility(View.GONE);
        }
    }

    public void loadData() {
        if (NetToolUtil.isNetworkAvailable(context)) {
            // The full-screen loading view is shown only for the first page; later pages rely on
            // the list's load-more footer, which both callbacks stop with finishLoading. The first
            // service argument is listType + 1, so listType 0, 1 and 6 send 1, 2 and 7.
            if (pageIndex == 1)
                showLoading();
            ServiceRegistry.getAccountService().fetchUserByFlag(listType + 1, isSelfList(), userId,
                    pageIndex, new ValueCallback2<ApiResponse<UserResult>>() {
                        @Override
                        public void onSuccess2(ApiResponse<UserResult> response) {
                            if (!isAdded()) return;
                            hideLoading();
                            // Any reply, successful or not, hides the offline panel and shows the
                            // list again.
                            connectLayout.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            listView.finishLoading();

                            if (response != null && response.isSuccess()) {
                                UserResult result = response.getResult();
                                showResult(result);
                            } else if (response != null) {
                                // When response is null the condition above fails and no message
                                // is shown.
                                Toast.makeText(MyApplication.getInstance(), response.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String msg) {
                            if (!isAdded()) return;
                            hideLoading();
                            connectLayout.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            listView.finishLoading();
                            Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public boolean isCancelled() {
                            return !isAdded();
                        }
                    });
        } else {
            // Offline: the list is replaced by the offline panel with its retry button, and the
            // empty tip is hidden so the two do not show at once.
            listView.setVisibility(View.GONE);
            connectLayout.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
            if (connectDesc != null)
                connectDesc.setText(getResources().getString(R.string.no_wifi_map));
            hideEmptyTips();
        }
    }

    private void refreshRelation() {
        if (!NetToolUtil.isNetworkAvailable(context)) {
            return;
        }
        // Fetches the relation for clickedUserId, puts it on the first row with that user id, then
        // redraws. A failed or rejected request leaves the rows unchanged.
        if (clickedUserId > 0) {
            ServiceRegistry.getAccountService().fetchUserRelative(clickedUserId, new ValueCallback2<ApiResponse<UserRelativeResult>>() {
                @Override
                public void onSuccess2(ApiResponse<UserRelativeResult> response) {
                    if (!isAdded()) return;
                    if (response.isSuccess()) {
                        UserRelativeResult ur = response.getResult();
                        if (ur != null && ur.userRelaWrap != null && ur.userRelaWrap.userRela != null) {
                            UserRelative userRelative = ur.userRelaWrap.userRela;
                            for (UserItem item : userItems) {
                                if (item != null && item.user != null && item.user.getUserId() == clickedUserId) {
                                    item.userRela = userRelative;
                                    adapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                }

                @Override
                public boolean isCancelled() {
                    return !isAdded();
                }
            });
        }
    }

    private void showResult(UserResult result) {
        if (result == null) return;
        // A null result changes nothing. On page 1 the old items are cleared first, so a reload
        // replaces the list.
        if (pageIndex == 1) userItems.clear();

        Page page = result.page;
        if (page != null) {
            // For example, pageCount 3 with pageIndex 1 means more pages follow, so the next
            // request asks for page 2. With pageCount 3 and pageIndex 3, hasNextPage turns false
            // and pageIndex stays. With no page object, both stay as they were.
            if (page.getPageCount() > page.getPageIndex()) {
                hasNextPage = true;
                pageIndex++;
            } else hasNextPage = false;
        }

        List<UserItem> items = result.items;
        if (items != null && items.size() > 0) userItems.addAll(items);

        adapter.notifyDataSetChanged();

        // The empty tip depends on the whole accumulated list, not on the last page alone.
        if (userItems.size() == 0) showEmptyTips();
        else hideEmptyTips();
    }

    private void showEmptyTips() {
        if (emptyTips != null) {
            // For listType values other than 0, 1 and 6, the text is left as it was but the tip is
            // still shown.
            if (listType == 0) emptyTips.setText("暂无关注");
            else if (1 == listType) emptyTips.setText("暂无粉丝");
            else if (6 == listType) emptyTips.setText("暂无好友");
            emptyTips.setVisibility(View.VISIBLE);
        }
    }

    private void hideEmptyTips() {
        if (emptyTips != null) emptyTips.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only after a row has been tapped, so returning from a profile refreshes that row's
        // follow state.
        if (clickedUserId > 0) {
            refreshRelation();
        }
    }

    /**
     * Resets paging and empties the list without sending a request; the next loadData then fetches
     * page 1.
     */
    void resetList() {
        pageIndex = 1;
        hasNextPage = true;
        userItems.clear();
        adapter.notifyDataSetChanged();
    }
}
