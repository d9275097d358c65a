/*
 * Plays one video at a time in a fragment built on Baidu's BVideoView, with resolution switching,
 * a danmaku overlay, ad handling, touch gestures and background report requests. UI work runs on
 * uiHandler on the main thread. Player start and stop commands run on commandHandler, which uses
 * its own HandlerThread. The two sides share playerStatus under playLock: a start command blocks
 * until onCompletion or onError sets the status back to idle. A normal run is setVideo, then
 * setupDefinitions picks a URL, then commandHandler starts playback, then onPrepared starts a 500
 * ms refresh loop.
 */
package com.duowan.groundhog.mctools.activity.video;

import com.duowan.groundhog.mctools.activity.video.danmaku.DanmaManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

import com.baidu.cyberplayer.core.BVideoView;
import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.baiduvideo.VideoReadyHandler;
import com.duowan.groundhog.mctools.activity.video.OrientationHelper;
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
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.network.HttpClientHolder;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 视频播放器界面
 */
public class CyberPlayerFragment extends VideoPlayFragment implements View.OnClickListener, View.OnTouchListener,
        BVideoView.OnCompletionListener, BVideoView.OnErrorListener, BVideoView.OnInfoListener,
        BVideoView.OnPlayingBufferCacheListener, BVideoView.OnPreparedListener {
    /**
     * Runs on handlerThread's looper and may block there waiting on playLock, so start and stop
     * commands never run on the main thread. It exists only after onCreate.
     */
    private CommandHandler commandHandler;
    private HandlerThread handlerThread;
    /**
     * Created in onCreateView and used only to decide whether the player's native library
     * directory must still be set. It is cleared in onDestroy.
     */
    private VideoReadyHandler readyHandler;
    private LinearLayout loadingLayout;
    private RadioGroup definitionGroup;
    private RadioButton rbOld;
    private RadioButton rbHigh;
    private RadioButton rbStandard;
    private RadioButton rbFluent;

    private ImageView moreButton;
    private View moreMenu;
    private ImageView backButton;
    private ImageView startButton;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    private SeekBar seekBar;
    private ImageView fullScreenButton;
    private View volumeBrightnessOverlay;
    private ImageView operationBg;
    private ImageView operationPercent;
    private View videoMask;
    private BVideoView videoView;
    private TextView definitionTypeView;

    private AudioManager audioManager;
    /* 最大声音 */
    private int maxVolume;
    /* 当前声音 */
    private int savedVolume = -1;
    /* 当前亮度 */
    private float savedBrightness = -1f;
    private GestureDetector gestureDetector;
    /**
     * The last target chosen by a horizontal drag. It is clamped to the range 0 to the seek bar
     * maximum before use.
     */
    private int seekTarget;
    /**
     * Set when the user picks another resolution. onCompletion reads it to restart with the new
     * URL instead of treating the stop as the end of the video.
     */
    private boolean switchingDefinition;
    private ArrayList<VideoSourceInfo.DefinitionInfo> definitionList;
    private String videoUrl;
    private Dialog noNetworkDialog;
    private String definitionName;
    /**
     * A level from 0 to 3. setupDefinitions maps 0 to rbFluent, 1 to rbStandard, 2 to rbHigh and 3
     * to rbOld.
     */
    private int definitionIndex;   //清晰度
    private String userId;
    /**
     * msgProgress and msgTwo both equal 2. Because of this, uiHandler.removeMessages(msgProgress)
     * cancels the periodic time refresh, and sending what 2 to commandHandler runs its msgProgress
     * branch.
     */
    private final int msgZero = 0;
    private final int msgOne = 1;
    private final int msgProgress = 2;
    private final int msgTwo = 2;
    private final int msgThree = 3;
    private final int msgFour = 4;
    private final int msgFive = 5;
    private final int msgSix = 6;
    private final int msgSeven = 7;
    private final int msgEight = 8;
    private final int msgNine = 9;
    private final int msgTen = 10;
    private final int msgHundred = 100;

    /**
     * Maps a resolution key to the single stream URL chosen for it. It is rebuilt on every
     * setupDefinitions call.
     */
    private final Map<String, String> definitionUrls = new HashMap<String, String>();

    /**
     * Set to false while the control bars are hidden, and onClick ignores clicks until
     * showControls sets it back to true.
     */
    private boolean controlsEnabled = true;
    /**
     * Cached total duration, where -1 means not yet known. The refresh message reads it from the
     * player once, and a reported 0 is turned back into -1 so the next tick asks again.
     */
    private int durationSeconds = -1;
    /**
     * The position saved by pauseAndSavePosition and restored by the msgZero seek. setVideo sets
     * it back to 0.
     */
    private int resumePosition = 0;
    private enum PLAYER_STATUS {
        PLAYER_IDLE, PLAYER_PREPARING, PLAYER_PREPARED
    }


    /**
     * Moves from IDLE to PREPARING when a command starts the player, to PREPARED in onPrepared,
     * and back to IDLE in onCompletion or onError. Only those two callbacks notify playLock, so
     * commands that wait for IDLE depend on one of them running.
     */
    private PLAYER_STATUS playerStatus = PLAYER_STATUS.PLAYER_IDLE;

    private final Object playLock = new Object();
    private PowerManager.WakeLock wakeLock = null;

    /**
     * Each of these three flags makes a report go out at most once per video. setVideo clears
     * them. reportStat uses statReported, and updateVideoInfo uses loadPending for load reports
     * and playPending for play reports.
     */
    private boolean statReported = false;
    private boolean loadPending = false;
    private boolean playPending = false;
    /**
     * Every case first checks isAdded(), so a message that arrives after the fragment is detached
     * does nothing and never touches released views.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {

                // The periodic refresh. It writes both time labels, resizes and moves the seek
                // bar, and either moves the danmaku to the current position or shows the ad
                // countdown. It then sends itself again after 500 ms, so the loop runs until
                // something removes message 2.
                case msgTwo:
                    int currentTime = videoView.getCurrentPosition();
                    if (durationSeconds == -1) {
                        durationSeconds = videoView.getDuration();
                    }
                    if (0 == durationSeconds) durationSeconds = -1;
                    int totalTime = durationSeconds;

                    showTime(currentTimeView, currentTime);
                    showTime(totalTimeView, totalTime);
                    seekBar.setMax(totalTime);
                    seekBar.setProgress(currentTime);
                    if (!isAdBlocked()) {
                        if (adTimeText != null) {
                            adTimeText.setVisibility(View.GONE);
                        }
                        if ((videoView != null) && videoView.isPlaying()) {
                            // The position is scaled by 1000 before it goes to the danmaku
                            // manager. getPlayerType applies the same scaling.
                            DanmaManager.getInstance().updatePosition(currentTime * 1000);
                        }
                    } else {
                        updateAdCountdown(currentTime, totalTime);
                        DanmaManager.getInstance().pause();
                    }
                    uiHandler.sendEmptyMessageDelayed(2, 500);
                    break;
                // Sets the start button's icon from the player's real state. This lets callers
                // that just paused or resumed the player update the icon without tracking state
                // themselves.
                case msgThree:
                    if (videoView.isPlaying()) {
                        startButton
                                .setImageResource(R.drawable.video_pause_new);
                    } else {
                        startButton
                                .setImageResource(R.drawable.video_play_new);
                    }
                    break;
                case msgFour:
                    showControls();
                    break;
                case msgFive:
                    hideControls();
                    break;
                case msgSix://视频加载中
                    loadingLayout.setVisibility(View.VISIBLE);
                    DanmaManager.getInstance().pause();
                    break;
                case msgSeven:
                    loadingLayout.setVisibility(View.GONE);
                    DanmaManager.getInstance().resume();
                    break;
                case msgEight:
                    volumeBrightnessOverlay.setVisibility(View.GONE);
                    break;
                // Sent one second after a normal completion. needReload consumes one completion
                // without action. During an ad that was neither shown nor skipped, the main video
                // follows. Otherwise, with adShown false, completion is reported.
                case msgHundred:
                    if (needReload) {
                        needReload = false;
                    } else if (isAdBlocked()) {
                        if (!adShown && !adSkipped) {
                            onVipStateChanged();
                        }
                    } else if (!adShown) {
                        notifyPlayCompleted();
                    }
                    break;
                // arg1 and arg2 carry the two error codes from onError. A videoUrl without "http"
                // is handled as a local file, so the toast suggests another version and the saved
                // resolution preference is reset.
                case msgNine:
                    int arg1 = msg.arg1;
                    int arg2 = msg.arg2;
                    if (!videoUrl.contains("http")) {
                        if ("".equals(definitionName)) {
                            String message = "";
                            ToastUtil.showToast(getActivity(), String.format(message, arg1, arg2));
                        } else {
                            ToastUtil.showToast(getActivity(), String.format("视频播放错误: (%d, %d),当前手机无法播放%s视频，请下载流畅版本",
                                    arg1, arg2, definitionName));
                        }
                        PreferenceHolder.VideoPrefs.setPlayDefinition(getActivity(), "");
                    } else {
                        // For a stream, a missing network shows the dialog. If a fallback entry
                        // exists and another resolution was in use, checking rbFluent fires the
                        // radio group listener, which picks that URL and restarts playback.
                        if (!NetToolUtil.isNetworkAvailable(getActivity())){
                            showNoNetworkDialog();
                        } else if (definitionUrls.containsKey("") &&
                                !"".equals(definitionName)) {
                            ToastUtil.showToast(getActivity(), "当前手机不支持"+definitionName+"播放，已为您切换到流畅模式。");
                            rbFluent.setChecked(true);
                        } else {
                            String message = "";
                            ToastUtil.showToast(getActivity(), String.format(message, arg1, arg2));
                        }
                    }
                    break;
                // Sent by the msgZero command right after the player starts, so the load report
                // only goes out once playerStatus is no longer IDLE.
                case msgTen:
                    updateVideoInfo(true);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onContinuePlay() {
        if(commandHandler != null) {
            commandHandler.sendEmptyMessage(msgZero);
        }
    }

    /**
     * Handles start and stop commands on the background thread. Both start paths wait on playLock
     * until the previous playback has reached IDLE, so a new path is never set on a player that is
     * still running.
     */
    class CommandHandler extends Handler {
        public CommandHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case msgZero:
                    synchronized (playLock) {
                        // The wait is in a loop because notify only means the status changed. If
                        // the thread is interrupted, the stack trace is printed and the loop
                        // checks the status again.
                        while (playerStatus != PLAYER_STATUS.PLAYER_IDLE) {
                            try {
                                playLock.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // While an ad is due, onVideoResumed loads the ad source instead of the video.
                    // An empty videoUrl leaves the player's previous path in place.
                    if (isAdBlocked()) {
                        onVideoResumed();
                    } else if (!TextUtils.isEmpty(videoUrl)) {
                        videoView.setVideoPath(videoUrl);
                        adSkipped = false;
                    }
                    // The saved position is applied before start, so a resume, a resolution switch
                    // or a return from onPause continues where playback stopped. Off Wi-Fi without
                    // continuedPlay, retryPlay runs and the player is not started.
                    videoView.seekTo(resumePosition);
                    videoView.showCacheInfo(false);
                    if (!NetToolUtil.isWifiConnected(getActivity()) && !continuedPlay) {
                        retryPlay();
                        return;
                    }
                    videoView.start();
                    playerStatus = PLAYER_STATUS.PLAYER_PREPARING;
                    uiHandler.sendEmptyMessage(msgTen);
                    uiHandler.sendEmptyMessage(msgSix);
                    break;
                case msgOne:
                    pauseAndSavePosition();
                    break;
                // Used by setVideo and onVipStateChanged to load a new source. It stops the
                // current one, waits for IDLE, then starts only if the auto-play preference
                // (default true) allows. Otherwise it only refreshes the button icon. This path
                // does not seek.
                case msgProgress:
                    pauseAndSavePosition();
                    synchronized (playLock) {
                        while (playerStatus != PLAYER_STATUS.PLAYER_IDLE) {
                            try {
                                playLock.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // 自动播放
                    if (PreferenceHolder.VideoPrefs.getAutoPlay(getActivity(), true)) {
                        if (isAdBlocked()) {
                            onVideoResumed();
                        } else {
                            videoView.setVideoPath(videoUrl);
                            adSkipped = false;
                        }
                        if (!NetToolUtil.isWifiConnected(getActivity()) && !continuedPlay) {
                            retryPlay();
                            return;
                        }
                        videoView.showCacheInfo(false);
                        videoView.start();
                        playerStatus = PLAYER_STATUS.PLAYER_PREPARING;
                        uiHandler.sendEmptyMessage(msgSix);
                    } else {
                        uiHandler.sendEmptyMessage(msgThree);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void setVideo(VideoSourceInfo sourceInfo,
                         VideoSimpleInfo videoSimpleInfo) {
        if ((sourceInfo == null || videoSimpleInfo == null)) {
            if (isAdded()) {
                ToastUtil.showToast(getActivity().getApplicationContext(), "");
                getActivity().finish();
            }
            return;
        }
        super.setVideo(sourceInfo, videoSimpleInfo);
        resumePosition = 0;
        playPending = false;
        loadPending = false;
        statReported = false;
        sourceId = this.sourceInfo.vid;
        videoUrl = this.sourceInfo.src;
        super.updateAdLayout();
        definitionList = this.sourceInfo.items;
        if (!TextUtils.isEmpty(videoSimpleInfo.title)) {
            titleView.setText(videoSimpleInfo.title);
        }
        setupDefinitions();
        startButton.setEnabled(true);
        // The start goes through commandHandler, so a call from the main thread returns at once
        // even if the previous playback has not stopped yet.
        commandHandler.sendEmptyMessage(msgProgress);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handlerThread = new HandlerThread("video player event handler thread", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        commandHandler = new CommandHandler(handlerThread.getLooper());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView = inflater.inflate(
                R.layout.cyber_player_fragment, container,
                false);
        contentView.setOnTouchListener(this);
        String userId = loadUserId();
        if (userId.equals("")) {
            this.userId = Double.toString(Math.random());
            saveUserId();
        } else this.userId = userId;
        readyHandler = new VideoReadyHandler(getActivity(), null);
        if (readyHandler.isReady() && !VideoReadyHandler.nativeLibsSet) {
            VideoReadyHandler.nativeLibsSet = true;
            BVideoView.setNativeLibsDirectory(VideoReadyHandler.libsDirectory);
        }
        definitionIndex = VideoQualityUtil.toResolutionLevel(PreferenceHolder.VideoPrefs.getPlayDefinition(getActivity(), ""));
        initViews();
        super.onCreateView(inflater, container, savedInstanceState);
        //防止视频播放时进入休眠模式
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        return contentView;
    }

    @Override
    public void onPause() {
        super.onPause();
        playing = videoView.isPlaying();
        if (playerStatus == PLAYER_STATUS.PLAYER_PREPARED) {
            pauseAndSavePosition();
        }
        adShown = true;
        uiHandler.removeMessages(msgProgress);
        DanmaManager.getInstance().pause();
    }

    /**
     * Stops playback instead of pausing it, so restarting always goes through the msgZero path: a
     * new path, then a seek to resumePosition.
     */
    private void pauseAndSavePosition() {
        resumePosition = videoView.getCurrentPosition();
        videoView.stopPlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (wakeLock != null) {
            if (!wakeLock.isHeld()) wakeLock.acquire();
        }
        uiHandler.removeMessages(msgHundred);
        if (!TextUtils.isEmpty(videoUrl) && playing) {
            // A pause within 2 units of the end of a known-length ad skips the rest of the ad. For
            // example, durationSeconds 15 and resumePosition 14 leave 1, which is less than 2, so
            // the main video follows instead of the ad restarting.
            if (isAdBlocked() && (durationSeconds > 0) && (durationSeconds - resumePosition < 2)) {
                onVipStateChanged();
            } else {
                commandHandler.sendEmptyMessage(msgZero);
                startButton
                        .setImageResource(R.drawable.video_pause_new);
            }
        }
        adShown = false;
        paused = false;
    }

    /**
     * Looks up all views from contentView, so it must run after the layout is inflated. The start
     * button stays disabled here until setVideo enables it.
     */
    private void initViews() {
        volumeBrightnessOverlay = findContentView(R.id.operation_volume_brightness);
        operationBg = (ImageView) findContentView(R.id.operation_bg);
        operationPercent = (ImageView) findContentView(R.id.operation_percent);
        audioManager = (AudioManager) this.getActivity().getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        gestureDetector = new GestureDetector(
                this.getActivity(), new GestureListener());
        videoMask = findContentView(R.id.video_mask);
        topLayout = (LinearLayout) findContentView(R.id.video_title);
        bottomLayout = (LinearLayout) findContentView(R.id.video_control);
        loadingLayout = (LinearLayout) findContentView(R.id.video_loading);
        currentTimeView = (TextView) findContentView(R.id.current_time);
        totalTimeView = (TextView) findContentView(R.id.total_time);
        titleView = (TextView) findContentView(R.id.title);
        seekBar = (SeekBar) findContentView(R.id.seek_bar);
        moreButton = (ImageView) findContentView(R.id.more);
        moreButton.setOnClickListener(this);
        moreMenu = findContentView(R.id.more_menu);
        SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the refresh loop while the thumb is dragged, so the 500 ms update does not
                // pull it back to the playing position.
                uiHandler.removeMessages(msgProgress);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek happens only when the drag ends. The refresh loop then starts again,
                // while onProgressChanged keeps the time label following the thumb during the
                // drag.
                int seekTo = seekBar
                        .getProgress();
                videoView.seekTo(seekTo);
                uiHandler.sendEmptyMessage(msgProgress);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar,
                                          int progress, boolean fromUser) {
                showTime(currentTimeView, progress);
            }
        };
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        startButton = (ImageView) findContentView(R.id.start);
        startButton.setImageResource(R.drawable.video_pause_new);
        backButton = (ImageView) findContentView(R.id.back);
        fullScreenButton = (ImageView) findContentView(R.id.full_screen);
        fullScreenButton.setOnClickListener(this);

        backButton.setOnClickListener(this);
        startButton.setOnClickListener(this);

        View videoHistoryView = findContentView(R.id.video_history);
        videoHistoryView.setOnClickListener(this);

        View myVideoView = findContentView(R.id.my_video);
        myVideoView.setOnClickListener(this);

        definitionTypeView = (TextView) findContentView(R.id.type_video_tv);
        definitionName = VideoQualityUtil.resolutionNameOf(definitionIndex);
        definitionTypeView.setText(definitionName);
        definitionTypeView.setOnClickListener(this);
        definitionGroup = (RadioGroup) findContentView(R.id.rg_clear);

        rbOld = (RadioButton) findContentView(R.id.rb_old);
        rbHigh = (RadioButton) findContentView(R.id.rb_high);
        rbStandard = (RadioButton) findContentView(R.id.rb_standard);
        rbFluent = (RadioButton) findContentView(R.id.rb_fluent);

        // 设置ak， sk的方法
        BVideoView.setAKSK(VideoReadyHandler.accessKey, VideoReadyHandler.secretKey);
        // 获取BVideoView对象
        videoView = (BVideoView) findContentView(R.id.video_view);

        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnInfoListener(this);
        startButton.setEnabled(false);
        startButton.setImageResource(R.drawable.video_play_new);
    }

    private void setupDefinitions() {
        // Only a download at progress 100 whose file still exists counts as offline. Its quality
        // name is then matched against each entry's definition, and its path replaces that entry's
        // stream URL.
        VideoDownloadDao videoDownloadDao = new VideoDownloadDao(getActivity());
        VideoDownLoadItem item = videoDownloadDao.findByVid(sourceId);
        String type = "";
        String offlinePath = "";
        String definitionKey = "";
        boolean hasOfflineItem = false;

        if (item != null && item.getProgress() == 100) {
            String filePath = item.getAddress();
            hasOfflineItem = new File(filePath).exists();
            offlinePath = filePath;
            type = VideoQualityUtil.qualityNameOf(item.definitionType);
            definitionKey = VideoQualityUtil.resolutionNameOf(item.definitionType);

        }
        definitionUrls.clear();
        if ((definitionList != null) && (definitionList.size() > 0)) {
            // Entries that are null or have no URLs are skipped. The videoUrl declared inside the
            // loop is local and shadows the field, so the field still holds the default source
            // from setVideo when the check after the loop runs.
            for (VideoSourceInfo.DefinitionInfo di : definitionList) {
                if (di != null && di.urls != null && di.urls.size() > 0) {
                    String videoUrl = null;
                    int count = di.urls.size();
                    // Picks a random mirror. Math.random() is below 1, so for count 3 the choice
                    // is 0, 1 or 2; for example, 0.7 × 3 gives 2. The clamp only guards the upper
                    // bound.
                    int choice = (int) (Math.random() * count);
                    if(choice >= count) {
                        choice = count - 1;
                    }
                    videoUrl = di.urls.get(choice);
                    if (hasOfflineItem && di.definition.equals(type)) {
                        videoUrl = offlinePath;
                    }
                    if ("350".equals(di.definition)) {
                        definitionUrls.put("", videoUrl);
                    }else if ("1000".equals(di.definition)) {
                        definitionUrls.put("", videoUrl);
                    }else if ("1300".equals(di.definition)) {
                        definitionUrls.put("", videoUrl);
                    }else if ("".equals(di.definition)) {
                        definitionUrls.put("", videoUrl);
                    }
                }
            }
            // The saved preference is used only for a stream without an offline copy. A key that
            // is not in the map leaves both definitionIndex and videoUrl unchanged.
            if (videoUrl.contains("http")) {
                if (!hasOfflineItem) {
                    if (MyApplication.getInstance().isLoggedIn()) {
                        definitionKey = PreferenceHolder.VideoPrefs.getPlayDefinition(getActivity(), "");
                    } else {
                        definitionKey = "";
                    }
                }
                if (definitionUrls.containsKey(definitionKey)) {
                    definitionIndex = VideoQualityUtil.toResolutionLevel(definitionKey);
                    videoUrl = definitionUrls.get(definitionKey);
                }
            }
        }
        // Each radio button is shown only when the map holds a URL for its key. With an empty map
        // the resolution label and all four buttons are hidden.
        if (definitionUrls.size() > 0) {
            definitionTypeView.setVisibility(View.VISIBLE);
            rbFluent.setVisibility(definitionUrls.containsKey("") ? View.VISIBLE : View.GONE);
            rbStandard.setVisibility(definitionUrls.containsKey("") ? View.VISIBLE : View.GONE);
            rbHigh.setVisibility(definitionUrls.containsKey("") ? View.VISIBLE : View.GONE);
            rbOld.setVisibility(definitionUrls.containsKey("") ? View.VISIBLE : View.GONE);
        } else {
            definitionTypeView.setVisibility(View.GONE);
            rbFluent.setVisibility(View.GONE);
            rbStandard.setVisibility(View.GONE);
            rbHigh.setVisibility(View.GONE);
            rbOld.setVisibility(View.GONE);
        }
        definitionName = VideoQualityUtil.resolutionNameOf(definitionIndex);
        definitionTypeView.setText(definitionName);
        // On the first call no listener is attached yet, so this check only shows the current
        // choice and does not switch the stream.
        switch (definitionIndex) {

            case 2:
                rbHigh.setChecked(true);
                break;
            case 3:
                rbOld.setChecked(true);
                break;
            case 1:
                rbStandard.setChecked(true);
                break;
            case 0:
                rbFluent.setChecked(true);
                break;
        }
        definitionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (!isAdded()) {
                    return;
                }
                // Without a login, only the fluent choice is allowed: the name is cleared and
                // rbFluent is checked again.
                if (!checkLogin()) {
                    definitionName = "";
                    rbFluent.setChecked(true);
                    return;
                }
                String quality = "";
                switch (checkedId) {
                    case R.id.rb_old:
                        quality = getActivity().getResources().getString(R.string.video_player_origin);
                        if (definitionUrls.containsKey(""))
                            videoUrl = definitionUrls.get("");
                        break;
                    case R.id.rb_standard:
                        quality = getActivity().getResources().getString(R.string.video_player_standard);
                        if (definitionUrls.containsKey(""))
                            videoUrl = definitionUrls.get("");
                        break;
                    case R.id.rb_high:
                        quality = getActivity().getResources().getString(R.string.video_player_high);
                        if (definitionUrls.containsKey(""))
                            videoUrl = definitionUrls.get("");
                        break;
                    case R.id.rb_fluent:
                        quality = getActivity().getResources().getString(R.string.fluent);
                        if (definitionUrls.containsKey(""))
                            videoUrl = definitionUrls.get("");
                        break;
                }
                // The chosen name is saved as the preference, so it becomes the default for later
                // videos.
                definitionName = quality;
                definitionTypeView.setText(quality);
                PreferenceHolder.VideoPrefs.setPlayDefinition(getActivity(), quality);
                definitionGroup.setVisibility(View.GONE);
                definitionTypeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
                switchingDefinition = true;
                // While PREPARED, the player is stopped here, and onCompletion restarts it with
                // the new URL because switchingDefinition is set. Otherwise the command thread
                // starts the new URL at once.
                if (playerStatus == PLAYER_STATUS.PLAYER_PREPARED) {
                    pauseAndSavePosition();
                } else {
                    commandHandler.sendEmptyMessage(msgZero);
                }
                startButton.setImageResource(R.drawable.video_pause_new);
            }
        });
    }

    private void showTime(TextView view, int milliSeconds) {
        // The arithmetic treats the value as seconds. For example, 3725 gives hour 1, minute 2 and
        // second 5. The hour is only included when it is non-zero.
        int hour = milliSeconds / 3600;
        int minute = milliSeconds % 3600 / 60;
        int second = milliSeconds % 60;
        view.setText(hour != 0 ? String.format("", hour, minute, second) : String.format("", minute, second));
    }

    @Override
    protected int getPlayerType() {
        if (videoView != null) {
            if (playerStatus == PLAYER_STATUS.PLAYER_PREPARED)
                return videoView.getCurrentPosition() * 1000;
        }
        return 0;
    }

    @Override
    public void onDestroy() {
        if (noNetworkDialog != null) noNetworkDialog.dismiss();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        readyHandler = null;
        handlerThread.quit();
        DanmaManager.getInstance().release();
        super.onDestroy();
    }

    @Override
    protected void onDanmaSent() {
        if (!videoView.isPlaying()) {
            uiHandler.sendEmptyMessage(msgFive);
            videoView.resume();
            uiHandler.sendEmptyMessageDelayed(msgThree, 300);
            DanmaManager.getInstance().resume();
        }
    }

    @Override
    protected boolean isVideoPlaying() {
        return videoView != null && (playerStatus == PLAYER_STATUS.PLAYER_PREPARED);
    }

    @Override
    public void onClick(View v) {
        // While the loading view is up, only the back button is handled, and hidden controls
        // ignore clicks. Both checks come after the parent class has already handled the click.
        super.onClick(v);
        int nid = v.getId();
        if (loadingLayout.getVisibility() == View.VISIBLE && nid != R.id.back) {
            return;
        }
        if (!controlsEnabled) {
            return;
        }
        Intent intent = null;
        switch (nid) {
            case R.id.type_video_tv:
                if (definitionGroup.getVisibility() == View.GONE) {
                    definitionGroup.setVisibility(View.VISIBLE);
                    definitionTypeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
                } else {
                    definitionGroup.setVisibility(View.GONE);
                    definitionTypeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
                }
                uiHandler.removeMessages(msgFive);
                // Each time the menu is touched, the 8 second timer that hides the controls starts
                // again.
                uiHandler.sendEmptyMessageDelayed(msgFive, 8000);
                break;
            case R.id.more:
                definitionGroup.setVisibility(View.GONE);
                definitionTypeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
                if (moreMenu.getVisibility() == View.VISIBLE) {
                    moreMenu.setVisibility(View.INVISIBLE);
                } else {
                    moreMenu.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.my_video:
                intent = new Intent(getActivity(),VideoManagerActivity.class);
                startActivity(intent);
                break;
            case R.id.video_history:
                intent = new Intent(getActivity(),VideoPlayRecordsActivity.class);
                startActivity(intent);
                break;
            // There are three cases. A playing video is paused. An IDLE player is fully restarted
            // through the command thread. A paused but prepared player is resumed in place and the
            // 8 second auto-hide is scheduled again.
            case R.id.start:
                if (videoView.isPlaying()) {
                    startButton
                            .setImageResource(R.drawable.video_play_new);
                    videoView.pause();
                    DanmaManager.getInstance().pause();
                    uiHandler.removeMessages(msgFive);
                    uiHandler.removeMessages(msgFour);
                } else if (playerStatus == PLAYER_STATUS.PLAYER_IDLE) {
                    startButton
                            .setImageResource(R.drawable.video_pause_new);
                    commandHandler.sendEmptyMessage(msgZero);
                    uiHandler.removeMessages(msgFive);
                    uiHandler.removeMessages(msgFour);
                    DanmaManager.getInstance().resume();
                } else {
                    startButton
                            .setImageResource(R.drawable.video_pause_new);
                    videoView.resume();
                    DanmaManager.getInstance().resume();
                    uiHandler.removeMessages(msgFive);
                    uiHandler.removeMessages(msgFour);
                    uiHandler.sendEmptyMessageDelayed(msgFive, 8000);
                }
                break;
            case R.id.back:
                // When the listener is ready, back acts as the full-screen toggle. Otherwise it
                // closes the activity.
                if (isListenerReady()) {
                    toggleFullScreen();
                } else {
                    if (getActivity() != null) getActivity().finish();
                }
                break;
            case R.id.full_screen:
                toggleFullScreen();
                break;
        }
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
            definitionGroup.setVisibility(View.GONE);
            definitionTypeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
        }
        if (gestureDetector.onTouchEvent(event))
            return true;
        // 处理手势结束
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:

                // Clearing the baselines means the next drag starts from the real current volume
                // and brightness. The overlay hides half a second after the finger lifts.
                savedVolume = -1;
                savedBrightness = -1f;
                uiHandler.removeMessages(msgEight);
                uiHandler.sendEmptyMessageDelayed(msgEight, 500);
                break;
        }
        return true;
    }

    @Override
    public void onCompletion() {
        // Setting IDLE and calling notify under playLock wakes a command thread that is waiting to
        // start the next source.
        synchronized (playLock) {
            playerStatus = PLAYER_STATUS.PLAYER_IDLE;
            playLock.notify();
        }
        uiHandler.removeMessages(msgProgress);
        DanmaManager.getInstance().pause();
        // A stop caused by a resolution change restarts at once. A real end refreshes the icon and
        // reports completion one second later, which onResume can still cancel.
        if (switchingDefinition) {
            switchingDefinition = false;
            commandHandler.sendEmptyMessage(msgZero);
        } else {
            uiHandler.sendEmptyMessage(msgThree);
            uiHandler.sendEmptyMessageDelayed(msgHundred, 1000);
        }
    }

    @Override
    public boolean onError(int arg1, int arg2) {
        // Sets the status back to IDLE the same way onCompletion does, so a waiting command can go
        // on. The error codes go to the main thread in a message, which picks the toast or the
        // fallback. A failed ad is given up through onVideoStopped.
        synchronized (playLock) {
            playerStatus = PLAYER_STATUS.PLAYER_IDLE;
            playLock.notify();
        }
        DanmaManager.getInstance().pause();
        uiHandler.removeMessages(msgProgress);
        uiHandler.sendEmptyMessage(msgSeven);
        uiHandler.sendEmptyMessage(msgThree);
        Message msg = new Message();
        msg.what = msgNine;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        uiHandler.sendMessage(msg);
        if (isAdBlocked()) {
            onVideoStopped();
        }
        return true;
    }

    @Override
    public boolean onInfo(int what, int extra) {
        switch (what) {
            // 701 and 702 are the standard media codes for the start and end of buffering. Both
            // are only logged here.
            case 701:
                Log.i("CyberPlayerFragment", "onInfo: MEDIA_INFO_BUFFERING_START");
                break;
            case 702:
                Log.i("CyberPlayerFragment", "onInfo: MEDIA_INFO_BUFFERING_END");
                break;
        }
        return true;
    }

    @Override
    public void onPlayingBufferCache(int arg0) {

    }

    @Override
    public void onPrepared() {
        playerStatus = PLAYER_STATUS.PLAYER_PREPARED;
        uiHandler.sendEmptyMessage(msgSeven);
        uiHandler.sendEmptyMessage(msgTwo);
        uiHandler.removeMessages(msgFive);
        uiHandler.sendEmptyMessageDelayed(msgFive, 8000);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if(startButton!=null){
                    startButton.setImageResource(R.drawable.video_pause_new);
                }
            }
        });
        updateVideoInfo(false);
        reportStat();
    }

    private void adjustVolume(float deltaYPercent) {
        // The first move of a drag reads the current volume and shows the overlay.
        if (savedVolume == -1) {
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (savedVolume < 0)
                savedVolume = 0;
            operationBg.setImageResource(R.drawable.video_pop_volum);
            volumeBrightnessOverlay.setVisibility(View.VISIBLE);
        }
        // deltaYPercent is the upward drag as a fraction of screen height. With max 15, baseline 5
        // and a 0.3 drag, (int)4.5 gives 4, plus 5 is 9. The bar is then 9/15 of the full width.
        int realSize = (int) (deltaYPercent * maxVolume) + savedVolume;
        if (realSize > maxVolume)
            realSize = maxVolume;
        else if (realSize < 0)
            realSize = 0;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, realSize, 0);
        ViewGroup.LayoutParams lp = operationPercent.getLayoutParams();
        lp.width = findContentView(R.id.operation_full).getLayoutParams().width
                * realSize / maxVolume;
        operationPercent.setLayoutParams(lp);
    }

    /**
     * 调节亮度
     */
    private void adjustBrightness(float deltaYPercent) {
        if (savedBrightness < 0) {
            // A negative window brightness means the system value is in use, so it and zero start
            // from 0.5. The result is then kept at 0.01 or more, so the window never goes fully
            // dark.
            savedBrightness = getActivity().getWindow().getAttributes().screenBrightness;
            if (savedBrightness <= 0.00f)
                savedBrightness = 0.50f;
            if (savedBrightness < 0.01f)
                savedBrightness = 0.01f;
            operationBg.setImageResource(R.drawable.video_pop_light);
            volumeBrightnessOverlay.setVisibility(View.VISIBLE);
        }
        WindowManager.LayoutParams lpa = getActivity().getWindow().getAttributes();
        // The drag fraction is added straight to the baseline. For example, 0.5 plus 0.2 gives
        // 0.7. The result is clamped between 0.01 and 1.0, and the bar width follows it.
        lpa.screenBrightness = savedBrightness + deltaYPercent;
        if (lpa.screenBrightness > 1.0f)
            lpa.screenBrightness = 1.0f;
        else if (lpa.screenBrightness < 0.01f)
            lpa.screenBrightness = 0.01f;
        getActivity().getWindow().setAttributes(lpa);
        ViewGroup.LayoutParams lp = operationPercent.getLayoutParams();
        lp.width = (int) (findContentView(R.id.operation_full)
                .getLayoutParams().width * lpa.screenBrightness);
        operationPercent.setLayoutParams(lp);
    }

    private void seekByGesture(float diffPercent) {
        // Each seek step shows the controls and starts the 8 second hide timer again.
        uiHandler.sendEmptyMessage(msgFour);
        uiHandler.removeMessages(msgFive);
        uiHandler.sendEmptyMessageDelayed(msgFive, 8000);
        // The step is relative to the seek bar, which the 500 ms refresh updates. For example, max
        // 600, progress 100 and a 0.05 drag give 130.
        seekTarget = (int) (diffPercent * seekBar.getMax()) + seekBar.getProgress();
        if (seekTarget < 0)
            seekTarget = 0;
        else if (seekTarget > seekBar.getMax())
            seekTarget = seekBar.getMax();
        videoView.seekTo(seekTarget);
    }

    private boolean isControlsVisible() {
        return bottomLayout.getVisibility() == View.VISIBLE;
    }

    private void showControls() {
        if (!isControlsVisible()) {
            controlsEnabled = true;
            ViewAnimationHelper.slideIn(bottomLayout, 3);
            ViewAnimationHelper.slideIn(topLayout, 0);
            ViewAnimationHelper.slideIn(videoMask, 6);
            videoMask.setVisibility(View.VISIBLE);
        }
    }

    private void hideControls() {
        if (isControlsVisible()) {
            controlsEnabled = false;
            ViewAnimationHelper.slideOut(bottomLayout, 0);
            ViewAnimationHelper.slideOut(topLayout, 3);
            ViewAnimationHelper.slideOut(videoMask, 7);
            definitionGroup.setVisibility(View.GONE);
            definitionTypeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
            moreMenu.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void switchDanmaLayout(boolean isFullScreen) {
        fullScreenButton.setImageResource(isFullScreen ? R.drawable.video_full_screen_back_new : R.drawable.video_full_screen_new);
        super.switchDanmaLayout(isFullScreen);
    }

    @Override
    protected void onDanmaInputClick() {
        uiHandler.removeMessages(msgFive);
        videoView.pause();
        uiHandler.sendEmptyMessageDelayed(msgThree, 500);
        DanmaManager.getInstance().pause();
    }

    private void toggleFullScreen() {
        if (!isListenerReady()) {
            notifyPlayStarted();
        } else {
            notifyPlayPaused();
        }
    }


    /**
     * Splits the screen into thirds of behaviour by where the drag began: the right fifth changes
     * volume, the left fifth changes brightness, and the middle seeks.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            if (e1 == null || e2 == null)
                return super.onScroll(e1, e2, distanceX, distanceY);
            float oldX = e1.getX();
            float oldY = e1.getY();
            int y = (int) e2.getRawY();
            int x = (int) e2.getRawX();
            Display disp = getActivity().getWindowManager()
                    .getDefaultDisplay();
            int windowWidth = disp.getWidth();
            int windowHeight = disp.getHeight();

            // For a width of 1000, a drag starting past 800 changes volume and one starting before
            // 200 changes brightness. oldY minus the current raw Y is positive for an upward drag.
            if (oldX > windowWidth * 4.0 / 5)// 右边滑动
                adjustVolume((oldY - y) / windowHeight);
            else if (oldX < windowWidth / 5.0)// 左边滑动
                adjustBrightness((oldY - y) / windowHeight);
            else{
                // distanceX is the previous X minus the current X, so it is negated to make a
                // rightward drag seek forward.
                seekByGesture(-1 * (distanceX) / windowWidth);
            }

            return super.onScroll(e1, e2, distanceX, distanceY);
        }


        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A tap toggles the control bars. Showing them also schedules them to hide after 8
            // seconds.
            if (isControlsVisible()) {
                uiHandler.sendEmptyMessage(msgFive);
            } else {
                uiHandler.sendEmptyMessage(msgFour);
                uiHandler.sendEmptyMessageDelayed(msgFive, 8000);
            }
            return super.onSingleTapConfirmed(e);
        }
    }

    private synchronized void reportStat() {
        // Sends the restore statistic once per video, because setVideo clears the flag.
        if (!statReported) {
            statReported = true;
            ServiceRegistry.getFeedbackService().restoreVideo(getCurrentVideoId());
        }
    }

    @Override
    protected synchronized void updateVideoInfo(boolean forLoad) {
        if (isAdBlocked()) {
            return;
        }
        if (videoTitle == null) {
            return;
        }
        if (forLoad && playerStatus == PLAYER_STATUS.PLAYER_IDLE) {
            return;
        }
        if (!forLoad && playerStatus != PLAYER_STATUS.PLAYER_PREPARED) {
            return;
        }
        if (forLoad && loadPending) {
            return;
        }
        if (!forLoad && playPending) {
            return;
        }
        if (!forLoad) {
            playPending = true;
        } else {
            loadPending = true;
        }
        final String prefix;
        final String channel;
        if (forLoad) {
            prefix = "webduowanvideoload";
            channel = "play/load";
        } else {
            prefix = "webduowanvideo";
            channel = "play/do";
        }
        // Both requests run on the shared executor, so the network work stays off the main thread.
        // The title is URL-encoded before it goes into the query.
        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String from_url = "";
                try {
                    from_url = "" + prefix + "" + sourceId + "&vname="
                            + URLEncoder.encode(videoTitle, "UTF-8") + "&time="
                            + System.currentTimeMillis() + "" + userId + "&channel="
                            + channelId + "&lp=&laiyuanv3=mcandroid&prevurl=";
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                HttpClientHolder.get(getActivity(), from_url);
            }
        });

        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String url = "" + channel + "" + sourceId
                        + "" + channelId + "&source_url=";
                HttpClientHolder.get(getActivity(), url);
            }
        });
    }

    @Override
    protected void onVideoResumed() {
        videoView.setVideoPath(adFodder);
        reportAdEvent(true);
    }

    @Override
    protected void onVipStateChanged() {
        adFodder = null;
        durationSeconds = -1;
        commandHandler.sendEmptyMessage(msgTwo);
        uiHandler.sendEmptyMessageDelayed(msgTwo, 500);
        uiHandler.sendEmptyMessage(msgFour);
        if (isAdded()) {
            // This may run on the command thread, so the icon change is posted to the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startButton.setImageResource(R.drawable.video_pause_new);
                }
            });
        }
        super.hideAdViews();
        if (!StringUtil.isEmpty(sourceId)) {
            loadVideoInfo();
        }
    }

    @Override
    protected void onVideoStopped() {
        StatisticsUtil.onEvent(getActivity(), "video_ad_play_error/@url:" + adFodder + "@player:cyber", "");
        adSkipped = true;
        onVipStateChanged();
    }

    @Override
    protected void onAdTimeClick() {
        pauseAndSavePosition();
    }

    private void saveUserId() {
        // saveUserId and loadUserId use the same file and key. commit writes at once, so the id is
        // stored before playback reports use it.
        SharedPreferences prefs = getActivity().getSharedPreferences("com_duowan_melvator_playvideo_hiido_ui", Context.MODE_APPEND);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("userid", userId);
        editor.commit();
    }

    private String loadUserId() {
        SharedPreferences prefs = getActivity().getSharedPreferences("com_duowan_melvator_playvideo_hiido_ui", Context.MODE_APPEND);
        return prefs.getString("userid", "");
    }

    private void showNoNetworkDialog() {
        // The dialog is created once and reused. Its content view is inflated again on each call
        // and set to a third of the screen width, and it can only be closed with its OK button.
        if (noNetworkDialog == null) {
            noNetworkDialog = new Dialog(getActivity(), R.style.loading_dialog);
        }
        View noNetworkView = LayoutInflater.from(getActivity()).inflate(
                R.layout.dialog_no_network, null);
        Button okButton = (Button) noNetworkView.findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noNetworkDialog.dismiss();
            }
        });
        Display disp = getActivity().getWindowManager().getDefaultDisplay();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.width = (int) (disp.getWidth() * 0.33);
        noNetworkDialog.setCanceledOnTouchOutside(false);
        noNetworkDialog.setContentView(noNetworkView, lp);
        noNetworkDialog.show();

    }
}
