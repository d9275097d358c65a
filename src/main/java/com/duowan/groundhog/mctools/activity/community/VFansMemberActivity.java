/*
 * Lists a forum's users for the list type chosen by the "memberType" intent extra, and lets
 * blacklisted users be removed. The activity is itself the callback for the requests, so
 * onSuccess2 and onFailure handle every list type alike and write into the shared users list that
 * MemberListAdapter draws. page and hasMore drive paging, which only the blacklist uses:
 * onLoadMore raises page and calls loadData, and the callbacks either keep that page or step back
 * from it. With no network at start, a connect panel appears whose button restarts loading from
 * page 1.
 */
package com.duowan.groundhog.mctools.activity.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.duowan.groundhog.mctools.activity.user.UserHomePageActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.widget.LoadMoreListview;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.UserInfoItems;
import com.selbezo.model.entity.loginentity.UserInfo;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Vfans黑名单、成员、管理员
 */
public class VFansMemberActivity extends BaseActionBarActivity implements LoadMoreListview.OnLoadMoreListener, ValueCallback2<UserInfoItems> {

    /**
     * Empty-state panel. updateEmptyView shows it with a message for the list type whenever users
     * is empty after a reply.
     */
    private View tipsView;
    private TextView tvTips;
    /**
     * Shown in place of loading when there is no network at start. Its button retries from page 1.
     */
    private View connectView;
    private ImageView loadingImage2;
    /**
     * Looked up lazily by showLoading, together with loadingImage2.
     */
    private View loadingView3;
    private LoadMoreListview listView;
    private MemberListAdapter adapter;
    /**
     * Rows for the adapter. Page 1 replaces its contents, later pages append to it, and an unblock
     * removes one entry.
     */
    private List<UserInfo> users = new ArrayList<UserInfo>();

    private int memberType = 0;//0成员,1管理员,2黑名单
    /**
     * Defaults to 0 when the intent has no "forumId" extra.
     */
    private long forumId;
    /**
     * 1-based. It is set to 1 before the first request and on retry, raised by onLoadMore, and
     * lowered again when a later page fails.
     */
    private int page;
    /**
     * True after a reply with at least 20 items; onLoadMore only sends a request while it is set.
     */
    private boolean hasMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        forumId = intent.getLongExtra("forumId", 0);
        memberType = intent.getIntExtra("memberType", 0);

        setContentView(R.layout.vfans_member_activity);
        // Any memberType other than 0, 1 or 2 leaves the title unset.
        if (memberType == 0) {
            setTitleText("成员列表");
        } else if (memberType == 1) {
            setTitleText("管理员列表");
        } else if (memberType == 2) {
            setTitleText("黑名单列表");
        }

        tipsView = findViewById(R.id.tips);
        tvTips = (TextView) tipsView.findViewById(R.id.tv_tips);

        connectView = findViewById(R.id.connect);
        connectView.findViewById(R.id.btn_connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetToolUtil.isNetworkAvailable(VFansMemberActivity.this)) {
                    connectView.setVisibility(View.GONE);
                    // Resets paging so the reply is handled as page 1, which clears the list
                    // before new rows are added.
                    page = 1;
                    hasMore = true;
                    showLoading();
                    loadData();
                } else {
                    ToastUtil.showToast(getApplicationContext(), R.string.connect_net);
                }
            }
        });

        listView = (LoadMoreListview) findViewById(R.id.list);
        adapter = new MemberListAdapter();
        listView.setAdapter(adapter);
        // Only the blacklist request takes a page and a page size, so only that list gets
        // load-more; the memberType 1 request takes forumId alone.
        if (memberType == 2) {
            listView.setOnLoadMoreListener(this); // 黑名单可以加载更多
        }

        if (NetToolUtil.isNetworkAvailable(this)) {
            page = 1;
            hasMore = true;
            showLoading();
            loadData();
        } else {
            connectView.setVisibility(View.VISIBLE);
        }

        PushAgent.getInstance(this).onAppStart();

    }

    @Override
    public void showLoading() {
        if (loadingView3 == null) {
            loadingView3 = findViewById(R.id.loading);
            loadingImage2 = (ImageView) findViewById(R.id.img);
        }
        if (loadingView3 != null) {
            loadingView3.setVisibility(View.VISIBLE);
            Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.round_loading);
            LinearInterpolator lin = new LinearInterpolator();
            operatingAnim.setInterpolator(lin);
            loadingImage2.startAnimation(operatingAnim);
        }
    }

    @Override
    public void hideLoading() {
        // Also checks visibility, so a second call after the view is already hidden does nothing.
        if (loadingView3 != null && loadingView3.getVisibility() == View.VISIBLE) {
            loadingView3.setVisibility(View.GONE);
            loadingImage2.clearAnimation();
        }
    }

    /**
     * Sends the request for the current memberType with this activity as the callback: memberType
     * 1 asks by forumId alone, and memberType 2 asks for page `page` of 20. Without network it
     * only shows a toast.
     */
    private void loadData() {
        if (!NetToolUtil.isNetworkAvailable(this)) {
            ToastUtil.showToast(getApplicationContext(), R.string.connect_net);
            return;
        }

        if (memberType == 1) {
            ServiceRegistry.getCacheStore().getUserInfo(forumId, this);
        } else if (memberType == 2) {
            ServiceRegistry.getCacheStore().getGroupBlackList(forumId, page, 20, this);
        }

    }

    @Override
    public void onLoadMore() {
        // Same paging rule as the first file's load-more: page rises only when a request is about
        // to be sent.
        if (NetToolUtil.isNetworkAvailable(this)) {
            if (hasMore) {
                page++;
                loadData();
            } else {
                listView.finishLoading();
                ToastUtil.showToast(this, "没有更多了");
            }
        } else {
            listView.finishLoading();
            ToastUtil.showToast(getApplicationContext(), R.string.connect_net);
        }
    }

    @Override
    public boolean isCancelled() {
        return VFansMemberActivity.this.isFinishing();
    }

    @Override
    public void onSuccess2(UserInfoItems response) {
        if (VFansMemberActivity.this.isFinishing()) {
            return;
        }
        hideLoading();
        if (response != null && response.items != null) {
            // A full page of 20 or more keeps load-more on. Example: 20 items set hasMore true; 7
            // items set it false.
            if (response.items.size() >= 20) {
                hasMore = true;
            } else {
                hasMore = false;
            }
            // Page 1 replaces the list, so a retry from the connect panel does not duplicate rows.
            if (page == 1) {
                users.clear();
            }
            users.addAll(response.items);
            adapter.notifyDataSetChanged();
        } else {
            // A null reply or a null item list ends paging.
            hasMore = false;
        }
        listView.finishLoading();
        updateEmptyView();
    }

    @Override
    public void onFailure(int code, String message) {
        if (VFansMemberActivity.this.isFinishing()) {
            return;
        }
        hideLoading();
        listView.finishLoading();
        // Steps back so the next load-more asks for the failed page again; page 1 is kept and
        // never goes below 1.
        if (page > 1) {
            page--;
        }
        // If the first page fails and nothing has loaded, the empty panel still appears.
        updateEmptyView();
        ToastUtil.showToast(this, message);
    }

    /**
     * Shows the tips panel with a message naming the list type while users is empty; otherwise
     * hides it.
     */
    private void updateEmptyView() {
        if (users.size() == 0) {
            tipsView.setVisibility(View.VISIBLE);
            tvTips.setText("还没有" + (memberType == 1 ? "管理员" : memberType == 2 ? "黑名单" : "圈子成员") + "哦~");
        } else {
            tipsView.setVisibility(View.GONE);
        }
    }

    /**
     * Draws users through BlacklistViewHolder for every list type. The unblock button is shown
     * only for the blacklist.
     */
    private class MemberListAdapter extends BaseAdapter {

        /**
         * Returns null instead of throwing for a position outside users.
         */
        public UserInfo getUserAt(int position) {
            if (position >= 0 && position < users.size()) {
                return users.get(position);
            } else {
                return null;
            }
        }

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int arg0) {
            return getUserAt(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // Row ids are not used; each row reports 0.
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            BlacklistViewHolder vh;
            if (view == null) {
                view = LayoutInflater.from(VFansMemberActivity.this).inflate(R.layout.blacklist_item, null);
                vh = new BlacklistViewHolder(
                        (ImageView) view.findViewById(R.id.profile),
                        (ImageView) view.findViewById(R.id.auth_type_image),
                        (TextView) view.findViewById(R.id.name),
                        (Button) view.findViewById(R.id.sexAge),
                        (TextView) view.findViewById(R.id.signature),
                        (Button) view.findViewById(R.id.btn),
                        view.findViewById(R.id.relation_status));
                view.setTag(vh);
            } else {
                vh = (BlacklistViewHolder) view.getTag();
            }

            // Visible only when memberType is 2. The unblock listener below is bound to every row
            // regardless.
            vh.actionButton.setVisibility(memberType == 2 ? View.VISIBLE : View.GONE);

            final UserInfo user = getUserAt(position);
            if (user != null) {
                if (!StringUtil.isEmpty(user.getNickName())) {
                    vh.nameText.setText(user.getNickName());
                } else {
                    vh.nameText.setText("");
                }
                if (!StringUtil.isEmpty(user.getAvatarUrl())) {
                    ImageLoader.displayAvatar(VFansMemberActivity.this,user.getAvatarUrl(), vh.profileImage);
                } else {
                    vh.profileImage.setImageResource(R.drawable.user_profile_default);
                }
                if (user.isAuthed() && !StringUtil.isEmpty(user.authTypeImgUrl)) {
                    ImageLoader.displayImage(VFansMemberActivity.this, user.authTypeImgUrl, vh.authImage);
                    vh.authImage.setVisibility(View.VISIBLE);
                } else {
                    vh.authImage.setVisibility(View.GONE);
                }
                if (!StringUtil.isEmpty(user.getSignature())) {
                    vh.signatureText.setText(user.getSignature());
                } else {
                    vh.signatureText.setText("");
                }
                // Age is the difference between the calendar years only. Example: born in December
                // of last year gives 1. A user without sex or birthday hides the button, so a
                // recycled view never keeps the previous user's age.
                if (user.getSex() != 0 && user.getBirthday() != 0) {
                    Date date = new Date(user.getBirthday());
                    long age = 0;
                    Calendar now = Calendar.getInstance();
                    long nowyear = now.get(Calendar.YEAR);
                    now.setTime(date);
                    long birthyear = now.get(Calendar.YEAR);
                    age = nowyear - birthyear;
                    vh.sexAgeButton.setText(age + "");
                    // A sex value of 1 gets the male background; any other non-zero value gets the
                    // female one.
                    vh.sexAgeButton.setBackgroundResource(user.getSex() == 1 ? R.drawable.male : R.drawable.female);
                    vh.sexAgeButton.setVisibility(View.VISIBLE);
                } else {
                    vh.sexAgeButton.setVisibility(View.GONE);
                }

                // Each bind replaces the listener, so the request always acts on the user this row
                // currently shows.
                vh.actionButton.setOnClickListener(new View.OnClickListener() {//解除黑名单
                    @Override
                    public void onClick(View v) {
                        // Action code sent along with the row's user id. Whether the row is
                        // dropped depends only on whether the reply reports success.
                        final int type = 5;
                        ServiceRegistry.getAccountService().reportUserAction(type, user.getUserId(), new ValueCallback2<ApiResponse>() {
                            @Override
                            public boolean isCancelled() {
                                return isFinishing();
                            }

                            @Override
                            public void onSuccess2(ApiResponse response) {
                                // The activity may have finished while the request was in flight.
                                if (isFinishing()) return;

                                if (response.isSuccess()) {
                                    // The user bound to this row is removed by reference, so list
                                    // changes before the response arrives do not matter.
                                    users.remove(user);
                                    adapter.notifyDataSetChanged();
                                    ToastUtil.showToast(VFansMemberActivity.this, "解除黑名单成功");
                                } else if (!StringUtil.isEmpty(response.getMsg())) {
                                    ToastUtil.showToast(VFansMemberActivity.this, response.getMsg());
                                }
                            }

                            @Override
                            public void onFailure(int code, String message) {
                                if (isFinishing()) return;
                                ToastUtil.showToast(VFansMemberActivity.this, message);
                            }
                        });
                    }
                });

                // Opens the user's home page and passes the user id as the "userId" extra.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(VFansMemberActivity.this, UserHomePageActivity.class);
                        intent.putExtra("userId", user.getUserId());
                        startActivity(intent);
                    }
                });
            }
            return view;
        }
    }

    /**
     * Holds one row's views; they are looked up once when the row is inflated and stored in its
     * tag.
     */
    private class BlacklistViewHolder {
        public ImageView profileImage;
        public ImageView authImage; // 认证标识
        public TextView nameText;
        public Button sexAgeButton;
        public TextView signatureText;
        public Button actionButton;
        public View relationStatus;

        public BlacklistViewHolder(ImageView profileImage,
                                   ImageView authImage,
                                   TextView nameText, Button sexAgeButton,
                                   TextView signatureText,
                                   Button actionButton,
                                   View relationStatus) {
            super();
            this.profileImage = profileImage;
            this.authImage = authImage;
            this.nameText = nameText;
            this.sexAgeButton = sexAgeButton;
            this.signatureText = signatureText;
            this.actionButton = actionButton;
            this.relationStatus = relationStatus;
        }
    }
}
