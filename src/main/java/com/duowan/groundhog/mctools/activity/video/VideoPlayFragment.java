/*
 * Base fragment for a video player screen that adds ad handling, danma input and a no-Wi-Fi prompt
 * on top of playback, which is left to subclasses. A subclass must assign contentView before
 * calling onCreateView here, because that method finds and wires every ad and danma view through
 * findContentView. Ad state hangs on adFodder: setAdResult fills it, isAdBlocked clears it once
 * the user is VIP, and the UI changes on that path go through a Handler. Playback events reach the
 * host activity through PlaybackListener, and VIP changes arrive through the VipApi observer added
 * in onAttach and removed in onDetach.
 */
package com.duowan.groundhog.mctools.activity.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.duowan.groundhog.mctools.activity.video.danmaku.DanmaManager;
import com.duowan.groundhog.mctools.activity.vip.VipPayActivity;
import com.duowan.groundhog.mctools.activity.vip.VipPayNeedActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.AppUtil;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.widget.ClickLinstenerEditText;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.video.DanmaItem;
import com.selbezo.model.entity.video.DanmaSendResult;
import com.selbezo.model.entity.video.VideoSimpleInfo;
import com.selbezo.model.entity.video.VideoSourceInfo;
import com.selbezo.netapi.HuYaApi;
import com.selbezo.netapi.VipApi;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;
import com.selbezo.util.network.HttpClientHolder;

import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class VideoPlayFragment extends BaseLoadingFragment implements View.OnClickListener,
		VipApi.VipApiObserver {
	/**
	 * Implemented by the hosting activity. onAttach keeps it only when the activity implements it,
	 * so every notify call does nothing otherwise.
	 */
	public interface PlaybackListener {
		void onPlayStarted();
		void onPlayPaused();
		void onPlayCompleted();
		boolean isListenerPlaying();
	}

	PlaybackListener listener;
	
	View noWifiLayout;
	TextView noWifiTip;
	TextView noWifiContinueView;
	
	/**
	 * Set to true when the user taps continue on the no-Wi-Fi prompt; nothing here resets it.
	 */
	protected boolean continuedPlay;
	
	protected View portDanmaLayout;
	protected View landDanmaLayout;
	protected ClickLinstenerEditText portEditText;
	protected ClickLinstenerEditText landEditText;
	protected ImageView portClearView;
	protected ImageView landClearView;
	protected TextView danmaSwitchText;
	protected TextView adTimeText;
	protected ImageView soundSwitchView;
	protected ImageView backAdView;
	protected LinearLayout topLayout;
	protected LinearLayout bottomLayout;
	protected View contentView = null;

	/**
	 * Id of the video given to setVideo. It is separate from videoId, which comes from the
	 * fragment arguments and is the id that danma are sent against.
	 */
	long currentVideoId = 0;

	/**
	 * Non-empty while an ad is pending. The first time isAdBlocked finds the user is VIP it nulls
	 * this, and every later ad check then returns false.
	 */
	protected String adFodder;
	protected HuYaApi.GetAdResult adResult;
	protected String videoTitle;
	protected String channelId;
	protected String sourceName;
	protected String sourceId;
	protected long videoId;
	
	/**
	 * Set when the user becomes VIP while an ad is pending and the video is playing, just before
	 * onVipStateChanged runs.
	 */
	protected boolean needReload = false;
	protected boolean playing = false;
	protected boolean paused = false;
	protected boolean adShown = false;
	protected boolean adSkipped = false;
	
	VideoSimpleInfo videoInfo;
	VideoSourceInfo sourceInfo;
	
	protected abstract void onVideoStopped();
	
	protected abstract void onVideoResumed();

	protected abstract void updateVideoInfo(boolean landscape);

	/**
	 * Posts to the UI thread, so callers need not be on it. noWifiLayout is found in
	 * onActivityCreated, so that must have run first.
	 */
	protected void retryPlay() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				noWifiLayout.setVisibility(View.VISIBLE);
				noWifiLayout.bringToFront();
			}
		});
	}
	
	protected abstract void onContinuePlay();
	
	/**
	 * videoId is read from the video_id argument only when the host is a PlaybackListener;
	 * otherwise it stays 0. The VipApi observer is added on every attach.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof PlaybackListener) {
			this.listener = (PlaybackListener) activity;
			Bundle bundle = getArguments();
			if (bundle != null) {
				videoId = bundle.getLong("video_id");
			}
		}
		VipApi.addObserver(this);
	}

	/**
	 * Unmutes on detach so that a mute set by the ad sound switch does not outlast the screen,
	 * then drops the listener and the VipApi observer.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		//在页面退出时，设置恢复声音！
		VolumeController.unmute(getActivity());
		this.listener = null;
		VipApi.removeObserver(this);
	}
	
	protected long getCurrentVideoId() {
		return this.currentVideoId;
	}

	/**
	 * Dereferences video, so callers must pass a non-null video; currentVideoId follows its id.
	 */
	public void setVideo(VideoSourceInfo sourceInfo, VideoSimpleInfo video) {
		this.videoInfo = video;
		this.sourceInfo = sourceInfo;
		currentVideoId = videoInfo.id;
	}

	protected void notifyPlayStarted() {
		if (listener != null) {
			listener.onPlayStarted();
		}
	}
	
	protected void notifyPlayPaused() {
		if (listener != null) {
			listener.onPlayPaused();
		}
	}
	
	protected void notifyPlayCompleted() {
		if (listener != null) {
			listener.onPlayCompleted();
		}
	}
	
	/**
	 * Returns false when there is no listener, so a missing host counts as not playing.
	 */
	protected boolean isListenerReady() {
		if (listener != null) {
			return listener.isListenerPlaying();
		}
		return false;
	}
	
	protected boolean checkLogin() {
		if (!MyApplication.getInstance().isLoggedIn()) {
			ToastUtil.showToast(getActivity(), getActivity().getString(R.string.video_clear_need_login));
			return false;
		}
		return true;
	}

	/**
	 * The order of the checks matters. With an ad pending, isAdBlocked returns true for a non-VIP
	 * user, so this does nothing. For a user who has just become VIP it shows the VIP tip, clears
	 * adFodder and returns false, so during playback the fragment sets needReload and lets the
	 * subclass react.
	 */
	@Override
	public void onVipApiSuccess(VipApi.VipApiWhich eWhichApi, VipApi.VipApiResult result) {
		if (eWhichApi == VipApi.VipApiWhich.eVipApiVipStateChanged && !StringUtil.isEmpty(adFodder) && !isAdBlocked() && playing) {
			needReload = true;
			onVipStateChanged();
		}
	}
	
	protected abstract void onVipStateChanged();

	@Override
	public void onVipApiError(VipApi.VipApiWhich eWhichApi, int errCode, String message) {
		
	}
	
	/**
	 * The result is kept even when it has no ad content. adFodder is overwritten only when content
	 * exists, so a null result leaves an earlier fodder in place.
	 */
	public void setAdResult(HuYaApi.GetAdResult adResult) {
		this.adResult = adResult;
		if (adResult != null && adResult.ad != null && adResult.ad.content != null) {
			adFodder = adResult.ad.content.fodder;
		}
	}

	/**
	 * Reports the click before navigating; the ad URL is opened only when the result carries
	 * content.
	 */
	protected void onAdClick() {
		reportAdEvent(false);
		if (adResult != null && adResult.ad != null && adResult.ad.content != null) {
			McLauncherUtil.handleUrlScheme((Context) getActivity(), adResult.ad.content.url);
		}
	}
	
	protected abstract void onAdTimeClick();

	/**
	 * Shows the remaining count while duration exceeds position. For example, position 5 and
	 * duration 15 show 10 followed by the VIP prompt in orange. At or past the end the label
	 * hides.
	 */
	protected void updateAdCountdown(int position, int duration) {
		if (duration > position) {
			adTimeText.setVisibility(View.VISIBLE);
			String format = "%d | <font color=\"#ff8212\">会员关闭广告</font>";
			String str = String.format(format, duration - position);
			adTimeText.setText(Html.fromHtml(str));
		} else {
			adTimeText.setVisibility(View.GONE);
		}
	}

	/**
	 * Ad mode shows the sound and back buttons, hides the top and bottom bars and disables both
	 * danma inputs. Normal mode restores the bars and, if a source id is known, fetches the title,
	 * channel and source name. Re-enabling the inputs is done by the MSG_HIDE_AD_VIEWS message
	 * that hideAdViews posts.
	 */
	protected void updateAdLayout() {
		if (isAdBlocked()) { // ad
			soundSwitchView.setVisibility(View.VISIBLE);
			backAdView.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.GONE);
			topLayout.setVisibility(View.GONE);
			landEditText.setClickEnable(false);
			portEditText.setClickEnable(false);
		} else { // normal
			soundSwitchView.setVisibility(View.GONE);
			backAdView.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.VISIBLE);
			topLayout.setVisibility(View.VISIBLE);
			if (StringUtil.isEmpty(sourceId) == false) {
				loadVideoInfo();
			}
		}
	}

	/**
	 * Unmutes at once, but the view changes are posted to the handler, so they run on its thread
	 * and only while the fragment is added.
	 */
	protected void hideAdViews() {
		VolumeController.unmute(getActivity());
		handler.sendEmptyMessage(1);
	}

	/**
	 * Not a pure check. For a VIP user with an ad pending it shows the VIP tip, schedules the tip
	 * to hide after 3000 ms and clears adFodder, so only the first such call sees the pending ad.
	 */
	protected boolean isAdBlocked() {
		if (!StringUtil.isEmpty(adFodder)) {
			if (MyApplication.getInstance().isVip()) { // vip
				handler.sendEmptyMessage(2);
				handler.sendEmptyMessageDelayed(3, 3 * 1000); // hide vip tip
				adFodder = null;
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * The request and JSON parse run on an executor thread. A null response leaves every field
	 * unchanged, and a missing key stops after the fields already read. On success,
	 * updateVideoInfo is called on that same thread, first for landscape and then for portrait.
	 */
	protected void loadVideoInfo() {
		ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				String url = "" + sourceId;
				String json = HttpClientHolder.get(getActivity(), url);
				if (json == null) {
					return;
				}
				try {
					JSONObject root = new JSONObject(json);
					videoTitle = root.getString("title");
					channelId = root.getString("channel_id");
					sourceName = root.getString("source_name");
					updateVideoInfo(true);
					updateVideoInfo(false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Logs the statistics event on the calling thread. It then sends a report request from an
	 * executor thread carrying a fresh random id and the device id with dashes stripped, the ad id
	 * (empty when there is no ad content), and the current time in milliseconds.
	 */
	protected void reportAdEvent(final boolean isLoad) {
		String param = "";
		if (isLoad) {
			param = "";
			StatisticsUtil.onEvent((Context) getActivity(), "video_ad_load_num", (String) null);
		} else {
			param = "";
			StatisticsUtil.onEvent((Context) getActivity(), "video_ad_click_num", (String) null);
		}
		final String reportParam = param;
		ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				String srcId = UUID.randomUUID().toString().replaceAll("-", "");
				String deviceId = AppUtil.getUniqueId(getActivity()).replaceAll("-", "");
				String adId = "";
				if (adResult != null && adResult.ad != null && adResult.ad.content != null) {
					adId = adResult.ad.content.adid;
				}
				String url = "" + srcId + "" + deviceId + "" + reportParam + "&adid=" + adId + ""
						+ System.currentTimeMillis();
				HttpClientHolder.get(getActivity(), url);
			}
		});
	}

	/**
	 * Message codes for the handler below: hideAdViews posts 1, and isAdBlocked posts 2 at once
	 * and 3 after a delay.
	 */
	static final int MSG_HIDE_AD_VIEWS = 1;
	static final int MSG_SHOW_VIP_TIP = 2;
	static final int MSG_HIDE_VIP_TIP = 3;
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the fragment. Each message is dropped once the fragment is no longer added, since its views
	 * may be gone.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!isAdded()) {
				return;
			}
			switch (msg.what) {
			case MSG_HIDE_AD_VIEWS:
				soundSwitchView.setVisibility(View.GONE);
				backAdView.setVisibility(View.GONE);
				adTimeText.setVisibility(View.GONE);
				landEditText.setClickEnable(true);
				portEditText.setClickEnable(true);
				break;
			case MSG_SHOW_VIP_TIP:
				adTimeText.setVisibility(View.VISIBLE);
				adTimeText.setText(R.string.video_vip_no_ad);
				break;
			case MSG_HIDE_VIP_TIP:
				adTimeText.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Returns null until a subclass sets contentView, so the lookups in onCreateView rely on that
	 * having been done.
	 */
	protected View findContentView(int resId) {
		if (contentView == null) {
			return null;
		}
		return contentView.findViewById(resId);
	}
	
	/**
	 * Starts true; each tap on the sound switch sets the icon and mute state from the current
	 * value, then flips it.
	 */
	private boolean soundOn = true;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The ad label acts only while the ad is still blocked. checkVipForDanma opens the VIP
		// screen for a non-VIP user and returns false, so onAdTimeClick runs only when it finds
		// the user is VIP.
		case R.id.ad_time:
			if (isAdBlocked()) {
				if (checkVipForDanma(false)) {
					onAdTimeClick();
				}
			}
			break;
		case R.id.sound_switch:
			if (soundOn) {
				soundSwitchView.setImageResource(R.drawable.video_ad_sound_off);
				VolumeController.mute(getActivity());
			} else {
				soundSwitchView.setImageResource(R.drawable.video_ad_sound_on);
				VolumeController.unmute(getActivity());
			}
			soundOn = !soundOn;
			break;
		case R.id.back_ad:
			getActivity().finish();
			break;
		// The label and icon show the action the next tap will take. Turning danma off also
		// disables both inputs and shows a hint that input is unavailable.
		case R.id.danma_switch:
			if (DanmaManager.getInstance().isDanmaOn()) {//开启时突然关闭
				danmaSwitchText.setText(R.string.danma_string_open_danma);
				danmaSwitchText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.danma_on, 0,0, 0);
				DanmaManager.getInstance().turnOff();
				landEditText.setHint(R.string.danma_string_can_not_input_hint);
				landEditText.setClickEnable(false);
				portEditText.setHint(R.string.danma_string_can_not_input_hint);
				portEditText.setClickEnable(false);
			}else{
				danmaSwitchText.setText(R.string.danma_string_close_danma);
				danmaSwitchText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.danma_off, 0,0, 0);
				DanmaManager.getInstance().turnOn();
				landEditText.setHint(R.string.danma_string_need_vip_hint);
				landEditText.setClickEnable(true);
				portEditText.setHint(R.string.danma_string_need_vip_hint);
				portEditText.setClickEnable(true);
			}
			break;
		case R.id.danma_land_clear:
			landEditText.setText("");
			landEditText.clearFocus();
			break;
		// Blank text only shows a toast. On this landscape path onDanmaSent runs after either
		// outcome.
		case R.id.danma_land_send://弹幕
			String landStr = landEditText.getText().toString();
			if (StringUtil.isEmpty(landStr)) {
				ToastUtil.showToast(getActivity(),getActivity().getString(R.string.danma_string_no_danma_content));
			}else{
				sendDanma(true,videoId, landStr,getPlayerType());
				hideKeyboard();
			}
			onDanmaSent();
			break;
		case R.id.danma_port_clear:
			portEditText.setText("");
			portEditText.clearFocus();
			break;
		// Same as the landscape send, but without the onDanmaSent call.
		case R.id.danma_port_send://弹幕
			String portStr = portEditText.getText().toString();
			if (StringUtil.isEmpty(portStr)) {
				ToastUtil.showToast(getActivity(),getActivity().getString(R.string.danma_string_no_danma_content));
			}else{
				sendDanma(false,videoId, portStr,getPlayerType());
				hideKeyboard();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Landscape shows the danma panel and switch, hides the keyboard and shows the landscape input
	 * row. Portrait hides the panel and switch and shows the portrait row.
	 */
	protected void switchDanmaLayout(boolean isLandscape) {
		if (isLandscape) {
			DanmaManager.getInstance().showPanel();
			hideKeyboard();
			danmaSwitchText.setVisibility(View.VISIBLE);
			portDanmaLayout.setVisibility(View.GONE);
			landDanmaLayout.setVisibility(View.VISIBLE);
		} else {
			DanmaManager.getInstance().hidePanel();
			danmaSwitchText.setVisibility(View.GONE);
			portDanmaLayout.setVisibility(View.VISIBLE);
			landDanmaLayout.setVisibility(View.GONE);
		}
	}
	
	protected abstract void onDanmaInputClick();
	protected abstract void onDanmaSent();
	
	/**
	 * Only wires views, then returns whatever view the base class builds. Each edit text gets a
	 * watcher that keeps its clear button and length warning in step with input. A tap on the
	 * landscape field goes to onDanmaInputClick, while a tap on the portrait field does nothing.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		adTimeText = (TextView) findContentView(R.id.ad_time);
		adTimeText.setOnClickListener(this);
		portDanmaLayout = findContentView(R.id.danma_port_layout);
		landDanmaLayout = findContentView(R.id.danma_land_layout);
		danmaSwitchText = (TextView) findContentView(R.id.danma_switch);
		danmaSwitchText.setOnClickListener(this);
		
		portClearView = (ImageView)findContentView(R.id.danma_port_clear);
		landClearView = (ImageView)findContentView(R.id.danma_land_clear);
		portEditText = (ClickLinstenerEditText)findContentView(R.id.danma_port_edittext);
		portEditText.addTextChangedListener(new DanmaTextWatcher(false));
		landEditText = (ClickLinstenerEditText)findContentView(R.id.danma_land_edittext);
		landEditText.addTextChangedListener(new DanmaTextWatcher(true));
		
		portClearView.setOnClickListener(this);
		landClearView.setOnClickListener(this);
		
		findContentView(R.id.danma_land_send).setOnClickListener(this);
		findContentView(R.id.danma_port_send).setOnClickListener(this);
		
		soundSwitchView = (ImageView) findContentView(R.id.sound_switch);
		soundSwitchView.setOnClickListener(this);
		backAdView = (ImageView) findContentView(R.id.back_ad);
		backAdView.setOnClickListener(this);
		
		portEditText.setOnClickEidtTextListener(new ClickLinstenerEditText.OnClickEditTextListener() {
			@Override
			public void onClick() {
			}
		});
		landEditText.setOnClickEidtTextListener(new ClickLinstenerEditText.OnClickEditTextListener() {
			@Override
			public void onClick() {
				// 点击横屏弹幕输入框
				onDanmaInputClick();
			}
		});
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	/**
	 * Searches the window's root view rather than the fragment's own view, so the no-Wi-Fi layout
	 * may live in the activity. Its continue button sets continuedPlay, hides the prompt and hands
	 * over to onContinuePlay.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View rootView = getView().getRootView();
		if (rootView != null) {
			noWifiLayout = rootView.findViewById(R.id.video_no_wifi_layout);
			noWifiTip = (TextView) rootView.findViewById(R.id.video_no_wifi_tip);
			noWifiContinueView = (TextView) rootView.findViewById(R.id.video_no_wifi_continue_play);
			noWifiContinueView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					continuedPlay = true;
					noWifiLayout.setVisibility(View.GONE);
					onContinuePlay();
				}
			});
		}
	}
	
	/**
	 * Returns true for a VIP user, with no side effects. For a former VIP it opens the renewal
	 * screen with the keep-VIP flag; for a user who never was VIP it opens the purchase screen.
	 * The source is tagged 7 for danma and 8 for the ad label, an event is logged with type 1 or 0
	 * by the same former-VIP rule, and it returns false.
	 */
	private boolean checkVipForDanma(boolean isDanma) {
		if (!MyApplication.getInstance().isVip()) {
			Intent intent;
			if (MyApplication.getInstance().hasBeenVip()) {
				intent = new Intent(getActivity(), VipPayActivity.class);
				intent.putExtra("EXTRA_BOOL_KEEP_VIP", true);
				if (isDanma) {
					intent.putExtra("EXTRA_INT_VIP_FROM", 7);
				} else {
					intent.putExtra("EXTRA_INT_VIP_FROM", 8);
				}
			} else {
				intent = new Intent(getActivity(), VipPayNeedActivity.class);
				if (isDanma) {
					intent.putExtra("EXTRA_INT_VIP_FROM", 7);
				} else {
					intent.putExtra("EXTRA_INT_VIP_FROM", 8);
				}
			}
			getActivity().startActivity(intent);
			int type = MyApplication.getInstance().hasBeenVip() ? 1 : 0;
			if (isDanma) {
				StatisticsUtil.onEvent(getActivity().getApplicationContext(), "vip_from_danma_click/@type:" + type, "");
			} else {
				StatisticsUtil.onEvent(getActivity().getApplicationContext(), "vip_from_video_ad_click/@type:" + type, "");
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Binds the view found at sv_danmaku in contentView to the shared DanmaManager and loads the
	 * given items into it.
	 */
	public void showDanma(List<DanmaItem> vipItems){
		DanmaManager.getInstance().bindView((master.flame.danmaku.a.f)findContentView(R.id.sv_danmaku)).loadDanma(getActivity(), vipItems);
	}
	
	protected abstract int getPlayerType();
	
	/**
	 * Uses contentView's window token, so contentView must be set.
	 */
	protected void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
	}
	
	/**
	 * @param isLandscape 横竖屏
	 * @param content 弹幕内容
	 */
	protected void sendDanma(final boolean isLandscape, long videoId,String content,long playerType) {
		// Nothing is sent unless the subclass reports playback. danmaSending then allows only one
		// request at a time, and a second tap gets a toast instead.
		if (!isVideoPlaying()) {
			ToastUtil.showToast(getActivity(), getActivity().getString(R.string.danma_string_video_no_play));
			return;
		}
		if (danmaSending) {
			ToastUtil.showToast(getActivity(), getActivity().getString(R.string.danma_string_send_danma_running));
			return;
		}
		danmaSending = true;
		// Callbacks are ignored once the fragment is detached, and isCancelled reports that to the
		// service. On success the input for the same orientation is cleared and the returned
		// content, if any, is shown on screen. On error code 405 checkVipForDanma runs, which
		// sends a non-VIP user to the VIP screens.
		ServiceRegistry.getFeedbackService().sendDanma(videoId, 2, 0, content,playerType, new ValueCallback2<DanmaSendResult>() {
			
			@Override
			public boolean isCancelled() {
				return !isAdded();
			}
			
			@Override
			public void onSuccess2(DanmaSendResult result) {
				if(!isAdded()){
					return;
				}
				danmaSending = false;
				if (isLandscape) {
					landEditText.setText("");
					landEditText.clearFocus();
				}else{
					portEditText.setText("");
					portEditText.clearFocus();
				}
				if (result != null && !StringUtil.isEmpty(result.content)) {
					DanmaManager.getInstance().addDanma(result.content, false);
				}
			}
			
			@Override
			public void onFailure(int errorCode, String errorMessage) {
				if(!isAdded()){
					return;
				}
				danmaSending = false;
				ToastUtil.showToast(getActivity(), errorMessage);
				if (errorCode == 405) {
					checkVipForDanma(true);
				}
			}
		});
	}
	/**
	 * Set before each request and cleared by either callback while the fragment is added.
	 */
	private boolean danmaSending = false;
	/**
	 * 视频是否正在播放
	 */
	protected abstract boolean isVideoPlaying();
	/**
	 * One watcher per orientation. onTextChanged stores the current text, and afterTextChanged
	 * uses it to show the clear button while the text is non-empty and to show a warning toast at
	 * 30 or more characters. For example, typing the 30th character shows the toast, and so does
	 * every later change.
	 */
	private class DanmaTextWatcher implements TextWatcher{
		private CharSequence lastText;
		private boolean landscape = true;
		public DanmaTextWatcher(boolean landscape) {
			super();
			this.landscape = landscape;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			this.lastText  = s;
		}

		@Override
		public void afterTextChanged(Editable s) {
			if(this.lastText.toString().length()>0){
				if (landscape) {
					landClearView.setVisibility(View.VISIBLE);
				}else{
					portClearView.setVisibility(View.VISIBLE);
				}
			}else{
				if (landscape) {
					landClearView.setVisibility(View.GONE);
				}else{
					portClearView.setVisibility(View.GONE);
				}
			}
				
			if(this.lastText.toString().length()>=30){
				ToastUtil.showToast(getActivity(),  getResources().getString(R.string.contribute_edittext_warning));
			}
		}
	}
}
