/*
 * Runs the video detail screen: a player fragment on top, a two-page pager below (video details
 * and comments), an optional panel with more videos of a group, and a reward overlay. onCreate
 * reads the video and group ids, builds the pager and the player, then loadVideo requests the
 * detail (this activity is the callback, via onSuccess2) and pages in danmaku. A detail result
 * triggers a reward lookup and then showDetail, after an ad fetch when the detail asks for one.
 * Picking another video, or reaching the end of playback, swaps the ids, rebuilds the player and
 * reloads everything. Fullscreen follows landscape orientation, and orientation requests are
 * ignored while a video plays; async callbacks treat a null activityContext as the sign that the
 * activity is gone.
 */
package com.duowan.groundhog.mctools.activity.video;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.baiduvideo.VideoReadyHandler;
import com.duowan.groundhog.mctools.activity.map.CommentFragment;
import com.duowan.groundhog.mctools.activity.reward.RewardDialog;
import com.duowan.groundhog.mctools.activity.reward.RewardRankActivity;
import com.duowan.groundhog.mctools.activity.web.ViewAnimationHelper;
import com.felipecsl.gifimageview.library.GifImageView;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.widget.AutoAspectFrameLayout;
import com.selbezo.app.widget.CachedFragmentPagerAdapter;
import com.selbezo.app.widget.ScrollTabpage;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.loginentity.UserInfo;
import com.selbezo.model.entity.reward.CanBeRewardResult;
import com.selbezo.model.entity.video.DanmaCollectionResult;
import com.selbezo.model.entity.video.DanmaItem;
import com.selbezo.model.entity.video.GatherGroupedVideo;
import com.selbezo.model.entity.video.VideoDetail;
import com.selbezo.model.entity.video.VideoGroupInfo;
import com.selbezo.model.entity.video.VideoGroupItemInfo;
import com.selbezo.model.entity.video.VideoSimpleInfo;
import com.selbezo.model.result.VideoApiResultWrapper;
import com.selbezo.netapi.ApiClient;
import com.selbezo.netapi.HuYaApi;
import com.selbezo.netapi.response.ResultCallback;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.ToastUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragments report picks, group panel events, comment counts and playback state through the
 * listener interfaces; the detail request reports back through the ValueCallback2 methods further
 * down.
 */
public class VideoDetailActivity extends AppCompatActivity implements GroupedVideosFragment.GroupedVideosListener,
		RelateVideosFragment.OnVideoSelectedListener, VideoInfoFragment.CommentCountListener, GroupVideosFragment.GroupVideosListener,
		VideoPlayFragment.PlaybackListener, ValueCallback2<VideoApiResultWrapper<VideoDetail>> {

	/**
	 * Intent extra keys written by startWithGroup and read back in onCreate.
	 */
	private static final String EXTRA_VIDEO_ID = "EXTRA_VIDEO_ID";
	private static final String EXTRA_GROUP_ID = "EXTRA_GROUP_ID";

	ScrollTabpage tabBar;
	ViewPager viewPager;

	View moreGroupVideosContainer;
	AutoAspectFrameLayout playerContainer;
	/**
	 * Changed only by setFullscreen; back handling, isListenerPlaying and the danmaku layout
	 * switch all read it.
	 */
	boolean fullscreen = false;
	public static void start(Context context, long videoId) {
		// A group id of -1 means no group, the same default onCreate uses when the extra is
		// missing.
		startWithGroup(context, videoId, -1);
	}

	public static void startWithGroup(final Context context, final long videoId, final long groupId) {
		Intent i = new Intent(context, VideoDetailActivity.class);
		i.putExtra(EXTRA_VIDEO_ID, videoId);
		i.putExtra(EXTRA_GROUP_ID, groupId);
		context.startActivity(i);
	}

	@Override
	public void onBackPressed() {
		// In fullscreen, back does not leave the screen; it calls onPlayPaused, which unlocks
		// orientation and asks the orientation controller for the non-full mode.
		if (fullscreen) {
			onPlayPaused();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		// While orientationLocked is set by onPlayStarted, every orientation request is dropped,
		// so the screen stays where playback put it.
		if (!orientationLocked) {
			super.setRequestedOrientation(requestedOrientation);
		}
	}

	/**
	 * Replaced on each pick in onGatherVideoPicked, so pages, player and requests built later use
	 * the new id.
	 */
	long videoId;
	long groupId = -1;
	boolean orientationLocked = false;
	/**
	 * Non-null from onCreate until onDestroy; request callbacks return early once it is null.
	 */
	Context activityContext = null;
	OrientationController orientationController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing video id extra becomes 0.
		videoId = getIntent().getLongExtra(EXTRA_VIDEO_ID, 0);
		groupId = getIntent().getLongExtra(EXTRA_GROUP_ID, -1);
		setContentView(R.layout.activity_video);
		activityContext = this;
		tabBar = (ScrollTabpage) findViewById(R.id.tab_bar);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		moreGroupVideosContainer = findViewById(R.id.more_group_videos_fragment_container);
		playerContainer = (AutoAspectFrameLayout) findViewById(R.id.video_player_fragment_container);
		findViewById(R.id.no_wifi_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The pager is set up before loadVideo because showDetail looks for the detail fragment
		// through pagerAdapter; a null adapter would make it skip the detail page.
		setupViewPager();
		setupPlayerFragment();
		loadVideo();
		ServiceRegistry.getFeedbackService().deleteVideo(videoId);
		StatisticsUtil.onEvent(this, "video_detail_activity_pv", "");

		// Auto-rotation is on from the start, so turning the device reaches onConfigurationChanged
		// and switches fullscreen.
		orientationController = new OrientationController(this);
		orientationController.setAutoRotate(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Marks the activity as gone for callbacks that arrive after destruction.
		activityContext = null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int orientation = newConfig.orientation;
		// Landscape turns fullscreen on; any other orientation turns it off.
		setFullscreen(orientation == Configuration.ORIENTATION_LANDSCAPE);
		VideoPlayFragment playerFragment = getPlayerFragment();
		if(playerFragment != null){
			// The player is told the new state so it can relay out its danmaku.
			playerFragment.switchDanmaLayout(fullscreen);
		}
	}

	private void setFullscreen(boolean f) {
		// Acts only on a real change, so repeated configuration changes with the same orientation
		// do nothing.
		if (this.fullscreen != f) {
			if (!f) {
				this.fullscreen = false;
				playerContainer.setAutoAspec(1);
				// skip to non fullscreen
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			} else {
				this.fullscreen = true;
				// Entering fullscreen also closes the group panel, so it does not stay open under
				// the full-size player.
				playerContainer.setAutoAspec(0);
				// remove more group videos if exists
				removeMoreGroupedFragment();
				// hide status bar
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}
	}

	@Override
	public void onPlayStarted() {
		// The controller is called before the lock is set, so this request is made while
		// orientation is still unlocked.
		orientationController.setDisplayModeFull(OrientationController.getRequestedOrientation(this, true), true, true, false);
		orientationLocked = true;
	}

	@Override
	public void onPlayPaused() {
		// Unlocking comes first so the request that follows is not dropped by
		// setRequestedOrientation.
		orientationLocked = false;
		orientationController.setDisplayModeFull(OrientationController.getRequestedOrientation(this, false), true, true, false);
	}

	@Override
	public void onPlayCompleted() {
		// Auto-advance: the current video is looked up in the selected group list, then the index
		// group list, then the gathered group, and the item right after it is played. Example:
		// with [A, B, C] and videoId B, the flag is set at B and C is picked with the current
		// groupId. If B is last in a list, the next list is tried.
		int foundStartVideoId = 0;
		if (videoDetail != null) {
			if (videoDetail.selectGroupVideos != null) {
				for (VideoGroupItemInfo v : videoDetail.selectGroupVideos) {
					if (foundStartVideoId == 1) {
						// If the next item's article is null, onGatherVideoPicked ignores it, and
						// this return still ends the search.
						onGatherVideoPicked(v.article, groupId);
						return;
					}
					if (v.article != null && v.article.id == videoId) {
						foundStartVideoId = 1;
					}
				}
			}
			// each list is searched on its own
			foundStartVideoId = 0;
			if (videoDetail.indexGroupVideos != null) {
				for (VideoGroupItemInfo v : videoDetail.indexGroupVideos) {
					if (foundStartVideoId == 1) {
						onGatherVideoPicked(v.article, groupId);
						return;
					}
					if (v.article != null && v.article.id == videoId) {
						foundStartVideoId = 1;
					}
				}
			}
			foundStartVideoId = 0;
			// gatherVideos is the group handed over by the detail fragment in showDetail and grown
			// by onGatherVideosAdded.
			if (gatherVideos != null && gatherVideos.items != null) {
				for (VideoGroupItemInfo v : gatherVideos.items) {
					if (foundStartVideoId == 1) {
						onGatherVideoPicked(v.article, groupId);
						return;
					}
					if (v.article != null && v.article.id == videoId) {
						foundStartVideoId = 1;
					}
				}
			}
		}
		// No next video was found in any list: leave fullscreen if the screen is in it.
		if (isListenerPlaying()) {
			onPlayPaused();
		}
	}

	@Override
	public boolean isListenerPlaying() {
		// For the player fragment, playing here means being in fullscreen.
		return fullscreen;
	}

	CachedFragmentPagerAdapter pagerAdapter;

	/**
	 * The last detail received; onPlayCompleted and the reward button read it.
	 */
	VideoDetail videoDetail;

	GatherGroupedVideo gatherVideos;

	private VideoPlayFragment getPlayerFragment() {
		return (VideoPlayFragment) getSupportFragmentManager().findFragmentByTag("PLAYER_FRAGMENT_TAG");
	}

	private VideoDetailFragment getDetailFragment() {
		if (pagerAdapter == null) {
			return null;
		}
		// Page 0 is the detail fragment; null until the adapter has built it.
		return (VideoDetailFragment) pagerAdapter.getCachedFragment(0);
	}

	private GroupVideosFragment getMoreGroupedFragment() {
		return (GroupVideosFragment) getSupportFragmentManager().findFragmentByTag("MORE_GROUPED_VIDEOS_FRAGMENT_TAG");
	}

	/**
	 * Replaces any existing player with a new MediaPlayerFragment in one transaction, so only one
	 * fragment holds the player tag. commitAllowingStateLoss lets this run even after the state
	 * has been saved, such as when a pick arrives late.
	 */
	private void setupPlayerFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		VideoReadyHandler handler = new VideoReadyHandler(this, null);
		VideoPlayFragment playerFragment = getPlayerFragment();
		if (playerFragment != null) {
			ft.remove(playerFragment);
		}

		handler.prepare();
		Log.i("VideoDetailActivity", "setupPlayerFragment ---> media player");
		playerFragment = new MediaPlayerFragment();
		Bundle args = new Bundle();
		// The new player gets the current videoId, so callers must update videoId before calling
		// this.
		args.putLong("video_id", videoId);
		playerFragment.setArguments(args);
		ft.add(R.id.video_player_fragment_container, playerFragment, "PLAYER_FRAGMENT_TAG");
		ft.commitAllowingStateLoss();
	}

	private void setupViewPager() {
		pagerAdapter = new CachedFragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public int getItemPosition(Object object) {
				// Every page is reported as changed, so notifyDataSetChanged in
				// onGatherVideoPicked makes the pager rebind both pages; getItem builds them from
				// the current videoId and groupId.
				return PagerAdapter.POSITION_NONE;
			}

			@Override
			public Fragment getItem(int index) {
				if (index == 0) {
					return VideoDetailFragment.newInstance(videoId, groupId);
				}
				return new CommentFragment(String.valueOf(videoId), 1, false);
			}
		};
		viewPager.setAdapter(pagerAdapter);
		tabBar.setVisibility(View.GONE);
		// Two tabs, details and comments, matching getCount; the listeners below keep tab and
		// pager in step in both directions.
		tabBar.populateTabs(new String[] { "详情", "评论" }, 2);
		tabBar.setOnSelectedListener(new ScrollTabpage.OnTabSelectedListener() {
			@Override
			public void onTabSelected(ScrollTabpage scrollTabpage, int index) {
				viewPager.setCurrentItem(index);
				// Only switching to the comments tab is logged.
				if (index == 1) {
					StatisticsUtil.onEvent(VideoDetailActivity.this, "click_video_comment_tab", "");
				}
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i2) {
			}

			@Override
			public void onPageSelected(int i) {
				tabBar.setCurrentItemIndex(i);
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});
		tabBar.setVisibility(View.VISIBLE);
	}

	void reload() {
		loadVideo();
	}

	/**
	 * The danmaku list is replaced before paging starts again, because loadDanmaku uses the last
	 * item's showTime as the next page key; a chain still paging into the old list then stops.
	 */
	void loadVideo() {
		ServiceRegistry.getFeedbackService().getVideoDetail(videoId, groupId, this);
		danmaItems = new ArrayList<>();
		loadDanmaku();
	}

	/**
	 * The detail is shown whether the ad request succeeds or fails; on success the ad result goes
	 * to the player first, then showDetail runs. isCanceled stops the request once the activity is
	 * finishing or destroyed.
	 */
	void loadAdThenShow(final VideoDetail detail) {
		HuYaApi.fetchAd("17mcsptp", new HuYaApi.HuYaApiListener() {
			@Override
			public void onSuccess(HuYaApi.HuYaApiResult result, Object... tag) {
				onAdResult((HuYaApi.GetAdResult)result, tag);
			}

			public void onAdResult(HuYaApi.GetAdResult result, Object... tag) {
				getPlayerFragment().setAdResult(result);
				showDetail(detail);
			}

			@Override
			public void onError(int code, String message, Object... tag) {
				showDetail(detail);
			}

			@Override
			public boolean isCanceled() {
				return activityContext == null || isFinishing();
			}
		});
	}

	private List<DanmaItem> danmaItems = new ArrayList<>();

	void loadDanmaku() {
		// The first page uses key 0. Later pages use the showTime of the last item held; for
		// example, a list ending at showTime 5200 asks for the page after 5200.
		long maxKey = 0;
		int lastestIndex = danmaItems.size();
		if (lastestIndex > 0) {
			maxKey = danmaItems.get(lastestIndex - 1).showTime;
		}
		// The list in use when the request starts is captured; once loadVideo swaps danmaItems,
		// the identity check in isCancelled stops this chain.
		final List<DanmaItem> chainItems = danmaItems;
		ServiceRegistry.getFeedbackService().getDanmaCollection(videoId, 2, maxKey, new ValueCallback2<DanmaCollectionResult>() {

			@Override
			public boolean isCancelled() {
				return isFinishing() || chainItems != danmaItems;
			}

			@Override
			public void onSuccess2(DanmaCollectionResult data) {
				if(activityContext == null) {
					return;
				}
				if(data != null){
					if(data.items != null && data.items.size() > 0) {
						danmaItems.addAll(data.items);
					}
					// Pages keep loading while hasNext is true, and the player gets the whole list
					// at once only after the last page. A failure ends the chain without showing
					// anything.
					if(data.hasNext){
						loadDanmaku();
					} else {
						VideoPlayFragment player = getPlayerFragment();
						if (player != null && player.isAdded()) {
							player.showDanma(danmaItems);
						}
					}
				}

			}

			@Override
			public void onFailure(int code, String msg) {
			}
		});
	}

	void recordHistory(VideoDetail detail) {
		// Adds the detail's article to the play history singleton, once per shown detail.
		VideoPlayHistory.getInstance().recordPlay(detail.article);
	}

	void removeMoreGroupedFragment() {
		GroupVideosFragment fragment = getMoreGroupedFragment();
		if (fragment != null) {
			getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
			// The container is hidden only when a panel fragment was present to remove.
			moreGroupVideosContainer.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The player gets the video info and article, and the detail page shows the detail; each step
	 * runs only if that fragment is added. The detail fragment's selectedGroup becomes
	 * gatherVideos for auto-advance. History is recorded either way.
	 */
	void showDetail(VideoDetail detail) {
		// show data
		VideoPlayFragment player = getPlayerFragment();
		if (player != null && player.isAdded()) {
			player.setVideo(detail.videoInfo, detail.article);
		}
		VideoDetailFragment f = getDetailFragment();
		if (f != null && f.isAdded()) {
			f.showDetail(detail);
			gatherVideos = f.selectedGroup;
		}
		// record history
		recordHistory(detail);
	}

	/**
	 * Backdrop of the current reward overlay; kept so a later showRewardDialog can remove the
	 * earlier overlay from its parent.
	 */
	private View dialogRootView;

	/**
	 * Builds an overlay added on top of the content view. It starts in the packed state, and
	 * tapping the packed view spreads it out. The root stays clickable only while spread, so a tap
	 * outside packs it again. The overlay of an earlier check is removed first.
	 */
	private void showRewardDialog(final CanBeRewardResult canBeRewardResult) {
		if (dialogRootView != null) {
			((ViewGroup) dialogRootView.getParent()).removeView(dialogRootView);
		}
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// The overlay fills the parent, anchored bottom right.
		lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;

		View dialogRoot = LayoutInflater.from(VideoDetailActivity.this).inflate(R.layout.reward_resdetail_layout, null);
		rewardPackedView = dialogRoot.findViewById(R.id.reward_resdetail_packed_view);
		rewardGifView = (GifImageView) dialogRoot.findViewById(R.id.reward_enter_gif);
		// The gif bytes are read off the UI thread, then handed to the view on the UI thread, and
		// skipped if the activity is finishing by then.
		ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				new Thread() {
					@Override
					public void run() {
						InputStream input = getResources().openRawResource(R.raw.reward_enter_gif);
						byte[] bytes = null;
						try {
							bytes = McLauncherUtil.readStreamToBytes(input);
							input.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						final byte[] finalBytes = bytes;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (isFinishing())
									return;
								rewardGifView.setBytes(finalBytes);
								rewardGifView.a();
							}
						});
					}
				}.start();
			}
		});
		dialogRootView = dialogRoot.findViewById(R.id.dialog_root_view);
		dialogRootView.setOnClickListener(new View.OnClickListener() {
			// rewardPackedAnim
			@Override
			public void onClick(View v) {
				dialogRootView.setClickable(false);
				ViewAnimationHelper.slideOut(rewardSpreadView, 1);
				ViewAnimationHelper.slideIn(rewardPackedView, 2);
			}
		});
		// The overlay starts packed, so the backdrop does not take taps yet.
		dialogRootView.setClickable(false);
		rewardSpreadView = dialogRoot.findViewById(R.id.reward_resdetail_spread_view);
		rewardPackedView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogRootView.setClickable(true);
				ViewAnimationHelper.slideOut(rewardPackedView, 1);
				ViewAnimationHelper.slideIn(rewardSpreadView, 2);
			}
		});
		// reward button
		View rewardBtn = dialogRoot.findViewById(R.id.res_reward_btn);
		rewardBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reward dialog opens only when the author and the article are known; its
				// comment callback switches the pager to the comments page.
				if (userInfo != null && videoDetail != null && videoDetail.article != null) {
					new RewardDialog(VideoDetailActivity.this, R.style.reward_dialog, userInfo, 8, videoDetail.article.id,
						canBeRewardResult.item.tipUser, new RewardDialog.RewardCallback() {
							@Override
							public void onGotoComment() {
								if (viewPager != null) {
									viewPager.setCurrentItem(1);
								}
							}
						}).show();
				}
			}
		});
		View gotoRankLayout = dialogRoot.findViewById(R.id.goto_rank_layout);
		View userLayout = dialogRoot.findViewById(R.id.reward_resdetail_user_layout);
		TextView noRewardTxt = (TextView) dialogRoot.findViewById(R.id.no_reward_txt);
		gotoRankLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (userInfo != null) {
					StatisticsUtil.onEvent(VideoDetailActivity.this, "reward_goto_rank_enter", "param", "帖子详情");
					startActivity(new Intent(VideoDetailActivity.this, RewardRankActivity.class).putExtra("user", userInfo));
				}
			}
		});
		// With no order users, only the no-reward text shows. Otherwise up to four avatars are
		// filled: six users fill all four slots, two users leave slots three and four untouched.
		// The count line shows orderCount.
		if (canBeRewardResult == null || canBeRewardResult.item == null || canBeRewardResult.item.orderUsers == null
				|| canBeRewardResult.item.orderUsers.size() <= 0) {
			noRewardTxt.setVisibility(View.VISIBLE);
			gotoRankLayout.setVisibility(View.GONE);
			userLayout.setVisibility(View.GONE);
		} else {
			List<ImageView> avatarList = new ArrayList<>();
			avatarList.add((ImageView) dialogRoot.findViewById(R.id.reward_resdetail_user1));
			avatarList.add((ImageView) dialogRoot.findViewById(R.id.reward_resdetail_user2));
			avatarList.add((ImageView) dialogRoot.findViewById(R.id.reward_resdetail_user3));
			avatarList.add((ImageView) dialogRoot.findViewById(R.id.reward_resdetail_user4));
			int length = canBeRewardResult.item.orderUsers.size();
			for (int i = 0; i < 4 && i < length; i++) {
				CanBeRewardResult.OrderUsers orderUsers = canBeRewardResult.item.orderUsers.get(i);
				if (orderUsers != null && !TextUtils.isEmpty(orderUsers.avatarUrl)) {
					ImageLoader.displayImage(VideoDetailActivity.this, orderUsers.avatarUrl, avatarList.get(i));
				}
			}
			((TextView) dialogRoot.findViewById(R.id.reward_num)).setText(String.format("%d人为TA投币", canBeRewardResult.item.orderCount));
			noRewardTxt.setVisibility(View.GONE);
			gotoRankLayout.setVisibility(View.VISIBLE);
			userLayout.setVisibility(View.VISIBLE);
		}
		// Added on top of the existing content view rather than shown as a separate window.
		addContentView(dialogRoot, lp);
	}

	private UserInfo userInfo;
	private GifImageView rewardGifView;
	private View rewardPackedView;
	private View rewardSpreadView;

	private void loadRewardInfo(long destId) {
		// No reward lookup when the author is the signed-in user; the overlay shows only for a
		// result with an item and a tipUser.
		if (MyApplication.getInstance().getSsoUserId() == destId) {
			return;
		}
		ApiClient.getInstance().getCanBeReward(MyApplication.getInstance().getRequestHeaders(), destId, new ResultCallback<CanBeRewardResult>() {
			@Override
			public boolean isDone() {
				return isFinishing();
			}

			@Override
			public void onSuccess(CanBeRewardResult result) {
				if (isFinishing()) {
					return;
				}
				if (result != null && result.item != null && result.item.tipUser != null) {
					showRewardDialog(result);
				}
			}

			@Override
			public void onError(int code, String msg) {
			}
		});
	}

	// callbacks for the video detail request
	@Override
	public boolean isCancelled() {
		return isFinishing();
	}

	@Override
	public void onSuccess2(VideoApiResultWrapper<VideoDetail> result) {
		if(activityContext == null) {
			return;
		}
		if (result != null) {
			// videoDetail is always replaced, but userInfo changes only when the result carries an
			// author.
			videoDetail = result.items;
			if(videoDetail !=null && videoDetail.userSimple != null){
				userInfo = videoDetail.userSimple;
				loadRewardInfo(videoDetail.userSimple.userId);
			}
			if (videoDetail != null) {
				if (videoDetail.showAd) {
					loadAdThenShow(videoDetail);
				} else {
					showDetail(videoDetail);
				}
			}
		}
	}

	@Override
	public void onFailure(int code, String msg) {
		if(activityContext == null) {
			return;
		}
		// Failure shows a toast saying the video detail failed to load.
		ToastUtil.showToast(getApplicationContext(), "加载视频详情失败");
	}

	// from related video pick event
	@Override
	public void onVideoPicked(VideoSimpleInfo video) {
		// Related videos carry no group, so -1 is passed as the group id.
		onGatherVideoPicked(video, -1);
	}

	// from gather video pick event
	@Override
	public void onGatherVideoPicked(VideoSimpleInfo video, long groupId) {
		if (video == null) {
			return;
		}
		// Ids change first because the pager, the player and reload all read them. The picked
		// item's own info fills the detail page at once, and reload then fetches the full detail
		// and a fresh danmaku list. A page-view event is logged as in onCreate.
		videoId = video.id;
		this.groupId = groupId;
		if (pagerAdapter != null) {
			pagerAdapter.notifyDataSetChanged();
		}
		setupPlayerFragment();
		removeMoreGroupedFragment();
		VideoDetailFragment f = getDetailFragment();
		if (f != null) {
			f.showVideoInfo(video);
		}
		reload();
		ServiceRegistry.getFeedbackService().deleteVideo(videoId);
		StatisticsUtil.onEvent(this, "video_detail_activity_pv", "");
	}

	@Override
	public void onCloseGroup(GroupVideosFragment fragment) {
		removeMoreGroupedFragment();
	}

	@Override
	public void onMoreRequested(VideoGroupInfo groupInfo, int nextPage, ArrayList<VideoGroupItemInfo> groupedVideos, int topVideosToSkip) {
		// Only one group panel exists at a time; requests while one is shown are ignored.
		if (getMoreGroupedFragment() == null) {
			moreGroupVideosContainer.setVisibility(View.VISIBLE);
			getSupportFragmentManager().beginTransaction().add(R.id.more_group_videos_fragment_container,
					GroupVideosFragment.newInstance(videoId, groupInfo, groupedVideos, nextPage, topVideosToSkip),
					"MORE_GROUPED_VIDEOS_FRAGMENT_TAG").commitAllowingStateLoss();
		}
	}

	@Override
	public void onGatherVideosAdded(ArrayList<VideoGroupItemInfo> moreVideos) {
		// Added videos join gatherVideos so auto-advance can reach them; they are dropped when no
		// group has been shown yet.
		if (gatherVideos != null && gatherVideos.items != null) {
			gatherVideos.items.addAll(moreVideos);
		}
	}

	@Override
	public void onCommentCount(int count) {
		// The comments tab label shows the count, for example "评论（12）".
		tabBar.setTabText(1, String.format("评论（%d）", count));
	}
}
