/*
 * Builds the "me" tab: the signed-in user's profile card, the follow, fan, work and comment
 * counts, the wallet balance, the VIP ticket and pack counts, red dots for new fans, messages and
 * resource-group posts, and menu rows that open other screens. Most rows send a logged-out user to
 * login instead. onCreate registers for PayApi results and onActivityCreated binds views and adds
 * login and gift listeners. onResume and the visibility runnable then call refreshState, which
 * fills the profile and starts the network loads, and onDestroy removes the listeners again. The
 * vipNeedsRefresh and latestPublishTime fields carry state from callbacks and taps to later
 * reloads.
 */
package com.duowan.groundhog.mctools.activity.mine;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.MainActivity;
import com.duowan.groundhog.mctools.activity.about.AboutActivity;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.duowan.groundhog.mctools.activity.community.MyTopicsPostActivity;
import com.duowan.groundhog.mctools.activity.login.LoginManager;
import com.duowan.groundhog.mctools.activity.login.LoginManager.LoginStateListener;
import com.duowan.groundhog.mctools.activity.message.MessageBroadCastReceiver;
import com.duowan.groundhog.mctools.activity.message.MessageCenterActivity;
import com.duowan.groundhog.mctools.activity.message.MessageCenterHelper;
import com.duowan.groundhog.mctools.activity.mycontribute.ContributeHelper;
import com.duowan.groundhog.mctools.activity.mycontribute.GuideMeActivity;
import com.duowan.groundhog.mctools.activity.mycontribute.MyContributeActivity;
import com.duowan.groundhog.mctools.activity.myfavorite.MyFavoriteActivity;
import com.duowan.groundhog.mctools.activity.myresource.MyResourceActivity;
import com.duowan.groundhog.mctools.activity.signin.SigninActivity;
import com.duowan.groundhog.mctools.activity.user.MedalActivity;
import com.duowan.groundhog.mctools.activity.user.ResourceGroupActivity;
import com.duowan.groundhog.mctools.activity.user.UserHomePageActivity;
import com.duowan.groundhog.mctools.activity.user.UserIconHelper;
import com.duowan.groundhog.mctools.activity.wallet.MyWalletActivity;
import com.duowan.groundhog.mctools.activity.wallet.ranking.ActivityRankingMain;
import com.duowan.groundhog.mctools.activity.web.service.VideoManagerActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.ImageLoader.ImageCallback;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.widget.ClickableImageSpan;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.core.log.LogBuffer;
import com.selbezo.core.prefs.AppPreferences;
import com.selbezo.model.entity.MessageGlobalCounts;
import com.selbezo.model.entity.UserRelaCount;
import com.selbezo.netapi.PayApi;
import com.selbezo.netapi.PayApi.PayApiResult;
import com.selbezo.netapi.PayApi.PayApiWhich;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.persistence.MessageUpdateTimeCountsDao;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.PreferenceHolder;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.melvator.boxgamenative.MainWebActivity;

import java.util.Map;

/**
 * One fragment acts as the click listener for every menu row and dispatches on the view id in
 * onClick. It is also a PayApi observer, so wallet balance and card events arrive through
 * onPayApiSuccess rather than a per-request callback.
 */
public class MineFragment extends BaseLoadingFragment implements OnClickListener, PayApi.PayApiObserver {
	LayoutInflater layoutInflater;
	TextView signatureText;
	TextView attentionCountText;// 关注数量
	TextView fanCountText;// 粉丝数量
	TextView workCountText;// 作品数量
	TextView commentCountText;// 评论我的数量
	ImageView profileImage;
	View resourceGroupRedDot;

	ImageView resourceProfileImage;
	boolean relaCountsLoaded = false;
	TextView nameText;
	Handler handler = new Handler();

	private MainActivity mainActivity;
	private View fansRedDot;
	/**
	 * Newest follower time reported by the server in setRelaCounts; tapping the fans row writes it
	 * to preferences so the fans red dot stays off until a newer follower arrives.
	 */
	private long lastAttendedTime;
	/**
	 * Set by gift-used events, card sent/used pay events and taps on the VIP row; onResume or the
	 * visibility runnable then calls loadUnreadCounts so the ticket and pack counts are reloaded,
	 * and clears the flag.
	 */
	private boolean vipNeedsRefresh = false;
	private View loginLayout;
	private LoginStateListener loginStateListener;
	private GiftUsedListener messageListener;
	/**
	 * Becomes true only at the end of onActivityCreated; setUserVisibleHint can run before the
	 * views exist, so its runnable calls refreshState only once this is set.
	 */
	private boolean initialized = false;
	/**
	 * Default throttle of 5 × 60 × 1000 = 300000 ms between unread-count requests;
	 * onActivityCreated replaces it with the value from MessageCenterHelper.getTabInterval.
	 */
	private long refreshInterval = 5 * 60 * 1000L;// 分钟*秒*毫秒
	/**
	 * Receives the message posted 500 ms after the tab becomes visible; it shows the sign-in guide
	 * and stores the guide flag, so the isGuideSignin check in setUserVisibleHint skips the dialog
	 * on later visits.
	 */
	Handler dialogHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			showSigninDialog();
			AppPreferences.setGuideSignin(getActivity(), true);
		}
	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated with no parent; views are looked up later through getView(), so
		// initViews can only run from onActivityCreated, after this returns.
		return inflater.inflate(R.layout.mine_layout, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host must be a MainActivity; this reference is the Context for nearly every call and
		// is cleared in onDestroy, which is why the unread-count callback checks it for null
		// before showMineTip.
		mainActivity = (MainActivity) getActivity();
		layoutInflater = LayoutInflater.from(mainActivity);
		initViews();
		// The throttle interval is read only after initViews, so the default value applies to any
		// visibility change that happens before this point.
		refreshInterval = MessageCenterHelper.getTabInterval(mainActivity);
		StatisticsUtil.onEvent(mainActivity, "click_user", null);
		// After a login the unread message and VIP counts are fetched at once instead of waiting
		// for the time throttle.
		loginStateListener = new LoginStateListener() {
			@Override
			public void onUserLoggedIn() {
				loadUnreadCounts();
			}
		};

		LoginManager.getInstance().addListener(loginStateListener);

		// A gift use changes the VIP ticket and pack counts, so only the flag is set here; the
		// reload happens on the next onResume or visibility change, when the views are known to be
		// attached.
		messageListener = new GiftUsedListener() {
			@Override
			public void onGiftUsed(long cardCount, int packCount) {
				vipNeedsRefresh = true;
			}
		};
		McLauncherUtil.registerGiftUsedListener(messageListener);
		initialized = true;
	}

	/**
	 * Wires every menu row to this fragment's onClick and sets the initial state of rows that
	 * depend on preferences. The VIP "new" badge and the game row are shown according to stored
	 * flags, and the balance spinner is tinted to the wallet colour.
	 */
	private void initViews() {
		loginLayout = getView().findViewById(R.id.login_layout);
		nameText = (TextView) getView().findViewById(R.id.name);
		loginLayout.setOnClickListener(this);
		signatureText = (TextView) getView().findViewById(R.id.user_signature);
		getView().findViewById(R.id.mine_myresource_layout).setOnClickListener(this);
		getView().findViewById(R.id.mine_collection_layout).setOnClickListener(this);
		getView().findViewById(R.id.mine_msg_layout).setOnClickListener(this);
		getView().findViewById(R.id.mine_video_layout).setOnClickListener(this);
		getView().findViewById(R.id.mine_medal_layout).setOnClickListener(this);
		getView().findViewById(R.id.mine_vip_layout).setOnClickListener(this);
		getView().findViewById(R.id.mine_ranking_layout).setOnClickListener(this);
		// VIP new_tips
		if(PreferenceHolder.VipPrefs.getVipMemberCenterNewFlag(mainActivity, true)){
			getView().findViewById(R.id.vip_new_tips).setVisibility(View.VISIBLE);
		}
        View gameLayout = getView().findViewById(R.id.mine_xgame_layout);
		View gameNew = getView().findViewById(R.id.game_new_tips);
		// The game row is shown and made clickable only when the preference enables it; otherwise
		// it is GONE and never receives clicks. Its "new" badge follows a separate flag that the
		// click clears.
		if (AppPreferences.isDefaultWyGame(mainActivity)) {//h5游戏
			gameLayout.setVisibility(View.VISIBLE);
			gameLayout.setOnClickListener(this);
			if(AppPreferences.isBoxGameNew(mainActivity)){
				gameNew.setVisibility(View.VISIBLE);
			}else{
				gameNew.setVisibility(View.GONE);
			}
		} else {
			gameLayout.setVisibility(View.GONE);
		}
		getView().findViewById(R.id.mine_summit_layout).setOnClickListener(this);
		getView().findViewById(R.id.search_user_layout).setOnClickListener(this);

		attentionCountText = (TextView) getView().findViewById(R.id.my_attention_count);
		fanCountText = (TextView) getView().findViewById(R.id.my_fan_count);
		workCountText = (TextView) getView().findViewById(R.id.my_work_count);
		commentCountText = (TextView) getView().findViewById(R.id.my_comment_count);
		getView().findViewById(R.id.mine_res_group_layout).setOnClickListener(this);
		getView().findViewById(R.id.my_attention).setOnClickListener(this);
		getView().findViewById(R.id.my_fan).setOnClickListener(this);
		getView().findViewById(R.id.my_work).setOnClickListener(this);
		getView().findViewById(R.id.my_comment).setOnClickListener(this);
		getView().findViewById(R.id.mine_wallet_group_layout).setOnClickListener(this);
		((ProgressBar) getView().findViewById(R.id.progress_balance)).getIndeterminateDrawable().setColorFilter(
				getResources().getColor(R.color.my_wallet_yellow), PorterDuff.Mode.SRC_IN);

		fansRedDot = getView().findViewById(R.id.fans_red_dot);
		profileImage = (ImageView) getView().findViewById(R.id.profile);
	}

	/**
	 * Public entry for the host to redraw the profile card; the isAdded check avoids touching
	 * views while the fragment is detached.
	 */
	public void refresh() {
		if (!isAdded()) {
			return;
		}
		updateUserProfile();
	}

	/**
	 * Work is posted to the handler so it runs after the current message, when paging has finished
	 * attaching the fragment; the runnable still checks isAdded before touching views.
	 */
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			handler.post(new Runnable() {
				public void run() {
					if (!isAdded()) {
						return;
					}
					// Time throttle on network work: with a last request at T and a 300000 ms
					// interval, becoming visible at T+200000 skips the reload, while at T+400000
					// it reloads and resets the stored timestamp to now.
					if (System.currentTimeMillis() - MessageCenterHelper.getLastRequestTimestamp(mainActivity) > refreshInterval) {
						if (MyApplication.getInstance().isLoggedIn()) {
							loadUnreadCounts();
						}
						// The wallet activity tip is checked only when the throttle passes, so the
						// tip bar keeps its last state between refreshes.
						checkWalletActivityTip();
						MessageCenterHelper.setLastRequestTimestamp(mainActivity, System.currentTimeMillis());
					} else if (vipNeedsRefresh) {
						loadUnreadCounts();
						vipNeedsRefresh = false;
					}
					if (!AppPreferences.isGuideSignin(mainActivity)) {
						dialogHandler.sendEmptyMessageDelayed(1, 500);
					}
					// Restarts the tip icon's swing if the tip bar is visible; the animation is
					// stopped in onPause.
					startWalletTipAnimation();
					if(initialized){
						refreshState();
					}
				}
			});

		}
	}

	/**
	 * Each resume redraws the profile and starts the relation, message and balance loads; a
	 * pending VIP refresh is consumed here so the counts are current after returning from the VIP
	 * centre or wallet screens.
	 */
	@Override
	public void onResume() {
		super.onResume();
		refreshState();
		if (vipNeedsRefresh) {
			loadUnreadCounts();
			vipNeedsRefresh = false;
		}

		startWalletTipAnimation();
	}

	/**
	 * The follow/fan/work/comment row is shown only for a logged-in user. The message dot is taken
	 * from locally stored unread state, and the two network loads are then started. Both loads
	 * check network and login themselves, so calling them while logged out only hides or leaves
	 * their dots.
	 */
	private void refreshState() {
		if (MyApplication.getInstance().isLoggedIn()) {
			getView().findViewById(R.id.my_attention_layout).setVisibility(View.VISIBLE);
			updateUserProfile();
		} else {
			getView().findViewById(R.id.my_attention_layout).setVisibility(View.GONE);
			showLoggedOutState();
		}
		if (MessageCenterHelper.hasUnreadMessages(mainActivity)) {
			showMessageTip();
		} else {
			hideMessageTip();
		}
		loadRelationCounts();
		loadMessageCounts();
	}

	/**
	 * Fills the profile card from the values held by MyApplication and does nothing when logged
	 * out, because showLoggedOutState owns that state. The card background is chosen by VIP
	 * status, and a VIP nickname gets a tappable icon that opens the VIP centre.
	 */
	private void updateUserProfile() {
		MyApplication myApplication = MyApplication.getInstance();
		if (!myApplication.isLoggedIn()) {
			return;
		}
		if(myApplication.isVip()){
			loginLayout.setBackgroundResource(R.drawable.mine_layout_profile_bg_vip);
		} else {
			loginLayout.setBackgroundResource(R.drawable.mine_layout_profile_bg);
		}
		String signature = myApplication.getSignature();
		String nickname = myApplication.getNickName();
		String profileUrl = myApplication.getAvatarUrl();
		// An empty or missing signature shows a placeholder in a dimmer colour, and the colour is
		// reset when a signature exists, so switching accounts does not keep the wrong colour.
		if (StringUtil.isEmpty(signature)) {
			signatureText.setText("未设置个人签名");
			signatureText.setTextColor(getResources().getColor(R.color.user_signature_null_color));
		} else {
			signatureText.setText(signature);
			signatureText.setTextColor(getResources().getColor(R.color.user_signature_color));
		}
		//昵称和vip会员
		if (nickname != null) {
			TextView tvName = (TextView)getView().findViewById(R.id.name);
			tvName.setText(nickname);
			if(MyApplication.getInstance().isVip()) {
				UserIconHelper.appendVipIcon(mainActivity, tvName, 0,0, new ClickableImageSpan.ClickListener(){
					@Override
					public void onClick(View widget, Object tag) {
						McLauncherUtil.openVipCenter(mainActivity,2);
					}
				});
			}
		}

		// The auth badge is shown for authenticated users, but its image is loaded only when a
		// badge URL is present; otherwise the view is visible with its previous drawable.
		if (myApplication.isAuthed()) {
			ImageView authTypeImage = (ImageView) getView().findViewById(R.id.auth_type_image);
			authTypeImage.setVisibility(View.VISIBLE);
			if (!StringUtil.isEmpty(myApplication.authTypeImgUrl)) {
				ImageLoader.displayImage(mainActivity, myApplication.authTypeImgUrl, authTypeImage);
			}
		} else {
			getView().findViewById(R.id.auth_type_image).setVisibility(View.GONE);
		}
		if (profileUrl != null) {
			ImageLoader.displayImage(mainActivity, profileUrl, profileImage, new ImageCallback() {
				@Override
				public void onSuccess() {
					// The load can finish after the fragment is detached, so the circle background
					// is applied only while it is still added.
					if (!isAdded()) {
						return;
					}
					profileImage.setBackgroundResource(R.drawable.circle);
				}

				@Override
				public void onError() {
				}
			});
		}
	}

	/**
	 * Resets every profile view to the logged-out look: a login hint as the signature, a fixed
	 * name, the plain background, no auth badge and the default avatar. Background resource 0
	 * removes the circle set after a successful avatar load. updateWalletBalance hides the balance
	 * here because the user is not logged in.
	 */
	public void showLoggedOutState() {
		TextView text = (TextView) getView().findViewById(R.id.user_signature);
		text.setText(getResources().getString(R.string.yy_or_qq_login_tip));
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		nameText.setText("未登录");
		nameText.setTextColor(Color.WHITE);
		loginLayout.setBackgroundResource(R.drawable.mine_layout_profile_bg);
		getView().findViewById(R.id.auth_type_image).setVisibility(View.GONE);
		getView().findViewById(R.id.profile).setBackgroundResource(0);
		Drawable drawable = getResources().getDrawable(R.drawable.my_default_profile);
		((ImageView) getView().findViewById(R.id.profile)).setImageDrawable(drawable);
		updateWalletBalance();

		((TextView) getView().findViewById(R.id.mine_vip_card_count)).setVisibility(View.GONE);
	}

	/**
	 * When logged in it shows the spinner and asks PayApi for the balance; the result comes back
	 * through onPayApiSuccess, which hides the spinner and writes the number. When logged out both
	 * views are hidden.
	 */
	private void updateWalletBalance() {
		if (MyApplication.getInstance().isLoggedIn()) {
			getView().findViewById(R.id.mine_wallet_balance).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.progress_balance).setVisibility(View.VISIBLE);
			PayApi.refreshBalance(MyApplication.getInstance().getRequestHeaders());
		} else {
			getView().findViewById(R.id.mine_wallet_balance).setVisibility(View.GONE);
			getView().findViewById(R.id.progress_balance).setVisibility(View.GONE);
		}
	}

	/**
	 * Without a network only a toast is shown, and neither the counts nor the wallet balance are
	 * requested. With a network the relation counts are fetched only for a logged-in user, while
	 * updateWalletBalance always runs so the balance views match the login state.
	 */
	private void loadRelationCounts() {
		if (NetToolUtil.isNetworkAvailable(mainActivity)) {
			if (MyApplication.getInstance().isLoggedIn()) {
				ServiceRegistry.getAccountService().fetchUserRelaCount(MyApplication.getInstance().getSsoUserId(), new ValueCallback2<ApiResponse<UserRelaCount>>() {
					@Override
					public boolean isCancelled() {
						// Once the fragment is detached the request reports itself cancelled, so
						// the success and failure handlers, which also check isAdded, are not
						// expected to touch views.
						return !isAdded();
					}

					@Override
					public void onSuccess2(ApiResponse<UserRelaCount> response) {
						if (!isAdded()) {
							return;
						}
						LogBuffer.getInstance().append("MineFragment", "loadData()-MineFragment.this.isAdded():" + isAdded());
						LogBuffer.getInstance().flush();
						relaCountsLoaded = true;
						// A successful response fills the counts, an unsuccessful one shows the
						// server's message as a toast, and a null response changes nothing on
						// screen.
						if ((response != null) && response.isSuccess()) {
							UserRelaCount result = response.getResult();
							setRelaCounts(result);
						} else if (response != null) {
							Toast.makeText(MyApplication.getInstance(), response.getMsg(), Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onFailure(int code, String msg) {
						if (!isAdded()) {
							return;
						}
						Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
					}
				});
			}

			updateWalletBalance();
		} else {
			Toast.makeText(MyApplication.getInstance(), getResources().getString(R.string.connect_net), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 服务请求获取资源组最新发布时间，更新资源组提示
	 */
	private void loadMessageCounts() {
		// Exceptions from the request setup and from the response handling are caught and printed,
		// so a bad response leaves the resource-group dot as it was instead of crashing the tab.
		try {
			if (NetToolUtil.isNetworkAvailable(mainActivity) && MyApplication.getInstance().isLoggedIn()) {
				ServiceRegistry.getMessageBus().getGlobalCounts(new ValueCallback2<ApiResponse<MessageGlobalCounts>>() {
					@Override
					public boolean isCancelled() {
						return !isAdded();
					}

					@Override
					public void onSuccess2(ApiResponse<MessageGlobalCounts> response) {
						if (getActivity() == null || !isAdded())
							return;
						try {
							if (response != null && response.getResult() != null) {
								MessageGlobalCounts res = response.getResult();
								// The dot is hidden only when the stored last-seen time is at
								// least 1 and not older than the newest publish time. For example,
								// stored 1000 with latest 1200 shows the dot, and stored 1200 with
								// latest 1200 hides it. A stored 0 or -1 shows the dot whenever
								// the latest publish time is positive.
								if (res.latestPublishTime > 0) {
									long lastetTime = AppPreferences.getLongValue(MyApplication.getInstance(),
											"resource_group_lastest_time");
									if (lastetTime >= 1 && lastetTime >= res.latestPublishTime) {
										updateResourceGroupTip(false, res.userHeaderIcon);
									} else {
										updateResourceGroupTip(true, res.userHeaderIcon);
									}
									// The newest publish time is kept so that tapping the
									// resource-group row can save it as seen.
									latestPublishTime = res.latestPublishTime;
								} else {
									updateResourceGroupTip(false, res.userHeaderIcon);
								}
							} else {
								updateResourceGroupTip(false, null);
								// With no result the dot is hidden and the stored time is set to
								// -1, so the next positive publish time shows the dot again.
								AppPreferences.setLongValue(MyApplication.getInstance(), "resource_group_lastest_time", -1l);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int code, String msg) {
						if (getActivity() == null || !isAdded())
							return;
						updateResourceGroupTip(false, null);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Zero until a response with a positive publish time arrives; onClick saves it to preferences
	 * when the resource-group row is opened.
	 */
	long latestPublishTime = 0;

	/**
	 * The two views are looked up on first use and cached in fields. A true needTip shows the red
	 * dot and the publisher's avatar, loading the image only when the URL is non-empty; false
	 * hides both.
	 */
	private void updateResourceGroupTip(boolean needTip, String url) {
		if (resourceGroupRedDot == null || resourceProfileImage == null) {
			resourceGroupRedDot = getView().findViewById(R.id.mine_res_group_red);
			resourceProfileImage = (ImageView) getView().findViewById(R.id.resource_profile);
		}
		if (needTip) {
			resourceGroupRedDot.setVisibility(View.VISIBLE);
			resourceProfileImage.setVisibility(View.VISIBLE);
			if (!StringUtil.isEmpty(url)) {
				ImageLoader.displayImage(mainActivity, url, resourceProfileImage, null);
			}
		} else {
			resourceProfileImage.setVisibility(View.GONE);
			resourceGroupRedDot.setVisibility(View.GONE);

		}

	}

	/**
	 * Writes the four counts and decides the fans red dot by comparing the server's last follower
	 * time with the copy stored per user. For example, stored 500 and server 800 shows the dot. A
	 * stored value of 0 or less is treated as a first run: the server time is saved as the
	 * baseline and no dot is shown. A null result writes zeros and hides the dot.
	 */
	private void setRelaCounts(UserRelaCount result) {
		if (result != null) {
			attentionCountText.setText(String.valueOf(result.followsCount));
			fanCountText.setText(String.valueOf(result.fansCount));
			workCountText.setText(String.valueOf(result.perwCount));
			commentCountText.setText(String.valueOf(result.tieSubjectCount));
			lastAttendedTime = result.lastAttendedTime;

			long lastLocalAttendedTime = AppPreferences.getLastAttendedTime(mainActivity, MyApplication.getInstance().getSsoUserId());
			if (result.lastAttendedTime > lastLocalAttendedTime && lastLocalAttendedTime > 0){
				fansRedDot.setVisibility(View.VISIBLE);
			} else {
				if(lastLocalAttendedTime <= 0){
					AppPreferences.setLastAttendedTime(mainActivity, MyApplication.getInstance().getSsoUserId(), result.lastAttendedTime);
				}
				fansRedDot.setVisibility(View.GONE);
			}
		} else {
			attentionCountText.setText("0");
			fanCountText.setText("0");
			commentCountText.setText("0");
			fansRedDot.setVisibility(View.GONE);
		}
	}

	/**
	 * Stops the swinging tip icon so it does not keep animating while the tab is paused; onResume
	 * starts it again.
	 */
	@Override
	public void onPause() {
		super.onPause();

		stopWalletTipAnimation();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Observer registration spans onCreate to onDestroy, longer than the view's life, which is
		// why onPayApiSuccess checks getView() for null.
		PayApi.addObserver(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// mainActivity is cleared before the listeners are removed; callbacks that can still
		// arrive check isAdded, or check mainActivity for null, before using it.
		mainActivity = null;
		PayApi.removeObserver(this);
		LoginManager.getInstance().removeListener(loginStateListener);
		McLauncherUtil.unregisterGiftUsedListener(messageListener);
	}

	/**
	 * Handles clicks from every row bound in initViews, dispatching on the view id. Rows that need
	 * an account start login through McLauncherUtil.gotoLogin with the same "我" source tag when
	 * the user is logged out.
	 */
	public void onClick(View v) {
		String boxGameKey = null;
		switch (v.getId()) {
			case R.id.contribute_layout:
				startActivity(new Intent(mainActivity, AboutActivity.class));
				break;
			case R.id.login_layout:
				if (MyApplication.getInstance().isLoggedIn()) {
					openUserHomePage();
				} else {
					showLoginActivity();
				}
				break;
			case R.id.my_attention: {
				StatisticsUtil.onEvent(mainActivity, "click_attention", null);
				// Both the attention row and the fans row open MyActivity; the my_type extra
				// selects the list, 0 here and 1 for fans.
				Intent intent = new Intent(mainActivity, MyActivity.class);
				intent.putExtra("my_type", 0);
				mainActivity.startActivity(intent);
				break;
			}
			case R.id.my_fan: {
				StatisticsUtil.onEvent(mainActivity, "click_fans", null);
				// The previous local time is read first and passed to the fans screen so it can
				// tell which followers are new. The server time is then saved, so the next
				// setRelaCounts finds no newer follower and keeps the dot off. For example, local
				// 500 and server 800 saves 800 and passes 500.
				long lastLocalAttendedTime = AppPreferences.getLastAttendedTime(mainActivity, MyApplication.getInstance().getSsoUserId());
				if (lastAttendedTime != lastLocalAttendedTime){
					AppPreferences.setLastAttendedTime(mainActivity, MyApplication.getInstance().getSsoUserId(), lastAttendedTime);
				}
				Intent intent = new Intent(mainActivity, MyActivity.class);
				intent.putExtra("my_type", 1);
				intent.putExtra("last_attended_time_for_id_", lastLocalAttendedTime);
				mainActivity.startActivity(intent);
				fansRedDot.setVisibility(View.GONE);
				break;
			}
			case R.id.my_work:
				StatisticsUtil.onEvent(mainActivity, "click_my_works", null);
				startActivity(new Intent(mainActivity, MyWorksActivity.class));
				break;
			case R.id.my_comment:
				openTopics();
				break;
			case R.id.mine_vip_layout:{
				McLauncherUtil.openVipCenter(mainActivity,2);
				PreferenceHolder.VipPrefs.setVipMemberCenterNewFlag(mainActivity, false);
				getView().findViewById(R.id.vip_new_tips).setVisibility(View.GONE);
				// The analytics event name carries type 1 for VIP users and 0 otherwise.
				int type = 0;
				if (MyApplication.getInstance().isVip()) type = 1;
				StatisticsUtil.onEvent(getActivity().getApplicationContext(), "vip_from_mine_memu_click/@type:" + type, "");
				// Returning from the VIP centre should show fresh ticket and pack counts, so the
				// flag asks the next onResume to reload them.
				vipNeedsRefresh = true;
				break;
			}
			case R.id.mine_myresource_layout:
				openMyResources();
				StatisticsUtil.onEvent(mainActivity, "click_mine_myresources", null);
				break;
			case R.id.mine_msg_layout:{
				StatisticsUtil.onEvent(mainActivity, "click_mine_mynews", null);
				if (MyApplication.getInstance().isLoggedIn()) {
					startActivity(new Intent(mainActivity, MessageCenterActivity.class));// 消息中心
				} else {
					McLauncherUtil.gotoLogin(mainActivity, null, "我");
				}
				break;
			}
			case R.id.mine_wallet_group_layout:{
				if (MyApplication.getInstance().isLoggedIn()) {
					startActivity(new Intent(mainActivity, MyWalletActivity.class));
				} else {
					McLauncherUtil.gotoLogin(mainActivity, null, "我");
				}
				break;
			}
			case R.id.mine_ranking_layout:{
				if (MyApplication.getInstance().isLoggedIn()) {
					startActivity(new Intent(mainActivity, ActivityRankingMain.class));
					StatisticsUtil.onEvent(mainActivity, "click_ranking", null);
				} else {
					McLauncherUtil.gotoLogin(mainActivity, null, "我");
				}
				break;
			}
			case R.id.mine_xgame_layout:
				getView().findViewById(R.id.game_new_tips).setVisibility(View.GONE);
				AppPreferences.setBoxGameNew(mainActivity, false);
				StatisticsUtil.onEvent(mainActivity, "box_game", null);

				try {
					// The mcboxkey request header is passed to the game screen only for a
					// logged-in user whose headers contain it; otherwise boxGameKey stays null.
					// Any exception while starting the game screen is printed and the click does
					// nothing more.
					Map<String,String> pm = MyApplication.getInstance().getRequestHeaders();
					if(MyApplication.getInstance().isLoggedIn() && pm!= null && pm.size()>0 && pm.containsKey("mcboxkey")){
						boxGameKey = pm.get("mcboxkey");
					}
					MainWebActivity.init(mainActivity, "com.duowan.groundhog.mctools", boxGameKey, "YOUR_QQ_APP_ID", "YOUR_WECHAT_APP_ID","YOUR_SHARE_APP_ID",MyApplication.getInstance().getAppId());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case R.id.mine_res_group_layout: {

				StatisticsUtil.onEvent(mainActivity, "resource_group_enter", null);
				if (MyApplication.getInstance().isLoggedIn()) {
					long temp = latestPublishTime;
					// Saving the latest publish time as seen makes the check in loadMessageCounts
					// hide the dot until a newer post appears. For example, saving 1200 and later
					// receiving 1200 gives stored >= latest, so there is no dot.
					AppPreferences.setLongValue(MyApplication.getInstance(), "resource_group_lastest_time", latestPublishTime);
					mainActivity.startActivity(new Intent(mainActivity, ResourceGroupActivity.class));
				} else {
					McLauncherUtil.gotoLogin(mainActivity, null, "我");
				}
				break;
			}

			case R.id.mine_video_layout:
				startActivity(new Intent(mainActivity, VideoManagerActivity.class));
				StatisticsUtil.onEvent(mainActivity, "video_manager", null);
				break;
			case R.id.mine_collection_layout:
				StatisticsUtil.onEvent(mainActivity, "click_mine_mycollect", null);
				if (MyApplication.getInstance().isLoggedIn()) {
					openFavorites();
				} else {
					McLauncherUtil.gotoLogin(mainActivity, null, "我");
				}
				break;
			case R.id.mine_medal_layout:
				StatisticsUtil.onEvent(mainActivity, "click_mine_medal", null);
				if (MyApplication.getInstance().isLoggedIn()) {
					Intent intent = new Intent(mainActivity, MedalActivity.class);
					intent.putExtra("userId", MyApplication.getInstance().getSsoUserId());
					startActivity(intent);
				} else {
					McLauncherUtil.gotoLogin(mainActivity, null, "我");
				}
				break;
			case R.id.mine_summit_layout:
				// Logged-in users who have not read the contribution guide are sent to the guide
				// first; after that the row opens their contributions directly.
				if (((MyApplication) mainActivity.getApplication()).isLoggedIn()) {
					if (ContributeHelper.isGuideRead(mainActivity)) {
						startActivity(new Intent(mainActivity, MyContributeActivity.class));
						StatisticsUtil.onEvent(mainActivity, "click_contribute", null);
					} else {
						startActivity(new Intent(mainActivity, GuideMeActivity.class));
					}
				} else {
					McLauncherUtil.gotoLogin(mainActivity, null, "我");
				}
				break;
			case R.id.search_user_layout:
				StatisticsUtil.onEvent(mainActivity, "click_mine_search_user", null);
				startActivity(new Intent(mainActivity, UserMixtureSearchActivity.class));
				break;

		}
	}

	/**
	 * The empty-string second argument differs from the null passed by the row handlers in
	 * onClick.
	 */
	void showLoginActivity() {
		McLauncherUtil.gotoLogin(mainActivity, "", "我");
		StatisticsUtil.onEvent(mainActivity, "show_login_activity_from_mine", null);
	}

	void openUserHomePage() {
		if (MyApplication.getInstance().isLoggedIn()) {
			Intent intent = new Intent(mainActivity, UserHomePageActivity.class);
			intent.putExtra("userId", MyApplication.getInstance().getSsoUserId());
			startActivity(intent);
		}
	}

	void openMyResources() {
		StatisticsUtil.onEvent(mainActivity, "resources_mine_myresources", null);
		startActivity(new Intent(mainActivity, MyResourceActivity.class));
	}

	void openFavorites() {
		startActivity(new Intent(mainActivity, MyFavoriteActivity.class));
	}

	void openTopics() {
		startActivity(new Intent(mainActivity, MyTopicsPostActivity.class));
	}


	/**
	 * Both tip methods check getView() and the view itself, so callbacks arriving around view
	 * teardown do nothing instead of failing.
	 */
	public void showMessageTip() {
		if (getView() != null && getView().findViewById(R.id.message_tip) != null) {
			getView().findViewById(R.id.message_tip).setVisibility(View.VISIBLE);
		}
	}

	public void hideMessageTip() {
		if (getView() != null && getView().findViewById(R.id.message_tip) != null)
			getView().findViewById(R.id.message_tip).setVisibility(View.GONE);

	}

	/**
	 * Asks the message service for counts since the stored message timestamp. When there are
	 * unread items it shows the tab and fragment tips and adds one to the stored private-message
	 * count. It then sets the VIP ticket and pack counts and saves the returned timestamp, so the
	 * next request counts from there.
	 */
	private void loadUnreadCounts() {
		// The user id is captured before the request so the count update is stored under the
		// account that was logged in when the request started.
		final long userId = ((MyApplication) mainActivity.getApplicationContext()).getSsoUserId();
		ServiceRegistry.getMessageBus().getUserMessageCounts(MessageCenterHelper.getMessageTimestamp(mainActivity),
				new ValueCallback2<MessageGlobalCounts>() {
					@Override
					public boolean isCancelled() {
						return !isAdded();
					}

					@Override
					public void onSuccess2(MessageGlobalCounts counts) {
						if (!isAdded()) {
							return;
						}
						if (counts != null) {
							if (counts.unReadCounts > 0) {
								showMessageTip();
								if (mainActivity != null) {
									mainActivity.showMineTip();
								}
								// 未读消息数，用于底部导航栏的显示
								MessageUpdateTimeCountsDao messageUpdateTimeCountsDao = new MessageUpdateTimeCountsDao(mainActivity);
								// The stored count grows by exactly one per response with unread
								// items, whatever their number; stored 3 with 5 unread becomes 4.
								int c = MessageCenterHelper.getCounts(messageUpdateTimeCountsDao, userId,
										MessageBroadCastReceiver.privateMessageKey);
								MessageCenterHelper.setCounts(messageUpdateTimeCountsDao, userId,
										MessageBroadCastReceiver.privateMessageKey, c + 1);
							}
							TextView vipCardCountView = (TextView) getView().findViewById(R.id.mine_vip_card_count);
							// INVISIBLE rather than GONE keeps the count badge's space in the row
							// when the count is zero, so the layout does not shift.
							vipCardCountView.setVisibility(counts.unUsedTicketCount > 0 ? View.VISIBLE : View.INVISIBLE);
							vipCardCountView.setText(String.valueOf(counts.unUsedTicketCount));
							TextView vipPackCountView = (TextView) getView().findViewById(R.id.mine_vip_pack_count);
							vipPackCountView.setVisibility(counts.unUsedPackCount > 0 ? View.VISIBLE : View.INVISIBLE);
							vipPackCountView.setText(String.valueOf(counts.unUsedPackCount));
							MessageCenterHelper.setMessageTimestamp(mainActivity, counts.timestamp);
						}
					}

					@Override
					public void onFailure(int code, String msg) {
						if (!isAdded()) {
							return;
						}
					}
				});
	}

	/**
	 * Shows the sign-in guide as a full-screen dialog with no title. Tapping the background
	 * dismisses it, and the button opens sign-in or login, depending on login state, before
	 * dismissing. Outside-touch cancel is turned off, and any exception while building or showing
	 * it is printed and ignored.
	 */
	public void showSigninDialog() {
		try {
			View v = LayoutInflater.from(mainActivity).inflate(R.layout.guide_layout_signin, null);
			final Dialog dialog = new Dialog(mainActivity, R.style.dialog_style_dust);
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			v.findViewById(R.id.btn).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (MyApplication.getInstance().isLoggedIn()) {
						startActivity(new Intent(getActivity(), SigninActivity.class));
					} else {
						McLauncherUtil.gotoLogin(getActivity(), "", "我");
					}
					dialog.dismiss();
				}
			});
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(v);
			Window window = dialog.getWindow();
			window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onPayApiError(PayApiWhich which, int errorCode, String message) {

	}

	/**
	 * Balance results hide the spinner and print the balance, but only while a view exists, since
	 * this observer outlives the view. Card sent and card used events only set vipNeedsRefresh, so
	 * the counts are reloaded on the next resume or visibility change.
	 */
	@Override
	public void onPayApiSuccess(PayApiWhich which, PayApiResult result) {
		Log.d("MyWallet", "MineFragment onPayApiSuccess which:" + which);

		if (which == PayApi.PayApiWhich.ePayApiGetBalance) {
			PayApi.GetBalanceResult balanceResult = (PayApi.GetBalanceResult) result;
			if (getView() == null) {
				return;
			}
			getView().findViewById(R.id.progress_balance).setVisibility(View.GONE);
			((TextView) getView().findViewById(R.id.mine_wallet_balance)).setText(String.format("%d", balanceResult.balance));
		} else if (which == PayApiWhich.ePayApiCardSent || which == PayApiWhich.ePayApiCardUsed) {
			vipNeedsRefresh = true;
		}
	}

	/**
	 * 查询钱包活动，显示提示条
	 */
	public void checkWalletActivityTip() {
		// Fetches the global pay configuration and shows the wallet tip bar only when
		// payActivityText is non-empty. When the bar is shown, its icon swings from -30 to 30
		// degrees around its centre, 600 ms per swing, reversing, 51 swings in all (50 repeats),
		// about 30.6 seconds.
		PayApi.fetchGlobalConfig(new PayApi.PayApiListener() {
			@Override
			public void onSuccess(PayApi.PayApiResult result, Object... userData) {
				handleGlobalConfig((PayApi.GetGlobalConfigResult) result, userData);
			}

			@Override
			public void onError(int resultCode, String message, Object... userData) {
			}

			public void handleGlobalConfig(PayApi.GetGlobalConfigResult result, Object... userData) {
				String tipText = result.payActivityText;
				Log.d("MyWallet", "MineFragment checkWalletActivityTip tip:" + tipText);

				View tipBar = getView().findViewById(R.id.bar_wallet_activity_tip);
				tipBar.setVisibility((tipText == null || tipText.length() == 0) ? View.GONE : View.VISIBLE);
				if (tipText != null && tipText.length() > 0) {
					TextView textView = (TextView) tipBar.findViewById(R.id.text_wallet_activity_tip);
					textView.setText(tipText);
					View imageView = tipBar.findViewById(R.id.image_wallet_activity_tip);

					RotateAnimation anim = new RotateAnimation(-30, 30, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
							RotateAnimation.RELATIVE_TO_SELF, 0.5f);
					anim.setDuration(600);
					anim.setRepeatCount(50);
					anim.setRepeatMode(Animation.REVERSE);
					imageView.clearAnimation();
					imageView.startAnimation(anim);
				}
			}

			@Override
			public boolean isCanceled() {
				return !isAdded();
			}
		});
	}

	/**
	 * Only a visible tip bar can have a running animation, so the icon is cleared just in that
	 * case.
	 */
	private void stopWalletTipAnimation() {
		View tipBar = getView().findViewById(R.id.bar_wallet_activity_tip);
		if (tipBar.getVisibility() == View.VISIBLE) {
			View imageView = tipBar.findViewById(R.id.image_wallet_activity_tip);
			imageView.clearAnimation();
		}
	}

	/**
	 * Rebuilds the same swing animation used by checkWalletActivityTip for a bar that is already
	 * visible; clearAnimation first keeps a restarted animation from stacking on one still
	 * running.
	 */
	private void startWalletTipAnimation() {
		View tipBar = getView().findViewById(R.id.bar_wallet_activity_tip);
		if (tipBar.getVisibility() == View.VISIBLE) {
			View imageView = tipBar.findViewById(R.id.image_wallet_activity_tip);

			RotateAnimation anim = new RotateAnimation(-30, 30, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			anim.setDuration(600);
			anim.setRepeatCount(50);
			anim.setRepeatMode(Animation.REVERSE);
			imageView.clearAnimation();
			imageView.startAnimation(anim);
		}
	}
}
