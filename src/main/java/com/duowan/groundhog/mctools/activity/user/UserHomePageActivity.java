/*
 * Shows one user's profile page and the follow, blacklist, message, share and reward actions for
 * that user. The user id comes from a long extra, a string extra or a link's query parameter, in
 * that order. One batch of parallel network loads then fills the header and counts, and, for a
 * signed-in visitor, the relation flags and permission messages that later gate each action. A
 * three-page pager (works, posts, about) keeps its fragments in fragmentMap, so the touch
 * dispatcher can find them. Vertical drags collapse the header by giving topBarImage a negative
 * top padding, and any leftover movement is handed to the current fragment's own padding.
 */
package com.duowan.groundhog.mctools.activity.user;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.MainActivity;
import com.duowan.groundhog.mctools.activity.message.PrivateChatMainActivity;
import com.duowan.groundhog.mctools.activity.mine.MyActivity;
import com.duowan.groundhog.mctools.activity.mine.MyGradeActivity;
import com.duowan.groundhog.mctools.activity.mine.UserPostReplyFragment;
import com.duowan.groundhog.mctools.activity.mine.PersonalWorksFragment;
import com.duowan.groundhog.mctools.activity.reward.RewardRankActivity;
import com.duowan.groundhog.mctools.activity.reward.RewardDialog;
import com.duowan.groundhog.mctools.activity.user.message.UserMessageActivity;
import com.duowan.groundhog.mctools.activity.workshop.WorkshopHomePageActivity;
import com.duowan.groundhog.mctools.share.SharePlaformActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.widget.ClickableImageSpan;
import com.selbezo.app.widget.CustomViewPager;
import com.selbezo.app.widget.MyHorizontalScrollView;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.ShareEntity;
import com.selbezo.model.entity.UserRelaCount;
import com.selbezo.model.entity.UserRelative;
import com.selbezo.model.entity.UserRelativeResult;
import com.selbezo.model.entity.UserSettings;
import com.selbezo.model.entity.UserSettingsResult;
import com.selbezo.model.entity.loginentity.UserInfo;
import com.selbezo.model.entity.loginentity.UserMedal;
import com.selbezo.model.entity.loginentity.UserMedalResult;
import com.selbezo.model.entity.loginentity.UserSimple;
import com.selbezo.model.entity.loginentity.UserWorkCountRespone;
import com.selbezo.model.entity.reward.CanBeRewardResult;
import com.selbezo.netapi.ApiClient;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.netapi.response.ResultCallback;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is also the pager's page-change listener, the click listener for every header and
 * menu button, and the callback target for the reward dialog.
 */
public class UserHomePageActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, RewardDialog.RewardCallback {

    private CustomViewPager viewPager;
    
    private ImageView faceImage;

    private TextView nameText;

    private TextView userNameText;

    private TextView signatureText;

    private ImageView authTypeImage;

    /**
     * Follow and blacklist flags of the viewed user (1 means set). This stays null until
     * loadRelative succeeds, and toggleAttend and toggleBlacklist do nothing while it is null.
     */
    private UserRelative userRelative;

    /**
     * Follow and fan totals, written by loadRelaCount and shown by refreshCounts.
     */
    private UserRelaCount relaCount;
    /**
     * A non-empty server message here blocks following: toggleAttend shows the message instead of
     * sending the request. loadAttendStatus sets it and clears it.
     */
    private String attendErrorMsg;
    /**
     * A non-empty value makes openPrivateChat show this message instead of opening the chat.
     * loadPrivateMsgStatus sets it and clears it.
     */
    private String privateMsgErrorMsg;

    /**
     * Offset passed to every positioned toast on this screen.
     */
    private int toastOffset;

    private View topBarImage;
    private View userLayout;
    private View topBar;
    private View topBarBtnLayout;
    private View shade;
    private View menu;
    private View topBarMore;
    private MyHorizontalScrollView tabBar;
    private Dialog blacklistDialog;
    /**
     * Last touch position seen by dispatchTouchEvent. The value -1000 in both fields means no
     * position has been recorded yet.
     */
    private float touchX;
    private float touchY;
    /**
     * Profile loaded by loadUserInfo. Click handlers check it for null because they can run before
     * the load returns.
     */
    public UserInfo userInfo;
    public UserSettings userSettings;
    /**
     * Resolved in onCreate. It stays -1 when no source gives a valid id, and every request below
     * uses it as it is.
     */
    private Long userId = null;
    /**
     * Fragments created by HomePagerAdapter, keyed by page position 0 to 2. scrollTopBar casts
     * these entries to their concrete fragment types.
     */
    private Map<Integer, Fragment> fragmentMap = new HashMap<Integer, Fragment>();

    /**
     * Lets pageHandler jump to the about page only once. It is cleared only when that jump
     * actually happens.
     */
    boolean autoSwitchPending = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.user_homepage_activity);
        // getLongExtra returns the default -1 when the extra is missing, so the null half of the
        // next check cannot hold here.
        userId = this.getIntent().getLongExtra("userId", -1);
        if (userId == null||userId==-1) {
            // Fallback for callers that pass the id as a string extra. Text that does not parse
            // also gives -1.
            userId = StringUtil.parseLongOrDefault(this.getIntent().getStringExtra("userId"), -1l);
        }
        if (userId == null||userId==-1) {
        	// Last fallback is a link's "userid" query parameter. Marking fromExternalLink makes
        	// Back and the back button open the main screen instead of just closing this one.
        	Uri uri = getIntent().getData();
        	if (uri != null) {
        		String sid = uri.getQueryParameter("userid");
        		userId = StringUtil.parseLongOrDefault(sid, -1l);
        		fromExternalLink = true;
        	}
        }

        StatisticsUtil.onEvent(this, "user_home_click", null);

        topBarImage = this.findViewById(R.id.top_bar_img);
        userLayout = this.findViewById(R.id.user_layout);
        // 20dp in pixels. scrollTopBar uses it as the band near full collapse where the shade is
        // shown or hidden; at 3x density this is 60px.
        scrollThreshold = DisplayUtil.dip2px(this, 20);
        topBar = this.findViewById(R.id.top_bar);
        topBarBtnLayout = this.findViewById(R.id.top_bar_btn_layout);
        shade = this.findViewById(R.id.shade);
        menu = this.findViewById(R.id.menu);
        topBarMore = this.findViewById(R.id.top_bar_more);
        homepageTopImage = (ImageView) this.findViewById(R.id.homepage_top_img);

        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        HomePagerAdapter homePagerAdapter = new HomePagerAdapter(this.getSupportFragmentManager());
        viewPager.setAdapter(homePagerAdapter);
        // With three pages, a limit of 3 keeps every fragment attached. scrollTopBar relies on
        // this when it reaches into fragmentMap for pages other than the current one.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOnPageChangeListener(this);

        DisplayUtil.initWindowStyle(this);

        nameText = (TextView) this.findViewById(R.id.name);
        userNameText = (TextView) this.findViewById(R.id.user_name);
        signatureText = (TextView) this.findViewById(R.id.signiture);

        authTypeImage = (ImageView) this.findViewById(R.id.auth_type_image);
        authTypeImage.setVisibility(View.VISIBLE);

        tabBar = (MyHorizontalScrollView) this.findViewById(R.id.tap_bar);

        this.findViewById(R.id.attended_num_layout).setOnClickListener(this);
        this.findViewById(R.id.attend_num_layout).setOnClickListener(this);
        this.findViewById(R.id.top_bar_more).setOnClickListener(this);
        this.findViewById(R.id.menu_item_share).setOnClickListener(this);
        this.findViewById(R.id.menu_item_setting).setOnClickListener(this);
        this.findViewById(R.id.menu_item_black).setOnClickListener(this);
        this.findViewById(R.id.attention_btn).setOnClickListener(this);
        this.findViewById(R.id.private_msg_btn).setOnClickListener(this);
        this.findViewById(R.id.auth_type_name).setOnClickListener(this);

        faceImage = (ImageView) this.findViewById(R.id.face);

        faceImage.setOnClickListener(this);

        authTypeNameText = (TextView) this.findViewById(R.id.auth_type_name);

        workshopText = (TextView) this.findViewById(R.id.workshop);
        workshopText.setOnClickListener(this);

        backButton = this.findViewById(R.id.returnBack);
        backButton.setOnClickListener(this);

        attendedNumText = (TextView) this.findViewById(R.id.attended_num);
        attendNumText = (TextView) this.findViewById(R.id.attend_num);
        menuShareText = (TextView) this.findViewById(R.id.menu_item_share);
        blackText = (TextView) this.findViewById(R.id.menu_item_black);
        attentionBtnText = (TextView) this.findViewById(R.id.attention_btn);
        menuSettingText = (TextView) this.findViewById(R.id.menu_item_setting);
        privateMsgBtnText = (TextView) this.findViewById(R.id.private_msg_btn);
        attendLayout = this.findViewById(R.id.attend_layout);
        medalOutLayer = (LinearLayout) findViewById(R.id.medal_out_layer);
        medalLayout = (LinearLayout) findViewById(R.id.medal_layout);
        rewardLayout = this.findViewById(R.id.reward_layout);
        rewardBtn = this.findViewById(R.id.user_home_reward_btn);
        rewardBtn.setOnClickListener(this);
        this.findViewById(R.id.user_home_reward_goto_rank).setOnClickListener(this);
        // isSelf needs userId to be resolved first. Own profiles hide the blacklist entry and the
        // follow/message row, and rename the last tab and the settings entry.
        if (isSelf()) {
            blackText.setVisibility(View.GONE);
            this.findViewById(R.id.menu_black_line).setVisibility(View.GONE);
            attendLayout.setVisibility(View.GONE);
            // The first tab's title is replaced later by loadWorkCount with the work count.
            tabBar.setup(this, 3, new String[] { "作品", "帖子", "关于我" }, viewPager);
            menuSettingText.setText("编辑资料");
        } else {
            tabBar.setup(this, 3, new String[] { "作品", "帖子", "关于TA" }, viewPager);
        }

        // An out-of-range index falls back to the first page; for example, pageIndex 5 opens page
        // 0.
        int targetPageIndex = this.getIntent().getIntExtra("pageIndex", 0);
        if (targetPageIndex < 0 || targetPageIndex > 2) {
            targetPageIndex = 0;
        }
        viewPager.setCurrentItem(targetPageIndex);

        // Network loads start only after all views are bound, because their callbacks write
        // straight into these views.
        loadAll();
        // Reports the app start to the push service on each creation of this screen.
        PushAgent.getInstance(this).onAppStart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.returnBack: {
           	// When the page was opened from a link, the main screen is started before this one
           	// closes.
           	if (fromExternalLink) {
        		startActivity(new Intent(this, MainActivity.class));
        	}
            this.finish();
            break;
        }
        case R.id.top_bar_more:
            toggleMenu();
            break;
        // Opens the list of people this user follows (my_type 0). The user must be signed in and
        // the profile must already be loaded.
        case R.id.attend_num_layout:
            if (MyApplication.getInstance().isLoggedIn()) {
        		if(userInfo!=null){
	                Intent myattendIntent = new Intent(this, MyActivity.class);
	                myattendIntent.putExtra("my_type", 0);
	                myattendIntent.putExtra("user_id", this.userId);
	                myattendIntent.putExtra("user_nickname", userInfo.getNickName());
	                startActivity(myattendIntent);
        		}
            } else {
                McLauncherUtil.gotoLogin(this, null, "个人主页");
              
            }
            break;
        // Same as the previous case, but opens the fan list (my_type 1).
        case R.id.attended_num_layout:
            if (MyApplication.getInstance().isLoggedIn()) {
            	if(userInfo!=null){
	                Intent myattendedIntent = new Intent(this, MyActivity.class);
	                myattendedIntent.putExtra("my_type", 1);
	                myattendedIntent.putExtra("user_id", this.userId);
	                myattendedIntent.putExtra("user_nickname", userInfo.getNickName());
	                startActivity(myattendedIntent);
            	}
            } else {
            	  McLauncherUtil.gotoLogin(this, null, "个人主页");
            }
            break;
        case R.id.user_home_reward_btn:{
        	// The RewardDialog arguments read rewardResult.item.tipUser. rewardResult is set only
        	// in loadReward, which is also the only place that reveals the reward layout holding
        	// this button.
        	if (userInfo != null) {
        		new RewardDialog(this, R.style.reward_dialog, userInfo, 400, userInfo.userId, rewardResult.item.tipUser, this).show();
        	}
        	break;
        }
        case R.id.user_home_reward_goto_rank: {
            if(userInfo != null) {
            	StatisticsUtil.onEvent(this, "reward_goto_rank_enter", "param", "个人主页");
            	startActivity(new Intent(this, RewardRankActivity.class).putExtra("user", userInfo));
            }
        	break;
        }
        case R.id.auth_type_name:
        	StatisticsUtil.onEvent(this,"homepage_click_authtype",null);
        	// Hands a fixed in-app link to the launcher helper, which resolves it.
        	McLauncherUtil.handleUrlScheme(this, "selbezo://2/83011");
        	break;
        case R.id.workshop:
        	if (userInfo != null && userInfo.apiStudio != null) {
                Intent intent = new Intent(this, WorkshopHomePageActivity.class);
                intent.putExtra("workshopId", userInfo.apiStudio.id);
                startActivity(intent);
        	}
        	break;
        case R.id.attention_btn:
            toggleAttend();
            break;
        case R.id.private_msg_btn:
            openPrivateChat();
            break;
        case R.id.menu_item_share:
            menuOpen = false;
            menu.setVisibility(View.GONE);
            shareHomepage();
            break;
        case R.id.menu_item_setting:
        {
        	menuOpen = false;
            menu.setVisibility(View.GONE);
            // Uses the fully qualified name because the imported UserSettings is the settings
            // entity, not this screen.
            Intent intent = new Intent(this, com.duowan.groundhog.mctools.activity.login.UserSettings.class);
        	// The profile is passed only for another user's page; an own profile opens the
        	// settings screen without it.
        	if (userInfo != null && !isSelf()) {            		
        		intent.putExtra("userInfo", userInfo);
        	}
        	startActivity(intent);
            break;
        }
        case R.id.menu_item_black:
            menuOpen = false;
            // The menu state is cleared before toggleBlacklist runs, because it may open a
            // confirmation dialog.
            toggleBlacklist();
            menu.setVisibility(View.GONE);
            break;
        }
    }

    /**
     * False while userId is null; otherwise it compares the viewed id with the signed-in account
     * id from the application.
     */
    public boolean isSelf() {
        return userId != null && userId == MyApplication.getInstance().getSsoUserId();
    }

    /**
     * Whether the overflow menu is showing. toggleMenu, the menu item clicks, Back and outside
     * touches keep this in step with the menu's visibility.
     */
    boolean menuOpen;
    /**
     * Largest upward header shift in pixels. Zero means it is not measured yet, and scrollTopBar
     * computes it on first use.
     */
    int scrollLimit;
    int scrollThreshold;



    TextView authTypeNameText;
    TextView workshopText;
    View backButton;
    TextView attendedNumText;
    TextView attendNumText;
    TextView menuShareText;
    TextView blackText;
    TextView attentionBtnText;
    TextView menuSettingText;
    TextView privateMsgBtnText;
    View attendLayout;
    /**
     * True while the collapsed-header shade and compact name are showing, so the fade animation
     * starts only once per collapse.
     */
    boolean topBarShaded;
    /**
     * Set when the id came from a link, so leaving this screen leads to the main screen.
     */
    boolean fromExternalLink;

    View rewardLayout;
    View rewardBtn;
    
    /**
     * The reward data from loadReward that the reward dialog needs.
     */
    CanBeRewardResult rewardResult;
    
    LinearLayout medalOutLayer;
    LinearLayout medalLayout;
	ImageView homepageTopImage;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open menu and consumes the key, so the screen stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && menuOpen) {
            toggleMenu();
            return true;
        }
        // From a link, Back opens the main screen and finishes, then still passes the key to the
        // default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK && fromExternalLink){
        	Intent intent = new Intent(this, MainActivity.class);
        	startActivity(intent);
        	finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void finish() {
        // When this is the last activity in its task, the main screen is started first, so leaving
        // does not exit the app.
        if (isTaskRoot()) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        super.finish();
    }

    private void showBlacklistConfirm() {
        // The dialog object is reused, but its content view and listeners are rebuilt on every
        // call.
        if (blacklistDialog == null) {
            blacklistDialog = new Dialog(UserHomePageActivity.this, R.style.loading_dialog);
        }
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_message_confirm, null);
        TextView contentTextView = (TextView) contentView.findViewById(R.id.dialog_content);
        contentTextView.setText(R.string.blacklist_pull_confirm);
        Button okButton = (Button) contentView.findViewById(R.id.ok);
        Button cancelButton = (Button) contentView.findViewById(R.id.cancel);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds the blacklist entry through fetchApiResult with code 5. The reverse in
                // toggleBlacklist uses reportUserAction with the same code.
                ServiceRegistry.getAccountService().fetchApiResult(5, userId, new ValueCallback2<ApiResponse>() {
                    @Override
                    public boolean isCancelled() {
                        return isFinishing();
                    }
                    @Override
                    public void onSuccess2(ApiResponse response) {
                        // On success the local flags are updated at once: blacklisted, and both
                        // follow directions cleared. Then the button is redrawn and both
                        // permission messages are fetched again, because blacklisting can change
                        // them.
                        if (response.isSuccess()) {
                            ToastUtil.showToastWithOffset(getApplicationContext(), "已拉入黑名单", toastOffset);
                            if (userRelative != null) {
                                userRelative.black = 1;
                                userRelative.attend = 0;
                                userRelative.attended = 0;
                            }
                            refreshFollowButton();
                            loadAttendStatus();
                            loadPrivateMsgStatus();
                        } else {
                            ToastUtil.showToastWithOffset(getApplicationContext(), response.getMsg(), toastOffset);
                        }
                    }
                    @Override
                    public void onFailure(int errorCode, String msg) {
                        ToastUtil.showToastWithOffset(getApplicationContext(), msg, toastOffset);
                    }
                });
                // The dialog closes as soon as the request is sent; the toast reports the outcome
                // later.
                blacklistDialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                blacklistDialog.dismiss();
            }
        });
        Display display = this.getWindowManager().getDefaultDisplay();
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The dialog takes 83% of the display width; on a 1080px-wide screen that is (int)896.4,
        // or 896px.
        p.width = (int) (display.getWidth() * 0.83);
        blacklistDialog.setCanceledOnTouchOutside(true);
        blacklistDialog.setCancelable(true);
        blacklistDialog.setContentView(contentView, p);
        blacklistDialog.show();
    }

    /**
     * Guards run in order: offline shows a toast, signed-out goes to sign-in, and a relation that
     * is not loaded yet returns silently. Only then is the black flag checked.
     */
    private void toggleBlacklist() {
        if (!NetToolUtil.isNetworkAvailable(this)) {
            ToastUtil.showResToastWithOffset(getApplicationContext(), R.string.connect_net, toastOffset);
            return;
        } else if (!MyApplication.getInstance().isLoggedIn()) {
            McLauncherUtil.gotoLogin(this, getResources().getString(R.string.comment_need_login_tips), "个人主页");
            return;
        } else if (userRelative == null) {
            return;
        }
        // Already blacklisted means removal is done at once; adding goes through the confirmation
        // dialog.
        if (userRelative.black == 1) {
            ServiceRegistry.getAccountService().reportUserAction(5, userId,new ValueCallback2<ApiResponse>() {
                @Override
                public boolean isCancelled() {
                    return isFinishing();
                }
                @Override
                public void onSuccess2(ApiResponse response) {
                    if (response.isSuccess()) {
                        ToastUtil.showToastWithOffset(getApplicationContext(), "已移出黑名单", toastOffset);
                        // Removal also clears both follow flags and reloads the counts, because
                        // the fan and follow totals may have changed.
                        userRelative.black = 0;
                        userRelative.attend = 0;
                        userRelative.attended = 0;
                        refreshFollowButton();
                        loadAttendStatus();
                        loadPrivateMsgStatus();
                        loadRelaCount();
                    } else {
                        ToastUtil.showToastWithOffset(getApplicationContext(), response.getMsg(), toastOffset);
                    }
                }
                @Override
                public void onFailure(int errorCode, String msg) {
                    ToastUtil.showToastWithOffset(getApplicationContext(), msg, toastOffset);
                }
            });
        } else {
            showBlacklistConfirm();
        }
    }

    /**
     * Follows or unfollows depending on userRelative.attend, behind the same network, sign-in and
     * loaded-relation guards as toggleBlacklist.
     */
    private void toggleAttend() {
        if (!NetToolUtil.isNetworkAvailable(this)) {
            ToastUtil.showResToastWithOffset(getApplicationContext(), R.string.connect_net, toastOffset);
            return;
        } else if (!MyApplication.getInstance().isLoggedIn()) {
            McLauncherUtil.gotoLogin(this, getResources().getString(R.string.comment_need_login_tips), "个人主页");
            return;
        } else if (userRelative == null) {
            return;
        }
        // attend is 1 when the signed-in user already follows this one, so this branch unfollows
        // through reportUserAction with code 1.
        if (userRelative.attend == 1) {
        	StatisticsUtil.onEvent(this,"homepage_attend",null);
            ServiceRegistry.getAccountService().reportUserAction(1, userId, new ValueCallback2<ApiResponse>() {
                @Override
                public boolean isCancelled() {
                    return isFinishing();
                }
                @Override
                public void onSuccess2(ApiResponse response) {
                    if (response.isSuccess()) {
                        ToastUtil.showToastWithOffset(getApplicationContext(), "已取消关注", toastOffset);
                        // Only the local follow flag changes; the counts are fetched again rather
                        // than adjusted here.
                        userRelative.attend = 0;
                        refreshFollowButton();
                        loadRelaCount();
                    } else {
                        ToastUtil.showToastWithOffset(getApplicationContext(), response.getMsg(), toastOffset);
                    }
                }
                @Override
                public void onFailure(int errorCode, String msg) {
                    ToastUtil.showToastWithOffset(getApplicationContext(), msg, toastOffset);
                }
            });
        } else {
        	StatisticsUtil.onEvent(this,"homepage_unattend",null);
            // A stored message from loadAttendStatus blocks the request, and the user sees that
            // message instead.
            if (attendErrorMsg == null || attendErrorMsg.isEmpty()) {
                ServiceRegistry.getAccountService().fetchApiResult(1, userId,new ValueCallback2<ApiResponse>() {
                    @Override
                    public boolean isCancelled() {
                        return isFinishing();
                    }
                    @Override
                    public void onSuccess2(ApiResponse response) {
                        if (response.isSuccess()) {
                            ToastUtil.showToastWithOffset(getApplicationContext(), "关注成功", toastOffset);
                            // The button is updated from the local flag before the new counts
                            // arrive.
                            userRelative.attend = 1;
                            refreshFollowButton();
                            loadRelaCount();
                        } else {
                            ToastUtil.showToastWithOffset(getApplicationContext(), response.getMsg(), toastOffset);
                        }
                    }
                    @Override
                    public void onFailure(int errorCode, String msg) {
                        ToastUtil.showToastWithOffset(getApplicationContext(), msg, toastOffset);
                    }
                });
            } else {
                ToastUtil.showToastWithOffset(getApplicationContext(), attendErrorMsg, toastOffset);
            }
        }
    }

    /**
     * The network and sign-in guards come first; after that, a stored message from
     * loadPrivateMsgStatus replaces opening the chat.
     */
    private void openPrivateChat() {
        if (!NetToolUtil.isNetworkAvailable(this)) {
            ToastUtil.showResToastWithOffset(getApplicationContext(), R.string.connect_net, toastOffset);
        } else if (!MyApplication.getInstance().isLoggedIn()) {
            McLauncherUtil.gotoLogin(this, getResources().getString(R.string.comment_need_login_tips), "个人主页");
        } else if (privateMsgErrorMsg == null || privateMsgErrorMsg.isEmpty()) {
            Intent intent = new Intent(this, PrivateChatMainActivity.class);
            intent.putExtra("sendUserId", userId);
            // The profile fields are passed as null when the profile has not loaded, so the chat
            // screen may start without them.
            intent.putExtra("signature", userInfo == null ? null : userInfo.getSignature());
            intent.putExtra("avatarUrl", userInfo == null ? null : userInfo.getAvatarUrl());
            intent.putExtra("nickName", userInfo == null ? null : userInfo.getNickName());
            startActivity(intent);
        } else {
            ToastUtil.showToastWithOffset(getApplicationContext(), privateMsgErrorMsg, toastOffset);
        }
    }

    /**
     * Shares a snapshot of the header card along with a title, text and page link built from the
     * loaded profile. Nothing happens before the profile loads.
     */
    private void shareHomepage() {
        if (userInfo == null) {
            return;
        }
        StatisticsUtil.onEvent(this, "user_share_others_homepage", "分享他人主页");
        // The back button is hidden only while the drawing cache is built, so it does not appear
        // in the snapshot.
        backButton.setVisibility(View.INVISIBLE);
        View view = this.findViewById(R.id.user_layout);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        backButton.setVisibility(View.VISIBLE);
        String tagUrl = "http://share.example/box/user/shareV2/1/" + userId + ".html";
        ShareEntity shareJson = new ShareEntity();
        shareJson.setTitle(userInfo.getNickName() + "的个人空间分享");
        shareJson.setContent("哇哦，这是" + userInfo.getNickName() + "的个人空间哦，快来MC盒子关注Ta吧！");
        shareJson.setTagUrl(tagUrl);
        // With no snapshot the share is dropped and a retry toast is shown.
        if (bitmap == null) {
            ToastUtil.showToast(this, "加载分享内容失败，请重试！");
            return;
        }
        // The bitmap is saved as a JPEG whose name carries the current time, so every share gets
        // its own file. Its file Uri becomes the share image.
        Uri uri = Uri.fromFile(McLauncherUtil.saveBitmapAsJpeg(bitmap, "usercard_" + System.currentTimeMillis()));
        shareJson.setImgUrl(uri.toString());
        // The cache is released only after the bitmap has been written out.
        view.destroyDrawingCache();
        Intent intent = new Intent(this, SharePlaformActivity.class);
        intent.putExtra("ShareEntity", shareJson);
        startActivity(intent);
    }

    private void toggleMenu() {
        if (menuOpen) {
            menuOpen = false;
            menu.setVisibility(View.GONE);
        } else {
            menuOpen = true;
            menu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Offline, no request is sent and the name field shows the load error.
     */
    private void loadAll() {
        if (NetToolUtil.isNetworkAvailable(this)) {
            // These requests run in parallel with no ordering, and each callback updates only its
            // own views or fields.
            loadUserInfo();
            loadSettings();
            loadRelaCount();
            loadMedals();
            loadWorkCount();
            loadReward();
            // Relation and permission state only matter when a signed-in user views someone else,
            // so only that case loads them.
            if (MyApplication.getInstance().isLoggedIn() && !isSelf()) {
                loadRelative();
                loadAttendStatus();
                loadPrivateMsgStatus();
            }
        } else {
            nameText.setText(R.string.userhome_resource_load_error);
            ToastUtil.showResToastWithOffset(getApplicationContext(), R.string.connect_net, toastOffset);
        }
    }
    
    private void loadReward() {
    	// isDone stops delivery once the activity is finishing, and onSuccess checks the same
    	// thing again before touching views.
    	ApiClient.getInstance().getCanBeReward(MyApplication.getInstance().getRequestHeaders(), userId, new ResultCallback<CanBeRewardResult>(){
			@Override
			public boolean isDone() {
				return isFinishing();
			}
			@Override
			public void onSuccess(CanBeRewardResult res) {
				if (isFinishing()) {
					return;
				}
				// The reward row appears only when a tip target is present. The button is enabled
				// only if that target is not the signed-in user; otherwise it keeps its state from
				// the layout.
				if (res != null && res.item != null && res.item.tipUser != null) {
					rewardResult = res;
					rewardLayout.setVisibility(View.VISIBLE);
					if (res.item.tipUser.userId != MyApplication.getInstance().getSsoUserId()) {
						rewardBtn.setEnabled(true);
					}
				}
			}
			@Override
			public void onError(int errorCode, String msg) {}
		});
    }

    private void loadWorkCount() {
        ServiceRegistry.getAccountService().fetchWorkCount(userId, new ValueCallback2<UserWorkCountRespone>() {
            @Override
            public boolean isCancelled() {
                return isFinishing();
            }
            @Override
            public void onSuccess2(UserWorkCountRespone res) {
                if (res != null) {
                    // Puts the count into the first tab's title; a count of 12 gives "作品 12".
                    tabBar.setTabText(0, "作品 " + res.count);
                }
            }
            @Override
            public void onFailure(int errorCode, String msg) {
            }
        });
    }

    private void loadMedals() {
        ServiceRegistry.getAccountService().fetchUserMedals(userId, new ValueCallback2<ApiResponse<UserMedalResult>>() {
            @Override
            public boolean isCancelled() {
                return isFinishing();
            }
            @Override
            public void onSuccess2(ApiResponse<UserMedalResult> res) {
                // The medal strip is filled only from a successful, non-empty list; otherwise it
                // keeps its layout visibility.
                if (res != null && res.isSuccess() && res.getResult() != null && res.getResult().items != null
                        && res.getResult().items.size() > 0) {
                    showMedals(res.getResult().items);
                }
            }
            @Override
            public void onFailure(int errorCode, String msg) {
                ToastUtil.showToast(UserHomePageActivity.this, msg);
            }
        });
    }

    /**
     * Adds one tappable icon per medal that has an icon URL and skips the rest. Every icon opens
     * the same medal screen for this user. The strip is hidden for an empty or null list.
     */
    private void showMedals(List<UserMedal> medals) {
        if (medals != null && medals.size() > 0) {
            medalOutLayer.setVisibility(View.VISIBLE);
            LayoutInflater inflater = LayoutInflater.from(this);
            for (UserMedal userMedal : medals) {
                if (userMedal != null && userMedal.medal != null && !StringUtil.isEmpty(userMedal.medal.iconUrl)) {
                    View imageContainer = inflater.inflate(R.layout.homepage_medal_image, null);
                    imageContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StatisticsUtil.onEvent(UserHomePageActivity.this, "homepage_click_medal", null);
                            Intent intent = new Intent(UserHomePageActivity.this, MedalActivity.class);
                            intent.putExtra("userId", userId);
                            if (userInfo != null)
                                intent.putExtra("userName", userInfo.getNickName());
                            startActivity(intent);
                        }
                    });
                    ImageView medalImage = (ImageView) imageContainer.findViewById(R.id.image);
                    ImageLoader.displayImageFlagged(this, userMedal.medal.iconUrl, medalImage, true);
                    // Views are appended to medalLayout without removing earlier ones.
                    medalLayout.addView(imageContainer);
                }
            }
        } else {
            medalOutLayer.setVisibility(View.GONE);
        }
    }

    private void loadUserInfo() {
        ServiceRegistry.getAccountService().fetchUserSimple(userId, new ValueCallback2<UserSimple>() {
            @Override
            public boolean isCancelled() {
                return isFinishing();
            }
            @Override
            public void onSuccess2(UserSimple userInfo) {
                MyApplication application = MyApplication.getInstance();
                if (userInfo != null && userInfo.getUserSimple() != null) {
                    try {
                        UserHomePageActivity.this.userInfo = userInfo.getUserSimple();
                        // When the profile belongs to the signed-in user, the copy cached in the
                        // application is replaced with this fresher one.
                        if (application != null && UserHomePageActivity.this.userInfo.getUserId() == application.getSsoUserId()) {
                            application.setUserInfo(UserHomePageActivity.this.userInfo);
                        }
                        // For an authenticated user, the badge image and label each appear only if
                        // their own field is non-empty. For anyone else the label is hidden.
                        if (UserHomePageActivity.this.userInfo.isAuthed()) {
                            if (!StringUtil.isEmpty(UserHomePageActivity.this.userInfo.authTypeImgUrl)) {
                                authTypeImage.setVisibility(View.VISIBLE);
                                ImageLoader.displayImageFlagged(UserHomePageActivity.this,
                                        UserHomePageActivity.this.userInfo.authTypeImgUrl, authTypeImage, true);
                            }
                            if (!StringUtil.isEmpty(UserHomePageActivity.this.userInfo.getUserAuth())) {
                                authTypeNameText.setVisibility(View.VISIBLE);
                                authTypeNameText.setText(String.format("盒子认证：%s", UserHomePageActivity.this.userInfo.getUserAuth()));
                                authTypeNameText.setVisibility(View.VISIBLE);
                            } else {
                                authTypeNameText.setVisibility(View.GONE);
                            }
                        } else {
                            authTypeNameText.setVisibility(View.GONE);
                        }
                        // The workshop link is shown only when a workshop with a name is attached.
                        // Its click handler reads apiStudio.id.
                        if (UserHomePageActivity.this.userInfo.apiStudio != null
                                && !StringUtil.isEmpty(UserHomePageActivity.this.userInfo.apiStudio.name)) {
                            workshopText.setVisibility(View.VISIBLE);
                            workshopText.setText(UserHomePageActivity.this.userInfo.apiStudio.name);
                        } else {
                            workshopText.setVisibility(View.GONE);
                        }
                        if (!StringUtil.isEmpty(UserHomePageActivity.this.userInfo.getNickName())) {
                        	boolean isVip = UserHomePageActivity.this.userInfo != null && !TextUtils.isEmpty(UserHomePageActivity.this.userInfo.permItemCodeStr);
                        			// Styles the name and attaches the clickable icons. The
                        			// listener decides what was tapped by the object tied to the
                        			// icon's span.
                        			UserIconHelper.applyUserStyle(UserHomePageActivity.this, nameText, UserHomePageActivity.this.userInfo, isVip, true, true, false,
                                    new ClickableImageSpan.ClickListener() { 
										@Override
										public void onClick(View v, Object wobj) {
											// A tap on the grade icon matches gradeScore.icon and
											// opens the grade page. The object "vip_icon_big"
											// opens the VIP center instead.
											if (UserHomePageActivity.this.userInfo.gradeScore != null && UserHomePageActivity.this.userInfo.gradeScore.icon != null && UserHomePageActivity.this.userInfo.gradeScore.icon.equals(wobj)) {
					                        	openGrade(UserHomePageActivity.this.userInfo.getUserId());
					                        	StatisticsUtil.onEvent(UserHomePageActivity.this,"homepage_click_grade",null);
											} else if ("vip_icon_big".equals(wobj)) {
												McLauncherUtil.openVipCenter(UserHomePageActivity.this, 2);
											}
										}
									});
                        }
						// A non-empty permission code string switches the header background to its
						// VIP version.
						if(UserHomePageActivity.this.userInfo!=null && !TextUtils.isEmpty(UserHomePageActivity.this.userInfo.permItemCodeStr)){
							homepageTopImage.setImageResource(R.drawable.user_homepage_top_bg_vip);
						}else{
							homepageTopImage.setImageResource(R.drawable.user_homepage_top_bg);
						}
                        if (!StringUtil.isEmpty(UserHomePageActivity.this.userInfo.getSignature())) {
                            signatureText.setText(UserHomePageActivity.this.userInfo.getSignature());
                        }
                        if (!StringUtil.isEmpty(UserHomePageActivity.this.userInfo.getAvatarUrl())) {
                        	String headUrl=UserHomePageActivity.this.userInfo.getAvatarUrl();
                            // An avatar URL that is the text "null" or only whitespace is treated
                            // as missing and gets the default picture.
                            if(headUrl!=null && !headUrl.equals("null") && !headUrl.trim().equals("")){
	                            ImageLoader.displayImage(UserHomePageActivity.this, headUrl, faceImage, new ImageLoader.ImageCallback() {
									@Override
									public void onSuccess() {
										// The circle background is added only after the avatar
										// loads, so a failed load leaves the view unchanged.
										faceImage.setBackgroundResource(R.drawable.circle);
									}
									@Override
									public void onError() {
									}
								});
                            }else{
                            	faceImage.setImageResource(R.drawable.user_profile_default);
                            }
                        }else{
                        	faceImage.setImageResource(R.drawable.user_profile_default);
                        }
                    } catch (Exception e) {
                    	StatisticsUtil.onEvent(UserHomePageActivity.this, "exception_userhomepage_getUserInfo",
                      			String.format("2-user id: %d, user name:%s, user headurl:%s", 
                      					UserHomePageActivity.this.userInfo.getUserId(),
                      					UserHomePageActivity.this.userInfo.getNickName() == null ? "null" : UserHomePageActivity.this.userInfo.getNickName(),
                      					UserHomePageActivity.this.userInfo.getAvatarUrl() == null ? "null" : UserHomePageActivity.this.userInfo.getAvatarUrl()));
                        e.printStackTrace();
                    }
                } else {
                    nameText.setText(R.string.userhome_resource_load_error);
                }
            }
            @Override
            public void onFailure(int errorCode, String msg) {
                nameText.setText(R.string.userhome_resource_load_error);
            }
        });
    }

    private void loadSettings() {
        ServiceRegistry.getAccountService().fetchUserSettings(userId, new ValueCallback2<UserSettingsResult>() {
            @Override
            public boolean isCancelled() {
                return isFinishing();
            }
            @Override
            public void onSuccess2(UserSettingsResult res) {
                if (res != null) {
                    // Kept only for onGotoComment, which reads msgBoard from it.
                    userSettings = res.userSetting;
                }
            }
            @Override
            public void onFailure(int errorCode, String msg) {
                ToastUtil.showToastWithOffset(getApplicationContext(), msg, toastOffset);
            }
        });
    }

    private void loadRelaCount() {
        ServiceRegistry.getAccountService().fetchUserRelaCount(userId, new ValueCallback2<ApiResponse<UserRelaCount>>() {
            @Override
            public boolean isCancelled() {
                return isFinishing();
            }
            @Override
            public void onSuccess2(ApiResponse<UserRelaCount> res) {
                if (res != null && res.isSuccess()) {
                    // The result is stored even if it is null; refreshCounts then shows zeros.
                    relaCount = res.getResult();
                    refreshCounts();
                }
            }
            @Override
            public void onFailure(int errorCode, String msg) {
                ToastUtil.showToastWithOffset(getApplicationContext(), msg, toastOffset);
            }
        });
    }

    private void loadRelative() {
        ServiceRegistry.getAccountService().fetchUserRelative(userId,new ValueCallback2<ApiResponse<UserRelativeResult>>() {
            @Override
            public boolean isCancelled() {
                return isFinishing();
            }
            @Override
            public void onSuccess2(ApiResponse<UserRelativeResult> res) {
                // A successful response without a relation still creates an empty UserRelative, so
                // the action methods stop treating the relation as not loaded.
                if (res.isSuccess()) {
                    UserRelativeResult commentResult = res.getResult();
                    if (commentResult != null && commentResult.userRelaWrap != null
                            && commentResult.userRelaWrap.userRela != null) {
                        userRelative = commentResult.userRelaWrap.userRela;
                    } else {
                        userRelative = new UserRelative();
                    }
                    refreshFollowButton();
                }
            }
            @Override
            public void onFailure(int errorCode, String msg) {
                ToastUtil.showToastWithOffset(getApplicationContext(), msg, toastOffset);
            }
        });
    }

    private void loadPrivateMsgStatus() {
        ServiceRegistry.getAccountService().fetchUserStatus(userId, new ValueCallback2<ApiResponse>() {
            @Override
            public boolean isCancelled() {
                return isFinishing();
            }
            @Override
            public void onSuccess2(ApiResponse response) {
                // A success clears the block and a refused response stores the server message. A
                // network failure leaves the previous value as it is.
                if (response.isSuccess()) {
                    privateMsgErrorMsg = null;
                } else {
                    privateMsgErrorMsg = response.getMsg();
                }
            }
            @Override
            public void onFailure(int errorCode, String msg) {

            }
        });
    }

    private void loadAttendStatus() {
        ServiceRegistry.getAccountService().fetchUserCounter(userId, new ValueCallback2<ApiResponse>() {
            @Override
            public boolean isCancelled() {
                return isFinishing();
            }
            @Override
            public void onSuccess2(ApiResponse response) {
                // Same rule as loadPrivateMsgStatus, for the follow permission message.
                if (response.isSuccess()) {
                    attendErrorMsg = null;
                } else {
                    attendErrorMsg = response.getMsg();
                }
            }
            @Override
            public void onFailure(int errorCode, String msg) {

            }
        });
    }

    private void refreshCounts() {
        if (relaCount != null) {
            // followsCount goes to the following field and fansCount to the fans field. These
            // match the list types 0 and 1 that onClick opens from the two layouts.
            attendNumText.setText(String.valueOf(relaCount.followsCount));
            attendedNumText.setText(String.valueOf(relaCount.fansCount));
        } else {
            attendNumText.setText("0");
            attendedNumText.setText("0");
        }
    }

    private void refreshFollowButton() {
        // Does nothing until the relation is loaded.
        if (userRelative != null) {
            // A blacklisted user gets the unfollowed look whatever the attend flag says, and the
            // menu entry offers removal.
            if (userRelative.black == 1) {
                blackText.setText("移出黑名单");
                Drawable blackDrawable = getResources().getDrawable(R.drawable.homepage_follow);
                blackDrawable.setBounds(0, 0, blackDrawable.getMinimumWidth(), blackDrawable.getMinimumHeight());
                attentionBtnText.setCompoundDrawables(blackDrawable, null, null, null);
                attentionBtnText.setText("关注");
                // Colours are ARGB: opaque yellow for the follow prompt, opaque white for the
                // followed state.
                attentionBtnText.setTextColor(0xFFFFE93D);
            } else {
                blackText.setText("拉黑名单");
                if (userRelative.attend == 1) {
                    Drawable unAttentionDrawable = getResources().getDrawable(R.drawable.auth_type_icon);
                    unAttentionDrawable.setBounds(0, 0, unAttentionDrawable.getMinimumWidth(),
                            unAttentionDrawable.getMinimumHeight());
                    attentionBtnText.setCompoundDrawables(unAttentionDrawable, null, null, null);
                    attentionBtnText.setText("已关注");
                    attentionBtnText.setTextColor(0xFFFFFFFF);
                } else {
                    Drawable followDrawable = getResources().getDrawable(R.drawable.homepage_follow);
                    followDrawable.setBounds(0, 0, followDrawable.getMinimumWidth(), followDrawable.getMinimumHeight());
                    attentionBtnText.setCompoundDrawables(followDrawable, null, null, null);
                    attentionBtnText.setText("关注");
                    attentionBtnText.setTextColor(0xFFFFE93D);
                }
            }
            attendLayout.invalidate();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When a result arrives for request code 0 and the user is now signed in, the relation and
        // both permission messages are fetched again.
        if (requestCode == 0) {
            if (MyApplication.getInstance().isLoggedIn()) {
                loadRelative();
                loadAttendStatus();
                loadPrivateMsgStatus();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int index) {
        // Keeps the tab strip in step with swipes. The tab strip was given the pager in setup, so
        // it can move the pager itself.
        tabBar.setCurrentItem(index);
        if (index == 1) {
            StatisticsUtil.onEvent(this, "m_TopicsPost", null);
        }
    }

    /**
     * Builds each page at most once and stores it in fragmentMap, so scrollTopBar can reach the
     * live fragments by position.
     */
    class HomePagerAdapter extends FragmentPagerAdapter {
        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = fragmentMap.get(position);
            if (fragment == null) {
                switch (position) {
                case 0:
                    // The works and posts fragments get pageHandler, so they can post message 0 to
                    // trigger the one-time switch to the about page.
                    fragment = new PersonalWorksFragment(userId, pageHandler, true);
                    break;
                case 1:
                    fragment = new UserPostReplyFragment(userId, pageHandler, true);
                    break;
                case 2:
                    fragment = new UserHomeAboutFragment(UserHomePageActivity.this, userId);
                    break;
                }
                // Any position outside 0 to 2 would store a null here.
                fragmentMap.put(position, fragment);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }

    }

    /**
     * Message 0, while the switch is still pending and the pager is still on the works page, moves
     * to the about page without animation once. If the user has left page 0, the switch stays
     * pending.
     */
    Handler pageHandler = new Handler() {
        @Override
        public void dispatchMessage(android.os.Message msg) {
            if (msg.what == 0 && autoSwitchPending) {
                if (viewPager.getCurrentItem() == 0) {
                    autoSwitchPending = false;
                    viewPager.setCurrentItem(2, false);
                }
            }
        };
    };

    private void openGrade(long userId) {
        Intent intent = new Intent(this, MyGradeActivity.class);
        intent.putExtra("userId", userId);
        startActivity(intent);
    }

    /**
     * Reward dialog callback. The message board opens only when settings have loaded and msgBoard
     * is 1; before settings arrive, the closed-board toast is shown.
     */
    @Override
    public void onGotoComment() {
    	if (!isFinishing() && userSettings != null && userSettings.msgBoard == 1) {
    		Intent intent = new Intent(this, UserMessageActivity.class);
            intent.putExtra("userId", userId);
            intent.putExtra("rewardFlag", true);
            intent.putExtra("userName", (userInfo==null ? null : userInfo.getNickName()));
            startActivity(intent);
    	} else {
    		ToastUtil.showToast(this, "Ta没有打开留言板！");
    	}
    }
    
    /**
     * Returns the view's bounds in screen coordinates, which match getRawX and getRawY. A 200x50
     * view at (40, 100) gives RectF(40, 100, 240, 150).
     */
    public static RectF getViewRect(View v){
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        return new RectF(location[0], location[1],location[0] + v.getWidth(), location[1] + v.getHeight());
    }

    /**
     * Measures drag speed from ACTION_DOWN. It is cleared and reused on the next press, and
     * released only on ACTION_CANCEL.
     */
    private VelocityTracker mVelocityTracker = null;
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Raw screen coordinates are used only for the hit tests below; the drag deltas use event
        // coordinates.
        float x=ev.getRawX();
        float y=ev.getRawY();
        //当在更多按钮区域
        if(getViewRect(topBarMore).contains(x, y)){
            // -1000 marks that no previous touch position is recorded
            touchX=-1000;
            touchY=-1000;
            return super.dispatchTouchEvent(ev);
        }
        // While the menu is open, any event outside it, not only a press, closes the menu and
        // resets the stored position.
        RectF rect=getViewRect(menu);
        if(menuOpen && !rect.contains(x, y)){
            menu.setVisibility(View.GONE);
            menuOpen=false;
            touchX=-1000;
            touchY=-1000;
            return super.dispatchTouchEvent(ev);
        }
        // True when scrollTopBar used this movement for the header or a fragment.
        boolean done=false;
        // A press starts velocity tracking and records the start point.
        if(ev.getAction()==MotionEvent.ACTION_DOWN){
            if(mVelocityTracker==null){
                mVelocityTracker=VelocityTracker.obtain();
            }else{
                mVelocityTracker.clear();
            }
            mVelocityTracker.addMovement(ev);
            touchX=ev.getX();
            touchY=ev.getY();
        }else if(ev.getAction()==MotionEvent.ACTION_MOVE || ev.getAction()==MotionEvent.ACTION_UP){
            // After a reset, the first move becomes the new start point, so its delta is zero
            // instead of a jump from -1000.
            if(touchX==-1000 && touchY==-1000){
                touchX=ev.getX();
                touchY=ev.getY();
            }
            // Deltas come from the previous event, not the press, so each move shifts the header
            // only by its own step.
            int offsetX = (int)(ev.getX() - touchX);
            int offsetY = (int)(ev.getY() - touchY);
            touchX = ev.getX();
            touchY = ev.getY();
            if(mVelocityTracker!=null){
                mVelocityTracker.addMovement(ev);
                // A unit of 1000 gives velocity in pixels per second.
                mVelocityTracker.computeCurrentVelocity(1000 );
            }
            // Only mostly vertical movement reaches the header, so horizontal swipes go to the
            // pager as usual.
            if(Math.abs(offsetY)>Math.abs(offsetX)){
                done=scrollTopBar(offsetY);
                // If the header used a downward move faster than 50 px/s, the event is consumed
                // here and child views do not scroll too.
                if(done &&  mVelocityTracker!=null && mVelocityTracker.getYVelocity()>50){
                	//swipe down, scroll up.
                	return true;
                }
            }
        }else if(MotionEvent.ACTION_CANCEL == ev.getAction()) {
        	recycleVelocityTracker();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Moves the header by the drag delta: negative means the finger moves up and the header
     * collapses, positive means it expands. The return value tells whether the header or a
     * fragment used the movement. The top padding always stays between -scrollLimit and 0.
     */
    private boolean scrollTopBar(int offset) {
        try{
            // -1 stays in place when the delta is zero or the header image is hidden; only the
            // padding branch reads it.
            int padding=-1;
            if(offset!=0 && topBarImage.getVisibility()==View.VISIBLE){
                if(scrollLimit==0){
                    // Measured lazily, after layout has given userLayout a height. For example, a
                    // 600px layout minus 50dp (150px at 3x) leaves a limit of 450.
                    scrollLimit=userLayout.getHeight()-DisplayUtil.dip2px(this,50);
                }
                // Clamped example with a limit of 450: a padding of -440 moved by -30 gives -470,
                // which becomes -450.
                padding=topBarImage.getPaddingTop()+offset;
                if(padding<-scrollLimit){
                    padding=-scrollLimit;
                }else if(padding>0){
                    padding=0;
                }
                if(offset<0){
                    // The collapse uses the movement only while the padding can still change. Once
                    // fully collapsed, the movement falls through to the fragment checks at the
                    // end.
                    if(padding!=topBarImage.getPaddingTop()){
                        topBarImage.setPadding(0, padding, 0, 0);
                        return true;
                    }else if(padding<-scrollLimit+scrollThreshold && !topBarShaded){
                        topBarShaded = true;
                        shade.setVisibility(View.VISIBLE);
                        Animation animation = AnimationUtils.loadAnimation(this, R.anim.topbar_faded);
                        shade.startAnimation(animation);
                        userNameText.setVisibility(View.VISIBLE);
                    }
                }else{
                    // The header may expand only when the current page's list is scrolled to its
                    // very top. A page without a current list falls back to the about page's list.
                    ListView listView = null;
                    if(viewPager.getCurrentItem()==2){
                        listView = ((UserHomeAboutFragment)fragmentMap.get(2)).getListView();
                    }else if(viewPager.getCurrentItem()==1){
                        listView = ((UserPostReplyFragment)fragmentMap.get(1)).getCurrentListView();
                        if(listView==null){
                            listView = ((UserHomeAboutFragment)fragmentMap.get(2)).getListView();
                        }
                    }else if(viewPager.getCurrentItem()==0){
                        listView = ((PersonalWorksFragment)fragmentMap.get(0)).getCurrentListView();
                        if(listView==null){
                            listView = ((UserHomeAboutFragment)fragmentMap.get(2)).getListView();
                        }
                    }
                    if(listView!=null){
                        View childView = listView.getChildAt(0);
                        if(listView.getFirstVisiblePosition()==0 && childView!=null && childView.getTop()==0){
                                // Leaving the band near full collapse hides the shade and the
                                // compact name again.
                                if(padding>-scrollLimit+scrollThreshold){
                                    topBarShaded = false;
                                    shade.setVisibility(View.GONE);
                                    shade.clearAnimation();
                                    userNameText.setVisibility(View.GONE);
                                }
                                // The works and posts fragments take the movement first through
                                // offsetRootPadding; the header expands only when they do not.
                                if(viewPager.getCurrentItem()==0){
                                    if(((PersonalWorksFragment)fragmentMap.get(0)).offsetRootPadding(offset)){
                                        return true;
                                    }
                                }else if(viewPager.getCurrentItem()==1){
                                    if(((UserPostReplyFragment)fragmentMap.get(1)).offsetRootPadding(offset)){
                                        return true;
                                    }
                                }
                            if(padding!=topBarImage.getPaddingTop()){
                                topBarImage.setPadding(0, padding, 0, 0);
                                return true;
                            }
                        }
                    }
                }
            }
            // At full collapse, further upward movement on the works or posts page goes to that
            // fragment's own padding.
            if(offset<0 && -scrollLimit==topBarImage.getPaddingTop() && viewPager.getCurrentItem()==0){
                if(((PersonalWorksFragment)fragmentMap.get(0)).offsetRootPadding(offset)){
                    return true;
                }
            }
            if(offset<0 && -scrollLimit==topBarImage.getPaddingTop() && viewPager.getCurrentItem()==1){
                if(((UserPostReplyFragment)fragmentMap.get(1)).offsetRootPadding(offset)){
                    return true;
                }
            }
        }catch(NullPointerException e){
            e.printStackTrace();
        }
        return false;
    }

 
    /**
     * Releases the tracker and clears the field, so the next press obtains a new one.
     */
    private void recycleVelocityTracker() {
        if(mVelocityTracker!=null){
            mVelocityTracker.recycle();
            mVelocityTracker=null;
        }
    }
}
