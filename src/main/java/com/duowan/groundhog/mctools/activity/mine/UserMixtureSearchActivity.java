/*
 * Lists users fetched page by page from the account service for the userType given in the intent.
 * A header row and a footer row both open StarUserActivity, and a button opens UserSearchActivity.
 * Each row shows avatar, badge, signature and a follow toggle; the toggle calls the account
 * service and updates both the row's holder and the item's userRela in place. Tapping a row stores
 * pendingUserId and opens that user's home page, and on return onResume re-fetches that user's
 * relation and reloads the list from page 1. loadUsers shows a loading view while it waits, or,
 * when offline, a connect panel whose button retries.
 */
package com.duowan.groundhog.mctools.activity.mine;

import android.content.Intent;
import android.os.Bundle;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.duowan.groundhog.mctools.activity.user.UserHomePageActivity;
import com.duowan.groundhog.mctools.activity.user.UserIconHelper;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.core.callback.ValueCallback2;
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

public class UserMixtureSearchActivity extends BaseActionBarActivity {
    ListView listView;
    View headerView;

    private LinearLayout connectLayout;
    private TextView connectDesc;
    private View loadingView;
    private ImageView loadingIcon;

    private int myType = 0;

    /**
     * Filter passed as the first argument to fetchUserResult. It is fixed for the life of the
     * activity once onCreate has read it.
     */
    int userType = 0;
    /**
     * Next page to request. onResume resets it to 1, and appendUsers advances it only when the
     * server reports more pages.
     */
    int page = 1;
    List<UserItem> users = new ArrayList<UserItem>();
    /**
     * Set by appendUsers from the reply's page info; it keeps its last value when a reply has no
     * page info.
     */
    boolean hasMore = false;

    /**
     * Id of the user whose home page was opened from a row. It stays set after the first tap, so
     * every later onResume re-fetches that user's relation; zero means no row has been tapped yet.
     */
    long pendingUserId;

    /**
     * Rows are bound only through users.get(position) in getView. getItem returns null and
     * getItemId returns 0, so nothing may rely on those two methods.
     */
    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return users.size();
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
        public View getView(int position, View cv, ViewGroup parent) {
            UserViewHolder holder = null;
            // A new row view is inflated only when there is none to recycle. Its holder is stored
            // as the tag, and a recycled view takes its holder back from that tag.
            if (cv == null) {
                cv = LayoutInflater.from(
                        UserMixtureSearchActivity.this).inflate(R.layout.my_activity_list_item,
                        null);
                holder = new UserViewHolder(
                        (ImageView) cv.findViewById(R.id.profile),
                        (ImageView) cv.findViewById(R.id.auth_type_image),
                        (TextView) cv.findViewById(R.id.name),
                        (TextView) cv.findViewById(R.id.signature), cv
                                .findViewById(R.id.action),
                        cv.findViewById(R.id.relation_status),
                        (ImageView) cv.findViewById(R.id.attend_icon),
                        (TextView) cv.findViewById(R.id.attend_txt),
                        (ImageView) cv.findViewById(R.id.loading_img),
                        (TextView) cv.findViewById(R.id.myself_txt));
                cv.setTag(holder);
            } else {
                holder = (UserViewHolder) cv.getTag();
            }
            // Final so the click listeners created below keep the item that this row showed when
            // it was bound.
            final UserItem item = users.get(position);
            // When item or item.user is null, the row's views are cleared and a row click does
            // nothing.
            if (item != null && item.user != null) {
                // The fourth flag is true only when the user has a non-empty permItemCodeStr.
                UserIconHelper.applyUserStyle(
                        UserMixtureSearchActivity.this, holder.nameText, item.user,
                        item.user != null
                                && !TextUtils.isEmpty(item.user.permItemCodeStr),
                        true, true, true, null);
                if (!StringUtil.isEmpty(item.user.getAvatarUrl())) {
                    ImageLoader.displayAvatar(UserMixtureSearchActivity.this,
                            item.user.getAvatarUrl(), holder.profileImage);
                } else {
                    holder.profileImage
                            .setImageResource(R.drawable.user_profile_default);
                }
                if (item.user.isAuthed()
                        && !StringUtil.isEmpty(item.user.authTypeImgUrl)) {
                    ImageLoader.displayImageFlagged(UserMixtureSearchActivity.this,
                            item.user.authTypeImgUrl, holder.authTypeImage,
                            true);
                    holder.authTypeImage.setVisibility(View.VISIBLE);
                } else {
                    holder.authTypeImage.setVisibility(View.GONE);
                }
                holder.signatureText.setText(item.user.getSignature());
                // A missing relation or attend 0 shows the follow button. Any other attend value
                // shows the unfollow button, and the relation marker appears only when attended is
                // also 1.
                if (item.userRela == null || item.userRela.attend == 0) {
                    holder.attendIcon.setImageResource(R.drawable.follow);
                    holder.attendText.setText("关注");
                    holder.attendText.setTextColor(0xFF95CA7E);
                    holder.relationStatusView.setVisibility(View.GONE);
                } else {
                    holder.attendIcon.setImageResource(R.drawable.followed);
                    holder.attendText.setText("取消关注");
                    holder.attendText.setTextColor(0xFFDDC4A2);
                    if (item.userRela.attended == 1) {
                        holder.relationStatusView.setVisibility(View.VISIBLE);
                    } else {
                        holder.relationStatusView.setVisibility(View.GONE);
                    }
                }

                // Your own row shows the self label and hides both the follow button and its
                // spinner, so you cannot follow yourself from this list.
                if (item.user.getUserId() == MyApplication.getInstance().getSsoUserId()) {
                    holder.myselfText.setVisibility(View.VISIBLE);
                    holder.actionView.setVisibility(View.GONE);
                    holder.loadingImage.setVisibility(View.GONE);
                } else {
                    holder.myselfText.setVisibility(View.GONE);
                    // followPending belongs to the holder, and a holder is reused across
                    // positions. The spinner-or-button choice therefore follows the row view, not
                    // the user it now shows.
                    holder.actionView
                            .setVisibility(holder.followPending ? View.GONE
                                    : View.VISIBLE);
                    holder.loadingImage
                            .setVisibility(holder.followPending ? View.VISIBLE
                                    : View.GONE);
                }
                // A final copy of the holder, so the anonymous listener and the callbacks can
                // update this row's views.
                final UserViewHolder holderRef = holder;
                holder.actionView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A logged-out user is sent to the login screen, and no request is made.
                        if (((MyApplication) getApplication()).isLoggedIn()) {
                            // The spinner is shown before the request. Each callback that gets
                            // past the isFinishing check calls hideFollowLoading, so the button
                            // comes back on success, on refusal and on failure.
                            holderRef.showFollowLoading();
                            // A non-zero attend means the user is followed now: this branch calls
                            // reportUserAction and, on success, sets attend to 0. The other branch
                            // calls fetchApiResult and sets attend to 1.
                            if (item.userRela != null
                                    && item.userRela.attend != 0) {
                                ServiceRegistry
                                        .getAccountService()
                                        .reportUserAction(1,
                                                item.user.getUserId(),
                                                new ValueCallback2<ApiResponse>() {
                                                    @Override
                                                    public boolean isCancelled() {
                                                        // Lets the service drop the reply once the activity
                                                        // is finishing. The callbacks check isFinishing
                                                        // again before touching any views.
                                                        return isFinishing();
                                                    }

                                                    @Override
                                                    public void onSuccess2(
                                                            ApiResponse object) {
                                                        if (isFinishing()) {
                                                            return;
                                                        }
                                                        if (object.isSuccess()) {
                                                            // The item is changed in place, so the next getView
                                                            // for this position shows the same state without a
                                                            // reload.
                                                            item.userRela.attend = 0;
                                                            holderRef.attendIcon
                                                                    .setImageResource(R.drawable.follow);
                                                            holderRef.attendText
                                                                    .setText("关注");
                                                            holderRef.attendText
                                                                    .setTextColor(0xFF95CA7E);
                                                            holderRef.relationStatusView
                                                                    .setVisibility(View.GONE);
                                                        } else {
                                                            // A refused request keeps the item and the row as
                                                            // they were and only shows the server's message.
                                                            Toast.makeText(
                                                                    getApplicationContext(),
                                                                    object.getMsg(),
                                                                    Toast.LENGTH_SHORT)
                                                                    .show();
                                                        }
                                                        holderRef.hideFollowLoading();
                                                    }

                                                    @Override
                                                    public void onFailure(
                                                            int errorCode,
                                                            String msg) {
                                                        if (isFinishing()) {
                                                            return;
                                                        }
                                                        Toast.makeText(
                                                                getApplicationContext(),
                                                                msg,
                                                                Toast.LENGTH_SHORT)
                                                                .show();
                                                        holderRef.hideFollowLoading();
                                                    }
                                                });
                            } else {
                                ServiceRegistry
                                        .getAccountService()
                                        .fetchApiResult(1, item.user.getUserId(),
                                                new ValueCallback2<ApiResponse>() {
                                                    @Override
                                                    public boolean isCancelled() {
                                                        return isFinishing();
                                                    }

                                                    @Override
                                                    public void onSuccess2(
                                                            ApiResponse object) {
                                                        if (isFinishing()) {
                                                            return;
                                                        }
                                                        if (object.isSuccess()) {
                                                            // A user with no relation object gets a new one, so
                                                            // that attend can be recorded on the item.
                                                            if (item.userRela == null) {
                                                                item.userRela = new UserRelative();
                                                            }
                                                            item.userRela.attend = 1;
                                                            holderRef.attendIcon
                                                                    .setImageResource(R.drawable.followed);
                                                            holderRef.attendText
                                                                    .setText("取消关注");
                                                            holderRef.attendText
                                                                    .setTextColor(0xFFDDC4A2);
                                                            // After a successful follow, the relation marker
                                                            // shows unless attended is 0, which matches the rule
                                                            // used when the row is bound.
                                                            if (item.userRela.attended == 0) {
                                                                holderRef.relationStatusView
                                                                        .setVisibility(View.GONE);
                                                            } else {
                                                                holderRef.relationStatusView
                                                                        .setVisibility(View.VISIBLE);
                                                            }
                                                        } else {
                                                            ToastUtil
                                                                    .showToast(getApplicationContext(),
                                                                            object.getMsg());
                                                        }

                                                        holderRef.hideFollowLoading();
                                                    }

                                                    @Override
                                                    public void onFailure(
                                                            int errorCode,
                                                            String msg) {
                                                        if (isFinishing()) {
                                                            return;
                                                        }
                                                        ToastUtil
                                                                .showToast(getApplicationContext(),
                                                                        msg);
                                                        holderRef.hideFollowLoading();
                                                    }
                                                });
                            }
                        } else {
                            // Passes the login-needed tip from resources and a label naming where
                            // the login was asked for.
                            McLauncherUtil.gotoLogin(
                                    UserMixtureSearchActivity.this,
                                    getResources().getString(
                                            R.string.comment_need_login_tips),
                                    "查找用户/添加好友");
                        }
                    }
                });
            } else {
                // A missing item or user gets a blank row with every optional view hidden, because
                // a recycled view may still show an earlier user.
                holder.nameText.setText("");
                holder.signatureText.setText("");
                holder.profileImage.setImageResource(R.drawable.user_profile_default);
                holder.authTypeImage.setVisibility(View.GONE);
                holder.relationStatusView.setVisibility(View.GONE);
                holder.actionView.setVisibility(View.GONE);
                holder.loadingImage.setVisibility(View.GONE);
                holder.myselfText.setVisibility(View.GONE);
            }
            // Set on every bind, so a recycled view opens the user it now shows. It returns early
            // for the blank rows above.
            cv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (item == null || item.user == null) {
                        return;
                    }
                    // Remembered so that onResume can refresh this user's relation after the home
                    // page closes, for example after a follow or block done there.
                    pendingUserId = item.user.getUserId();
                    Intent i = new Intent(UserMixtureSearchActivity.this,
                            UserHomePageActivity.class);
                    i.putExtra("userId", item.user.getUserId());
                    // The relation flags go under the keys "attent", "attented" and "black", each
                    // 0 when the item has no relation object.
                    i.putExtra("attent",
                            item.userRela == null ? 0 : item.userRela.attend);
                    i.putExtra(
                            "attented",
                            item.userRela == null ? 0 : item.userRela.attended);
                    i.putExtra("black",
                            item.userRela == null ? 0 : item.userRela.black);
                    startActivity(i);
                }
            });
            return cv;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.user_search_activity_layout);
        myType = this.getIntent().getIntExtra("my_type", 0);
        this.setTitleText("查找用户");
        // userType may come as an int extra or as a long extra. getIntExtra returns the default 0
        // for a long value, so for a long 3 the first read gives 0 and the second gives 3, cast to
        // int.
        userType = this.getIntent().getIntExtra("userType", 0);
        if (userType == 0) {
            userType = (int) this.getIntent().getLongExtra("userType", 0);
        }

        // initViews ends with loadUsers, and onResume runs after onCreate and calls loadUsers
        // again. So two page-1 requests go out at start.
        initViews();
    }

    private void initViews() {
        // Search is a separate screen; this list itself always queries with the same userType and
        // an empty second argument.
        findViewById(R.id.goto_search).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(
                                UserMixtureSearchActivity.this,
                                UserSearchActivity.class);
                        startActivity(i);
                    }
                });
        listView = (ListView) findViewById(R.id.list);
        connectLayout = (LinearLayout) findViewById(R.id.connect);
        connectDesc = (TextView) findViewById(R.id.connnet_desc);

        // Retry button on the offline panel; it runs the same load as the initial one.
        findViewById(R.id.btn_conect).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        loadUsers();
                    }
                });

        // The header and footer both open the star user screen. They are added before setAdapter,
        // as older ListView versions require for addHeaderView.
        headerView = LayoutInflater.from(this).inflate(R.layout.list_star_item,
                null);
        headerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 盒子明星用户
                Intent i = new Intent(UserMixtureSearchActivity.this,
                        StarUserActivity.class);
                startActivity(i);
            }
        });
        listView.addHeaderView(headerView);

        View footerView = LayoutInflater.from(this).inflate(
                R.layout.user_mixture_search_list_footer, null);
        footerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 盒子明星用户
                Intent i = new Intent(UserMixtureSearchActivity.this,
                        StarUserActivity.class);
                startActivity(i);
            }
        });
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);

        // First load. With no network this shows the offline panel in place of the list.
        loadUsers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The relation is refreshed only once a row has been tapped.
        if (pendingUserId > 0) {
            loadRelations();
        }
        // Every resume reloads from page 1, and appendUsers clears the list when a page-1 reply
        // arrives. So the list is rebuilt rather than extended.
        page = 1;
        loadUsers();
    }

    private void loadRelations() {
        // With no network, or no pending user, nothing is requested, and the row keeps the
        // relation it had.
        if (NetToolUtil.isNetworkAvailable(this) && pendingUserId > 0) {
            ServiceRegistry
                    .getAccountService()
                    .fetchUserRelative(pendingUserId,
                            new ValueCallback2<ApiResponse<UserRelativeResult>>() {

                                @Override
                                public boolean isCancelled() {
                                    return isFinishing();
                                }

                                @Override
                                public void onSuccess2(
                                        ApiResponse<UserRelativeResult> obj) {
                                    if (isFinishing()) {
                                        return;
                                    }
                                    if (obj.isSuccess()) {
                                        UserRelativeResult result = obj
                                                .getResult();
                                        // A successful reply without a nested relation leaves
                                        // every row unchanged.
                                        if (result == null
                                                || result.userRelaWrap == null
                                                || result.userRelaWrap.userRela == null) {
                                            return;
                                        }
                                        UserRelative rela = result.userRelaWrap.userRela;
                                        // Only the first row with the pending user id gets the new
                                        // relation. The loop returns at once, so any later rows
                                        // for the same user keep their old relation.
                                        for (UserItem item : users) {
                                            if (item != null && item.user != null && item.user.getUserId() == pendingUserId) {
                                                item.userRela = rela;
                                                adapter.notifyDataSetChanged();
                                                return;
                                            }
                                        }
                                    }
                                }

                                // A failed refresh is ignored and the row keeps its old relation.
                                @Override
                                public void onFailure(int errorCode, String msg) {
                                }
                            });
        }
    }

    private void loadUsers() {
        if (NetToolUtil.isNetworkAvailable(this)) {
            // The offline panel is hidden before the spinner is shown, so a retry from that panel
            // clears it.
            connectLayout.setVisibility(View.GONE);
            showLoading();
            // The page is captured at request time so the reply can be matched against the current
            // page. If the first of the two start-up replies advances page to 2, the second page-1
            // reply is then dropped by the check below.
            final int requestPage = page;
            ServiceRegistry.getAccountService().fetchUserResult(userType, "", page,
                    new ValueCallback2<ApiResponse<UserResult>>() {

                        @Override
                        public boolean isCancelled() {
                            return isFinishing();
                        }

                        @Override
                        public void onSuccess2(ApiResponse<UserResult> obj) {
                            if (isFinishing()) {
                                return;
                            }
                            // Runs before the page check, so the spinner goes away and the list
                            // becomes visible even when the reply is dropped.
                            hideLoading();
                            // A reply for a page other than the current one is ignored.
                            if (requestPage != page) {
                                return;
                            }
                            if (obj.isSuccess()) {
                                if (obj.getResult() != null) {
                                    appendUsers(obj.getResult());
                                }
                            } else {
                                // The server message is shown when it has one; otherwise a fixed
                                // request-failed text is shown.
                                if (!StringUtil.isEmpty(obj.getMsg())) {
                                    Toast.makeText(getApplicationContext(),
                                            obj.getMsg(), Toast.LENGTH_SHORT)
                                            .show();
                                } else {
                                    Toast.makeText(getApplicationContext(),
                                            "数据请求失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String msg) {
                            if (isFinishing()) {
                                return;
                            }
                            hideLoading();
                            Toast.makeText(getApplicationContext(), msg,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            // Offline: the list is hidden and the connect panel and its retry button are shown.
            // The no-network text is set only if the description view exists.
            listView.setVisibility(View.GONE);
            connectLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
            if (connectDesc != null) {
                connectDesc.setText(getResources().getString(
                        R.string.no_wifi_map));
            }
        }
    }

    private void appendUsers(UserResult obj) {
        if (obj == null) {
            return;
        }
        // A page-1 reply replaces the list, and any later page is appended to it.
        if (page == 1) {
            users.clear();
        }
        Page pageInfo = obj.page;
        if (pageInfo != null) {
            // With pageCount 3 and pageIndex 1, hasMore becomes true and page goes to 2. With
            // pageCount 1 and pageIndex 1, hasMore becomes false and page stays at 1. Without page
            // info, neither value changes.
            if (pageInfo.getPageCount() > pageInfo.getPageIndex()) {
                hasMore = true;
                page++;
            } else {
                hasMore = false;
            }
        }
        List<UserItem> items = obj.items;
        // Items are appended in server order, and null entries are kept; getView shows them as
        // blank rows. An empty or missing items list adds nothing, but the adapter is still
        // notified, so a page-1 clear is shown.
        if (items != null && items.size() > 0) {
            users.addAll(items);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showLoading() {
        // The loading views are looked up once and cached. If the layout has no loading view,
        // showLoading changes nothing and the list stays visible.
        if (loadingView == null) {
            loadingView = findViewById(R.id.loading);
            loadingIcon = (ImageView) findViewById(R.id.img);
        }
        if (loadingView != null) {
            listView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(this,
                    R.anim.round_loading);
            anim.setInterpolator(new LinearInterpolator());
            loadingIcon.startAnimation(anim);
        }
    }

    @Override
    public void hideLoading() {
        // The list is made visible even when there is no loading view, which undoes the list
        // hiding done by showLoading and by the offline branch.
        listView.setVisibility(View.VISIBLE);
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            loadingIcon.clearAnimation();
        }
    }

    /**
     * Holds one row's child views, plus whether a follow request is in flight for that row view.
     */
    class UserViewHolder {
        public UserViewHolder(ImageView profileImage,
                ImageView authTypeImage, TextView nameText,
                TextView signatureText, View actionView,
                View relationStatusView, ImageView attendIcon,
                TextView attendText, ImageView loadingImage, TextView myselfText) {
            this.profileImage = profileImage;
            this.authTypeImage = authTypeImage;
            this.nameText = nameText;
            this.signatureText = signatureText;
            this.actionView = actionView;
            this.relationStatusView = relationStatusView;
            this.attendIcon = attendIcon;
            this.attendText = attendText;
            this.loadingImage = loadingImage;
            this.myselfText = myselfText;
        }

        ImageView profileImage;
        ImageView authTypeImage;
        TextView nameText;
        TextView signatureText;
        View actionView;
        ImageView loadingImage;
        View relationStatusView;
        ImageView attendIcon;
        TextView attendText;
        /**
         * True from showFollowLoading until hideFollowLoading; getView reads it to choose between
         * the spinner and the follow button.
         */
        boolean followPending;
        TextView myselfText;

        /**
         * followPending is set only when a loading image exists, so a row without one never counts
         * as pending.
         */
        public void showFollowLoading() {
            if (actionView != null) {
                actionView.setVisibility(View.GONE);
            }
            if (loadingImage != null) {
                loadingImage.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(
                        UserMixtureSearchActivity.this, R.anim.round_loading);
                anim.setInterpolator(new LinearInterpolator());
                loadingImage.startAnimation(anim);
                followPending = true;
            }
        }

        /**
         * Clears followPending in all cases and restores the button, so a later rebind of this
         * view shows the button again.
         */
        public void hideFollowLoading() {
            if (actionView != null) {
                actionView.setVisibility(View.VISIBLE);
            }
            if (loadingImage != null) {
                loadingImage.setVisibility(View.GONE);
                loadingImage.clearAnimation();
            }
            followPending = false;
        }
    }
}
