/*
 * Plays a video, or a pending ad clip first, in an embedded SurfaceView through a VideoPlayer
 * controller, with top and bottom control bars that hide themselves 8 seconds after being shown.
 * onCreateView binds the views and builds the controller. setVideo must run after that, because it
 * uses those views and that controller. setVideo resets the per-video flags, runs loadDefinitions
 * to choose a URL and tick a definition radio button, and starts either the ad or that URL. The
 * player listener maps the controller's state codes to the spinner, buttons, seek bar, screen-on
 * flag, danmaku and stats. Touch gestures change volume, brightness or position, and a tap toggles
 * the controls.
 */
package com.duowan.groundhog.mctools.activity.video;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.video.danmaku.DanmaManager;
import com.duowan.groundhog.mctools.activity.web.ViewAnimationHelper;
import com.duowan.groundhog.mctools.activity.web.service.VideoManagerActivity;
import com.duowan.groundhog.mctools.activity.web.service.VideoQualityUtil;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.model.entity.video.VideoSimpleInfo;
import com.selbezo.model.entity.video.VideoSourceInfo;
import com.selbezo.model.persistence.VideoDownLoadItem;
import com.selbezo.persistence.VideoDownloadDao;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.PreferenceHolder;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.ToastUtil;
import com.selbezo.util.network.HttpClientHolder;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 自带播放框播放器
 */
public class MediaPlayerFragment extends VideoPlayFragment implements View.OnClickListener, View.OnTouchListener, VideoPlayer.PlaybackControl {

    /**
     * While this spinner is visible, onClick ignores every button except back, and onTouch
     * swallows all touch events.
     */
    private LinearLayout loadingLayout;//加载圈布局

    private ImageView startButton;//播放暂停按钮
    private SeekBar seekBar;

    private View moreMenu;//更多菜单

    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;

    private SurfaceView surfaceView;


    private View typeVideoLayout;
    private RadioGroup definitionGroup;
    private TextView typeVideoText;
    private ImageView chooseIcon;


    private ImageView backButton;//返回按钮
    private ImageView moreButton;//更多按钮
    private ImageView fullScreenButton;//全屏切换按钮

    private Context context;
    private String userId;


    /**
     * Starts true to match the inflated layout. showControls, showControlsNow and hideControls
     * keep it in step with the bars. onClick ignores every button while it is false.
     */
    private boolean controlsVisible = true;

    private View volumeBrightnessOverlay;
    private ImageView operationBg;
    private ImageView operationPercent;
    private AudioManager audioManager;
    /**
     * 最大声音
     */
    private int maxVolume;
    /**
     * 当前声音
     */
    private int startVolume = -1;
    /**
     * Receives every touch that onTouch does not swallow earlier; see GestureListener for how
     * scrolls and taps are routed.
     */
    private GestureDetector gestureDetector;
    /**
     * 当前亮度
     */
    private float startBrightness = -1f;
    private int videoWidth = 560;
    private int videoHeight = 350;

    /**
     * Starts empty and later holds the URL or local path that is playing. initController runs from
     * onCreateView before any setVideo call, so at that point only the ad branch or the non-http
     * constructor can be taken.
     */
    private String currentUrl = "";
    private VideoPlayer controller;

    /**
     * Set on ACTION_DOWN only when the controller is playing or paused (states 3 or 4). adjustSeek
     * does nothing while it is false, so a drag on idle or buffering media never seeks.
     */
    private boolean seekingFlag = false;
    /** Whether the gesture under way has moved the position (a tap or a volume swipe has not). */
    private boolean seekMoved = false;


    /**
     * 清晰度
     */
    private ArrayList<VideoSourceInfo.DefinitionInfo> definitionList;
    private String originUrl;
    private String standardUrl;
    private String fluentUrl;
    private String highUrl;
    /**
     * Filled once in onCreateView from the saved preference and used only in the playback error
     * message. loadDefinitions declares a local variable of the same name and never writes this
     * field.
     */
    private String defaultDefinition;

    /**
     * Label of the last definition the listener applied. It is blanked when the login check fails.
     */
    private String currentDefinitionLabel;
    private Dialog noNetworkDialog;
    private ArrayList<String> definitionLabels = new ArrayList<>();
    /**
     * 清晰度和下载地址的对应关系
     */
    private HashMap<String, String> definitionUrlMap = new HashMap<>();

    private View maskView;
    /**
     * These three once-only flags are reset in each setVideo, so every new video reports its
     * stats, its load event and its play event once.
     */
    private boolean statsReported = false;
    private boolean loadReported = false;
    private boolean playReported = false;
    /**
     * True only while setVideo runs loadDefinitions. The radio check made there then changes
     * currentUrl without restarting playback, and setVideo starts playback itself afterwards.
     */
    private boolean settingSource = false;
    /**
     * Set just before loadDefinitions ticks a radio button, so that this automatic choice is not
     * saved as the user's preference. The listener clears it on the next change it handles.
     */
    private boolean suppressDefinitionChange = false;
    //本地已下载视频
    private boolean hasLocalFile = false;

    /**
     * Runs on every radio change, whether from a user tap or from code. A definition whose URL is
     * null keeps the previous currentUrl. If the login check fails, the listener forces the fluent
     * button. That nested call enters this method once more, and its own setChecked on the
     * already-checked button fires no further callback.
     */
    RadioGroup.OnCheckedChangeListener definitionChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            String label = "";
            if (!checkLogin()) {
                currentDefinitionLabel = "";
                ((RadioButton) definitionGroup.findViewById(R.id.rb_fluent)).setChecked(true);
                return;
            }
            switch (checkedId) {
                case R.id.rb_old:
                    label = context.getResources().getString(R.string.video_player_origin);
                    //判空处理
                    currentUrl = originUrl == null ? currentUrl : originUrl;
                    break;
                case R.id.rb_standard:
                    label = context.getResources().getString(R.string.video_player_standard);
                    //判空处理
                    currentUrl = standardUrl == null ? currentUrl : standardUrl;
                    break;
                case R.id.rb_high:
                    label = context.getResources().getString(R.string.video_player_high);
                    // 判空处理
                    currentUrl = highUrl == null ? currentUrl : highUrl;
                    break;
                case R.id.rb_fluent:
                    label = context.getResources().getString(R.string.fluent);
                    // 判空处理
                    currentUrl = fluentUrl == null ? currentUrl : fluentUrl;
                    break;
            }
            // The label is shown and, unless this change was automatic, saved. The seek listener
            // is detached here and reattached when state 3 arrives, so stale progress events from
            // the old stream do not move the danmaku.
            typeVideoText.setText(label);
            currentDefinitionLabel = label;
            if (suppressDefinitionChange) {
                suppressDefinitionChange = false;
            } else {
                //持久化到配置文件
                PreferenceHolder.VideoPrefs.setPlayDefinition(context, label);
            }
            //隐藏
            hideDefinitionPanel();
            //移除进度条监听
            seekBar.setOnSeekBarChangeListener(null);
            // Restarts the controller on the newly chosen URL. This is skipped during setVideo,
            // which starts playback itself.
            if (!settingSource && controller != null && currentUrl != null) {
                controller.playUri(Uri.parse(currentUrl), true, false);
            }
        }
    };

    /**
     * Every callback first checks isAdded, because the handlers call getActivity() and touch views
     * that are gone once the fragment is detached.
     */
    VideoPlayer.PlayerListener playerListener = new VideoPlayer.PlayerListener() {

        @Override
        public void onStateChanged(int state, int arg1, int arg2) {
            if (!isAdded()) {
                return;
            }
            // Keeps the screen awake while playing (3) or buffering (1). Every other state clears
            // the flag.
            if (state == 3 || state == 1) {
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            switch (state) {
                case 6://播放错误
                    loadingLayout.setVisibility(View.GONE);
                    // When an ad clip fails, onVideoStopped moves on to the real video. When the
                    // video itself fails, the controller is reset and the message depends on
                    // whether currentUrl is a network address or a local file.
                    if (isAdBlocked()) {
                        onVideoStopped();
                    } else {
                        controller.reset();
                        //播放错误
                        if (currentUrl.contains("http")) {
                            //网络不可用时，提示网络访问错误
                            if (!NetToolUtil.isNetworkAvailable(context)) {
                                showNoNetworkDialog();
                            } else {
                                // On this branch the user is told that the current label cannot
                                // play, and the fluent button is checked. If it was not already
                                // checked, the listener fires and restarts playback on the fluent
                                // URL.
                                if (definitionLabels != null && definitionLabels.contains("")
                                        && !"".equals(currentDefinitionLabel)) {
                                    ToastUtil.showToast(context,
                                            "当前手机不支持" + currentDefinitionLabel + "播放，已为您切换到流畅模式。");
                                    currentUrl = fluentUrl == null ? currentUrl : fluentUrl;
                                    ((RadioButton) definitionGroup.findViewById(R.id.rb_fluent)).setChecked(true);
                                } else {
                                    ToastUtil.showToast(context,
                                            String.format("", arg1, arg2));
                                }
                            }
                        } else {
                            if ("".equals(defaultDefinition)) {
                                ToastUtil.showToast(context,
                                        String.format("", arg1, arg2));
                            } else {
                                ToastUtil.showToast(context,
                                        String.format("视频播放错误: (%d, %d)," +
                                                "当前手机无法播放%s视频，请下载流畅版本", arg1, arg2, defaultDefinition));
                            }
                            // A local file that fails to play overwrites the saved definition
                            // preference, so the next video does not default to the same choice.
                            PreferenceHolder.VideoPrefs.setPlayDefinition(context, "");
                        }
                    }

                    break;
                // Playing: the seek listener removed by a definition change is reattached here.
                // For the real video, not an ad, the play report and the stats report each go out
                // once per video.
                case 3://播放中
                    DanmaManager.getInstance().resume();
                    startButton.setEnabled(true);
                    startButton.setImageResource(R.drawable.video_pause_new);
                    seekBar.setEnabled(true);
                    seekBar.setOnSeekBarChangeListener(seekBarListener);
                    loadingLayout.setVisibility(View.GONE);
                    if (!isAdBlocked()) {
                        adSkipped = false;
                        showControls();
                        updateVideoInfo(false);
                        //统计播放次数
                        reportStats();
                    }
                    break;
                // Paused: auto-hide is cancelled and the controls stay on screen for the whole
                // pause.
                case 4://暂停
                    DanmaManager.getInstance().pause();
                    startButton.setEnabled(true);
                    startButton.setImageResource(R.drawable.video_play_new);
                    seekBar.setEnabled(true);
                    bottomLayout.removeCallbacks(hideControlsRunnable);
                    showControlsNow();
                    loadingLayout.setVisibility(View.GONE);
                    break;
                case 7://播放结束
                    // When an ad ends, the video starts unless onVideoStopped has already done so
                    // and set adSkipped. This stops the switch from running twice. When the video
                    // ends, the controller is paused and the completion is passed on.
                    if (isAdBlocked()) {
                        if (!adSkipped) {
                            onVipStateChanged();
                        }
                    } else {
                        controller.pause();
                        notifyPlayCompleted();
                    }
                    break;
                case 1://缓冲中
                    loadingLayout.setVisibility(View.VISIBLE);
                    startButton.setEnabled(false);
                    seekBar.setEnabled(false);
                    break;
                case 2://准备完成
                    loadingLayout.setVisibility(View.GONE);
                    startButton.setEnabled(true);
                    seekBar.setEnabled(false);
                    break;
                case 0://空闲
                    loadingLayout.setVisibility(View.GONE);
                    startButton.setEnabled(true);
                    seekBar.setEnabled(false);
                    break;
                default:
                    startButton.setImageResource(R.drawable.video_play_new);
                    break;
            }
        }

        // Stores the size reported by the player, replacing the defaults above.
        @Override
        public void onVideoSizeChanged(int width, int height) {
            videoWidth = width;
            videoHeight = height;
        }

    };

    /**
     * Always posted on bottomLayout with an 8000 ms delay. Each post is preceded by
     * removeCallbacks, so at most one hide is pending.
     */
    Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };

    /**
     * Progress is in milliseconds, the same unit as the player position passed to seekTo. During
     * an ad, progress 12500 with max 30000 gives updateAdCountdown(12, 30), because integer
     * division truncates.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            SimpleDateFormat formatter = new SimpleDateFormat("");
            String currentTime = formatter.format(progress);
            String endTime = formatter.format(seekBar.getMax());
            currentTimeView.setText(currentTime);
            totalTimeView.setText(endTime);
            if (!isAdBlocked()) {
                if (adTimeText != null) {
                    adTimeText.setVisibility(View.GONE);
                }
                // The danmaku timeline follows the bar only while the video is playing. It is
                // paused for the whole ad.
                if (controller != null && controller.getState() == 3) {
                    DanmaManager.getInstance().seekTo(progress);
                }
            } else {
                updateAdCountdown(progress / 1000, seekBar.getMax() / 1000);
                DanmaManager.getInstance().pause();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Dragging the bar pauses playback and cancels auto-hide. onStopTrackingTouch seeks,
            // resumes and schedules the hide again.
            controller.setUserSeeking(true);
            controller.pause();
            bottomLayout.removeCallbacks(hideControlsRunnable);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Returns quietly if the controller or its MediaPlayer is already gone, for example
            // after release.
            if (seekBar == null || controller == null || bottomLayout == null || controller.getMediaPlayer() == null) {
                return;
            }
            controller.getMediaPlayer().seekTo(seekBar.getProgress());
            controller.setUserSeeking(false);
            controller.resume();
            bottomLayout.postDelayed(hideControlsRunnable, 8000);
        };

    };

    /**
     * Any message hides the volume/brightness overlay. finishSeek removes pending message 0 before
     * sending a new one, so only the last gesture's 500 ms delay counts.
     */
    private Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            volumeBrightnessOverlay.setVisibility(View.GONE);
        }

        ;
    };

    @Override
    protected void onContinuePlay() {
        if (controller != null) {
            controller.resume();
        }
    }

    @Override
    public void setVideo(VideoSourceInfo source, VideoSimpleInfo videoInfo) {
        if (source == null || videoInfo == null) {
            if (isAdded()) {
                ToastUtil.showToast(getActivity().getApplicationContext(), "");
                getActivity().finish();
            }
            return;
        }
        super.setVideo(source, videoInfo);
        loadingLayout.setVisibility(View.GONE);
        statsReported = false;
        loadReported = false;
        playReported = false;
        currentUrl = sourceInfo.src;
        sourceId = sourceInfo.vid;
        super.updateAdLayout();
        definitionList = sourceInfo.items;
        if (!TextUtils.isEmpty(videoInfo.title)) {
            titleView.setText(videoInfo.title);
        }
        // settingSource brackets loadDefinitions, so the radio check made there does not restart
        // the controller. The controller is reset afterwards anyway.
        settingSource = true;
        loadDefinitions();
        settingSource = false;
        controller.reset();
        boolean autoStart = (hasLocalFile || (PreferenceHolder.VideoPrefs.getAutoPlay(getActivity(), true)
                && NetToolUtil.isWifiConnected(getActivity())));
        if (isAdBlocked()) {
            onVideoResumed();
        } else {
            controller.playUri(Uri.parse(currentUrl), autoStart, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.media_player_fragment, container, false);
        contentView.setOnTouchListener(this);
        context = getActivity();
        String idCache = loadUserId();
        // When no id is stored (the getString default), a random double is turned into a string,
        // for example "0.7341…", and saved, so later sessions reuse the same id in the play
        // reports.
        if (idCache.equals("")) {
            userId = Double.toString(Math.random());
            saveUserId();
        } else {
            userId = idCache;
        }
        moreMenu = findContentView(R.id.more_menu);
        volumeBrightnessOverlay = findContentView(R.id.operation_volume_brightness);
        operationBg = (ImageView) findContentView(R.id.operation_bg);
        operationPercent = (ImageView) findContentView(R.id.operation_percent);
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        gestureDetector = new GestureDetector(getActivity(), new GestureListener());
        maskView = findContentView(R.id.video_mask);
        topLayout = (LinearLayout) findContentView(R.id.video_title);
        bottomLayout = (LinearLayout) findContentView(R.id.video_control);
        loadingLayout = (LinearLayout) findContentView(R.id.video_loading);
        currentTimeView = (TextView) findContentView(R.id.current_time);
        totalTimeView = (TextView) findContentView(R.id.total_time);
        titleView = (TextView) findContentView(R.id.title);
        seekBar = (SeekBar) findContentView(R.id.seek_bar);
        startButton = (ImageView) findContentView(R.id.start);
        backButton = (ImageView) findContentView(R.id.back);
        moreButton = (ImageView) findContentView(R.id.more);
        fullScreenButton = (ImageView) findContentView(R.id.full_screen);
        fullScreenButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        findContentView(R.id.video_history).setOnClickListener(this);
        findContentView(R.id.my_video).setOnClickListener(this);
        surfaceView = (SurfaceView) findContentView(R.id.video);
        typeVideoLayout = findContentView(R.id.type_video_layout);
        typeVideoLayout.setOnClickListener(this);
        typeVideoText = (TextView) findContentView(R.id.type_video_tv);
        chooseIcon = (ImageView) findContentView(R.id.choose_iv);
        definitionGroup = (RadioGroup) findContentView(R.id.rg_clear);
        // The saved definition label is shown at once, before setVideo picks the real one.
        defaultDefinition = PreferenceHolder.VideoPrefs.getPlayDefinition(getActivity(),"");
        typeVideoText.setText(defaultDefinition);
        definitionGroup.setOnCheckedChangeListener(definitionChangeListener);
        super.onCreateView(inflater, container, savedInstanceState);
        initController();
        return contentView;
    }

    /**
     * *根据视频清晰度设置链接地址
     */
    private void loadDefinitions() {
        RadioButton definition_old = (RadioButton) findContentView(R.id.rb_old);
        RadioButton definition_hight = (RadioButton) findContentView(R.id.rb_high);
        RadioButton definition_standard = (RadioButton) findContentView(R.id.rb_standard);
        RadioButton definition_fluent = (RadioButton) findContentView(R.id.rb_fluent);
        definitionLabels.clear();
        definitionUrlMap.clear();
        String localUrl = "";
        String localLabel = "";
        String defaultDefinition = "";
        boolean hasLocal = false;
        VideoDownLoadItem downLoadItem = new VideoDownloadDao(getActivity()).findByVid(sourceId);
        if (downLoadItem != null
                && downLoadItem.getProgress() == 100
                && new File(downLoadItem.getAddress()).exists()) {
            //存在本地链接
            localUrl = downLoadItem.getAddress();
            localLabel = VideoQualityUtil.qualityNameOf(downLoadItem.definitionType);
            defaultDefinition = VideoQualityUtil.resolutionNameOf(downLoadItem.definitionType);
            hasLocal = true;
        }
        if (hasLocal) {
            //标记存在本地文件
            hasLocalFile = true;
        } else {
            // The global definition switch decides whether the saved preference is used at all.
            // When the switch is off, the saved choice is ignored.
            if (MyApplication.getInstance().isDefinitionSwitchOn()) {
                //网络控制开关处理
                defaultDefinition = PreferenceHolder.VideoPrefs.getPlayDefinition(context, "");
            } else {
                defaultDefinition = "";
            }
        }
        //将所有下载地址放到hashmap
        for (VideoSourceInfo.DefinitionInfo def : definitionList) {
            ArrayList<String> urlList = def.urls;
            // Picks a random mirror. With 3 URLs and Math.random() = 0.7, 0.7 × 3 = 2.1 truncates
            // to index 2. Each definition needs at least one URL, because get on an empty list
            // throws.
            String url = urlList.get((int) (Math.random() * urlList.size()));
            if (hasLocal && localLabel.equals(def.definition)) {
                url = localUrl;
            }
            if ("350".equals(def.definition)) {
                definition_fluent.setVisibility(View.VISIBLE);
                fluentUrl = url;
                definitionLabels.add("");
                definitionUrlMap.put("", fluentUrl);
            } else if ("1000".equals(def.definition)) {
                definition_standard.setVisibility(View.VISIBLE);
                standardUrl = url;
                definitionLabels.add("");
                definitionUrlMap.put("", standardUrl);
            } else if ("1300".equals(def.definition)) {
                definition_hight.setVisibility(View.VISIBLE);
                highUrl = url;
                definitionLabels.add("");
                definitionUrlMap.put("", highUrl);
            } else if ("".equals(def.definition)) {
                definition_old.setVisibility(View.VISIBLE);
                originUrl = url;
                definitionLabels.add("");
                definitionUrlMap.put("", originUrl);
            }
        }
        // A local path has no "http", so a downloaded file keeps playing from disk instead of
        // being swapped for a network URL.
        if (currentUrl.contains("http")) {//存在网络链接
            if (definitionUrlMap.containsKey(defaultDefinition)) {
                currentUrl = definitionUrlMap.get(defaultDefinition);
            }
        }
        // With no definitions, no button is checked and currentUrl stays the source's src.
        if (definitionLabels.isEmpty()) {
            return;
        }
        if (!definitionLabels.contains(defaultDefinition)) {
            // 默认清晰度不可用时取第一个
            defaultDefinition = definitionLabels.get(0);
        }
        suppressDefinitionChange = true;//本次选择不保存到配置
        //默认选择
        if ("".equals(defaultDefinition)) {
            ((RadioButton) definitionGroup.findViewById(R.id.rb_old)).setChecked(true);
        } else if ("".equals(defaultDefinition)) {
            ((RadioButton) definitionGroup.findViewById(R.id.rb_standard)).setChecked(true);
        } else if ("".equals(defaultDefinition)) {
            ((RadioButton) definitionGroup.findViewById(R.id.rb_high)).setChecked(true);
        } else if ("".equals(defaultDefinition)) {
            ((RadioButton) definitionGroup.findViewById(R.id.rb_fluent)).setChecked(true);
        }
    }

    /**
     * Closes the more menu as well as the definition list, and resets the arrow icon.
     */
    private void hideDefinitionPanel() {
        moreMenu.setVisibility(View.INVISIBLE);
        definitionGroup.setVisibility(View.GONE);
        chooseIcon.setImageResource(R.drawable.video_arrow_up);
    }


    /**
     * 初始化控制器
     */
    private void initController() {
        //广告播放时使用广告地址
        if (isAdBlocked()) {
            controller = new VideoPlayer(context, surfaceView, seekBar, Uri.parse(adFodder));
        } else if (currentUrl.contains("http")) {
            controller = new VideoPlayer(context, surfaceView, seekBar, Uri.parse(currentUrl));
        } else {
            controller = new VideoPlayer(context, surfaceView, seekBar, currentUrl);
        }
        controller.setPlaybackControl(this);
        controller.setPlayerListener(playerListener);
    }

    /**
     * 轻触
     * 控制条可见，刷新自动隐藏时间
     * 控制条不可见，设置控制条可用，设置自动隐藏时间
     */
    private void showControls() {
        // Shows the bars without animation and leaves the mask alone, unlike showControlsNow. In
        // both cases the 8 s hide timer is restarted.
        if (!controlsVisible) {
            bottomLayout.setVisibility(View.VISIBLE);
            topLayout.setVisibility(View.VISIBLE);
            controlsVisible = true;
        }
        //先移除自动隐藏事件
        bottomLayout.removeCallbacks(hideControlsRunnable);
        //8秒后自动隐藏
        bottomLayout.postDelayed(hideControlsRunnable, 8000);
    }

    @Override
    protected int getPlayerType() {
        if (controller == null || (controller.getState() != 4 && controller.getState() != 3)) {
            return 0;
        }
        return controller.getCurrentPosition();
    }

    @Override
    protected void onDanmaSent() {
        if (controller.getState() == 4) {
            bottomLayout.removeCallbacks(hideControlsRunnable);
            controller.resume();
            DanmaManager.getInstance().resume();
        }
    }


    @Override
    protected boolean isVideoPlaying() {
        return controller != null && (controller.getState() == 4 || controller.getState() == 3);
    }

    @Override
    public void onClick(View arg0) {
        super.onClick(arg0);
        int id = arg0.getId();
        if (loadingLayout.getVisibility() == View.VISIBLE && id != R.id.back) {//视频加载中只响应返回
            return;
        }
        if (!controlsVisible) {
            return;
        }
        switch (arg0.getId()) {
            case R.id.back:
                //切换全屏或关闭当前界面
                if (isListenerReady()) {
                    toggleFullScreen();
                } else {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
                break;
            case R.id.more:
                definitionGroup.setVisibility(View.GONE);
                chooseIcon.setImageResource(R.drawable.video_arrow_up);
                if (moreMenu.getVisibility() == View.VISIBLE) {
                    moreMenu.setVisibility(View.INVISIBLE);
                } else {
                    moreMenu.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.video_history:
                startActivity(new Intent(getActivity(), VideoPlayRecordsActivity.class));
                break;
            case R.id.my_video:
                //我的视频

                startActivity(new Intent(getActivity(), VideoManagerActivity.class));
                break;
            case R.id.start:
                //暂停或者播放
                int state = controller.getState();
                // Idle (0) prepares currentUrl, playing (3) pauses and paused (4) resumes. The
                // start button does nothing in any other state.
                switch (state) {
                    case 0:
                        controller.prepare(Uri.parse(currentUrl));
                        break;
                    case 3:
                        controller.pause();
                        break;
                    case 4:
                        controller.resume();
                        break;
                }
                break;
            case R.id.full_screen:
                //全屏处理
                toggleFullScreen();
                break;
            //视频清晰度选择
            case R.id.type_video_layout:
                // Opening the definition list restarts the 8 s timer, so the list closes with the
                // bars. Closing it shows the controls again with a fresh timer.
                if (definitionGroup.getVisibility() == View.GONE) {
                    bottomLayout.removeCallbacks(hideControlsRunnable);
                    definitionGroup.setVisibility(View.VISIBLE);
                    chooseIcon.setImageResource(R.drawable.video_arrow_down);
                    //8秒后自动隐藏
                    bottomLayout.postDelayed(hideControlsRunnable, 8000);
                } else {
                    hideDefinitionPanel();
                    showControls();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void switchDanmaLayout(boolean full) {
        if (full) {
            fullScreenButton.setImageResource(R.drawable.video_full_screen_back_new);
        } else {
            fullScreenButton.setImageResource(R.drawable.video_full_screen_new);
        }
        super.switchDanmaLayout(full);
    }

    @Override
    protected void onDanmaInputClick() {
        //先移除自动隐藏事件
        //点击输入框，停止视频播放
        bottomLayout.removeCallbacks(hideControlsRunnable);
        controller.pause();
        DanmaManager.getInstance().pause();
    }

    /**
     * 通知Activity全屏切换
     */
    private void toggleFullScreen() {
        // Calls notifyPlayStarted when isListenerReady() is false, and notifyPlayPaused otherwise.
        if (!isListenerReady()) {
            notifyPlayStarted();
        } else {
            notifyPlayPaused();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        showControlsNow();
        if (controller != null) {
            controller.resume();
        }
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (controller != null) {
            playing = true;
            controller.pause();
        }
    }

    @Override
    public void onDestroy() {
        // 释放资源
        if (controller != null) {
            controller.release();
        }
        if(noNetworkDialog != null){
            noNetworkDialog.dismiss();
        }
        //销毁弹幕
        DanmaManager.getInstance().release();
        super.onDestroy();
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (isAdBlocked() && !paused) {
            paused = true;
            onAdClick();
            return true;
        }
        if (loadingLayout.getVisibility() == View.VISIBLE) {
            return true;
        }
        if (definitionGroup.getVisibility() == View.VISIBLE) {
            hideDefinitionPanel();
        }
        if (gestureDetector.onTouchEvent(event))
            return true;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (controller.getState() == 3 || controller.getState() == 4) {
                    seekingFlag = true;
                } else {
                    seekingFlag = false;
                }
                break;
            // Lifting the finger ends every gesture. finishSeek runs before seekingFlag is
            // cleared, because it reads the flag.
            case MotionEvent.ACTION_UP:
                finishSeek();
                seekingFlag = false;
                break;
        }
        return true;
    }

    /**
     * Resets the start volume and brightness to their sentinels, so the next swipe reads fresh
     * values. The overlay hides 500 ms later. The drag target is applied only when a real
     * horizontal drag moved it and the player is paused, the state adjustSeek leaves it in. A
     * plain tap leaves seekMoved false and never seeks.
     */
    private void finishSeek() {
        // 隐藏调节进度的布局
        startVolume = -1;
        startBrightness = -1f;
        hideHandler.removeMessages(0);
        hideHandler.sendEmptyMessageDelayed(0, 500);
        controller.setUserSeeking(false);
        if (controller.getState() == 4 && seekingFlag && seekMoved) {
            controller.getMediaPlayer().seekTo(seekTarget);
            controller.resume();
        }
        seekMoved = false;
    }

    @Override
    public boolean canPlay() {
        return continuedPlay;
    }

    @Override
    public void retryPlay() {
        super.retryPlay();
    }


    /**
     * onScroll measures from the gesture's first event, not from the previous step, so each call
     * applies the total drag so far. The start x picks the zone. On a screen 1080 pixels wide, x
     * above 864 changes volume, x below 216 changes brightness, and anything between seeks.
     * Vertical distance is positive when dragging up. Dragging 960 pixels up on a screen 1920 high
     * gives 0.5.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (e1 != null && e2 != null) {
                float oldX = e1.getX();
                float oldY = e1.getY();
                int y = (int) e2.getRawY();
                int x = (int) e2.getRawX();
                Display disp = getActivity().getWindowManager().getDefaultDisplay();
                int windowWidth = disp.getWidth();
                int windowHeight = disp.getHeight();

                if (oldX > windowWidth * 4.0 / 5) {//右侧滑动
                    adjustVolume((oldY - y) / windowHeight);
                } else if (oldX < windowWidth / 5.0) {//左侧滑动
                    adjustBrightness((oldY - y) / windowHeight);
                } else {//中间滑动
                    adjustSeek((x - oldX) / windowWidth);
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            //屏幕单击，控制条隐藏显示互相切换
            if (controlsVisible) {
                hideControls();
            } else {
                showControlsNow();
                showControls();
            }
            return super.onSingleTapConfirmed(e);
        }
    }


    /**
     * 滑动改变声音大小
     *
     * @param percent 滑动的距离
     */
    private void adjustVolume(float percent) {
        if (startVolume == -1) {
            startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (startVolume < 0)
                startVolume = 0;
            operationBg.setImageResource(R.drawable.video_pop_volum);
            volumeBrightnessOverlay.setVisibility(View.VISIBLE);
        }
        int currentVolume = (int) (percent * maxVolume) + startVolume;
        if (currentVolume > maxVolume) {
            currentVolume = maxVolume;
        } else if (currentVolume < 0) {
            currentVolume = 0;
        }
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
        ViewGroup.LayoutParams lp = operationPercent.getLayoutParams();
        lp.width = findContentView(R.id.operation_full).getLayoutParams().width * currentVolume / maxVolume;
        operationPercent.setLayoutParams(lp);
    }

    /**
     * 滑动改变亮度
     *
     * @param percent
     */
    private void adjustBrightness(float percent) {
        if (startBrightness < 0) {
            startBrightness = getActivity().getWindow().getAttributes().screenBrightness;
            if (startBrightness <= 0.00f)
                startBrightness = 0.50f;
            if (startBrightness < 0.01f)
                startBrightness = 0.01f;
            // show brightness
            operationBg.setImageResource(R.drawable.video_pop_light);
            volumeBrightnessOverlay.setVisibility(View.VISIBLE);
        }


        WindowManager.LayoutParams lpa = getActivity().getWindow().getAttributes();
        lpa.screenBrightness = startBrightness + percent;
        if (lpa.screenBrightness > 1.0f)
            lpa.screenBrightness = 1.0f;
        else if (lpa.screenBrightness < 0.01f)
            lpa.screenBrightness = 0.01f;
        getActivity().getWindow().setAttributes(lpa);

        ViewGroup.LayoutParams lp = operationPercent.getLayoutParams();
        lp.width = (int) (findContentView(R.id.operation_full).getLayoutParams().width * lpa.screenBrightness);
        operationPercent.setLayoutParams(lp);
    }

    /**
     * Position in milliseconds chosen by adjustSeek. It is applied only by finishSeek, when the
     * finger lifts.
     */
    private int seekTarget = 0;

    /**
     * 滑动改变进度
     *
     * @param percent
     */
    private void adjustSeek(float percent) {
        if (!seekingFlag) {
            return;
        }
        seekMoved = true;
        bottomLayout.removeCallbacks(hideControlsRunnable);
        showControlsNow();
        controller.setUserSeeking(true);
        int delta = (int) (percent * seekBar.getMax());
        seekTarget = controller.getMediaPlayer().getCurrentPosition() + delta;
        seekBar.setProgress(seekTarget);
        if (controller.getState() == 3) {
            controller.pause();
        }
    }


    //显示控制条
    private void showControlsNow() {
        if (!controlsVisible) {
            ViewAnimationHelper.slideIn(bottomLayout, 3);
            ViewAnimationHelper.slideIn(topLayout, 0);
            controlsVisible = true;
            maskView.setVisibility(View.VISIBLE);
        }
    }

    //隐藏控制条
    private void hideControls() {
        if (controlsVisible) {

            ViewAnimationHelper.slideOut(bottomLayout, 0);
            ViewAnimationHelper.slideOut(topLayout, 3);
            hideDefinitionPanel();
            controlsVisible = false;
            maskView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sends the play count once per video; setVideo resets the flag.
     */
    private synchronized void reportStats() {
        if (!statsReported) {
            statsReported = true;
            ServiceRegistry.getFeedbackService().restoreVideo(getCurrentVideoId());
        }
    }

    @Override
    protected synchronized void updateVideoInfo(final boolean onLoad) {
        if (isAdBlocked()) {
            return;
        }
        if (videoTitle == null) {
            return;
        }
        if (onLoad && controller != null && controller.getState() == 0) {
            return;
        }
        if (!onLoad && controller != null && controller.getState() != 3) {
            return;
        }
        if (!onLoad && playReported) {
            return;
        }
        if (onLoad && loadReported) {
            return;
        }
        if (!onLoad) {
            playReported = true;
        } else {
            loadReported = true;
        }
        final String prefix = onLoad ? "webduowanvideoload" : "webduowanvideo";
        final String path = onLoad ? "play/load" : "play/do";
        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String url = "";
                try {
                    url = "" + prefix + "" + sourceId + "&vname="
                            + URLEncoder.encode(videoTitle, "UTF-8") + "&time=" + System.currentTimeMillis() + ""
                            + userId + "&channel=" + channelId + "&lp=&laiyuanv3=mcandroid&prevurl=";
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                HttpClientHolder.get(context, url);
            }
        });

        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String url = "" + path + "" + sourceId
                        + "" + channelId + "&source_url=";
                HttpClientHolder.get(context, url);
            }
        });
    }

    @Override
    protected void onVideoResumed() {
        controller.playUri(Uri.parse(adFodder), true, true);
        reportAdEvent(true);
    }

    @Override
    protected void onVipStateChanged() {
        adFodder = null;
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                controller.playUri(Uri.parse(currentUrl), true, true);
                loadVideoInfo();
            }
        }, 500);
        super.hideAdViews();
    }

    @Override
    protected void onVideoStopped() {
        StatisticsUtil.onEvent(getActivity(), "video_ad_play_error/@url:" + adFodder + "@player:mediaplayer", "");
        adSkipped = true;
        onVipStateChanged();
    }

    @Override
    protected void onAdTimeClick() {
        onVipStateChanged();
    }

    /**
     * Saves the generated userId under "userid". commit writes synchronously, so the id is on disk
     * before playback reports use it.
     */
    private void saveUserId() {
        SharedPreferences userSettings;
        userSettings = context.getSharedPreferences("com_duowan_melvator_playvideo_hiido_ui", Context.MODE_APPEND);
        SharedPreferences.Editor manValuesEditor = userSettings.edit();
        manValuesEditor.putString("userid", userId);
        manValuesEditor.commit();
    }

    private String loadUserId() {
        SharedPreferences userSettings;
        userSettings = context.getSharedPreferences("com_duowan_melvator_playvideo_hiido_ui", Context.MODE_APPEND);
        return userSettings.getString("userid", "");
    }

    /**
     * Builds the dialog once and reuses it, but inflates a fresh content view on each call. Its
     * width is a third of the screen, so 1080 × 0.33 = 356.4 becomes 356 pixels. Touches outside
     * do not cancel it, and only the OK button dismisses it.
     */
    private void showNoNetworkDialog() {
        if(noNetworkDialog == null) {
            noNetworkDialog = new Dialog(context, R.style.loading_dialog);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_no_network, null);
        Button ok = (Button) view.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noNetworkDialog.dismiss();
            }
        });
        // 获取屏幕信息
        Display d = getActivity().getWindowManager().getDefaultDisplay();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        lp.width = (int) (d.getWidth() * 0.33);
        noNetworkDialog.setCanceledOnTouchOutside(false);
        noNetworkDialog.setContentView(view,lp);
        noNetworkDialog.show();
    }

}
