/*
 * Plays one video in a full-window BVideoView. Taps toggle the controls, swipes change volume,
 * brightness or position, and a radio group switches between definition sources. onCreate reads
 * the intent extras and runs prepareSources to build the per-definition URL map before initViews
 * reads it. It then starts a background HandlerThread, whose PlayerHandler opens and starts the
 * stream. Player callbacks and user input post numbered messages to uiHandler, which makes the
 * view updates, while playerStatus and playerLock keep the player thread in step with stop and
 * completion callbacks. A background fetch of video info enables the statistics requests that
 * sendPlayStats sends.
 */
package com.duowan.groundhog.mctools.activity.baiduvideo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.PowerManager;
import android.util.DisplayMetrics;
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
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.web.VideoPlayerActivity;
import com.duowan.groundhog.mctools.activity.web.ViewAnimationHelper;
import com.duowan.groundhog.mctools.activity.web.service.VideoQualityUtil;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.model.entity.JsToJavaResponse.ClearItem;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.PreferenceHolder;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;
import com.selbezo.util.network.HttpClientHolder;
import com.umeng.message.PushAgent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the BVideoView listener interfaces itself, so the view's prepared, info, error and
 * completion callbacks arrive at the methods of this class.
 */
public class VideoPlayingActivity extends Activity implements View.OnClickListener,
        BVideoView.OnCompletionListener, BVideoView.OnErrorListener, BVideoView.OnInfoListener,
        BVideoView.OnPlayingBufferCacheListener, BVideoView.OnPreparedListener {

    /**
     * Message codes shared by uiHandler and the code that posts to it: 2 refreshes progress, 3
     * resets the play icon, 4 shows and 5 hides the controls, 6 shows and 7 hides the loading
     * overlay, 8 hides the volume/brightness overlay, 9 reports a player error and 100 finishes.
     * PlayerHandler uses 0 to start playback and 1 to stop it.
     */
    private final int zeroValue = 0;
    private final int oneValue = 1;
    private final int twoValue = 2;
    private final int threeValue = 3;
    private final int fourValue = 4;
    private final int fiveValue = 5;
    private final int sixValue = 6;
    private final int sevenValue = 7;
    private final int eightValue = 8;
    private final int nineValue = 9;
    private final int finishValue = 100;
    private BVideoView videoView;
    private ImageView playButton; //播放或暂停键
    private ImageView closeButton; //关闭
    private ImageView fullScreenButton; //全屏键

    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView typeTextView;
    private SeekBar seekBar;
    private LinearLayout controlLayout; //控制条布局
    private LinearLayout titleLayout;//标题布局
    private LinearLayout loadingLayout;
    private RadioGroup clearGroup;
    private RadioButton originRadioButton;//旧版源视频
    private RadioButton highRadioButton;//高清
    private RadioButton standardRadioButton;//标准
    private RadioButton fluentRadioButton;//流畅

    /**
     * Starts true to match the MATCH_PARENT layout; the full-screen button flips it through
     * setFullScreen.
     */
    private boolean isFullScreen = true;

    private int maxVolume;

    private AudioManager audioManager;
    private GestureDetector gestureDetector;

    private View volumeBrightnessOverlay;
    private ImageView operationBackground;
    private ImageView operationPercent;

    /**
     * -1 means no gesture is in progress. adjustVolume and adjustBrightness capture the current
     * level as the baseline on the first scroll event, and ACTION_UP resets both so the next swipe
     * starts from the new level.
     */
    private int startVolume = -1;
    private float startBrightness = -1;
    /**
     * Last target of seekByGesture, clamped to the seek bar range.
     */
    private int seekPosition;

    private Context context;
    private String videoUrl;
    private String videoTitle;

    private String definitionLabel;
    private int definition;
    private String videoId;

    /**
     * Filled by prepareSources with one randomly picked URL per recognised definition; an empty
     * map hides the definition selector in initViews.
     */
    private Map<String, String> urlsByDefinition = new HashMap<>();
    private String userId;
    /**
     * Lets sendPlayStats report the play event only once; fetchVideoInfo clears it when new info
     * arrives.
     */
    private boolean requested;
    private String remoteTitle;
    private String channelId;
    private String sourceName;
    /**
     * Position saved by onPause and applied by PlayerHandler on the next start, then reset to 0 so
     * later starts begin from the beginning.
     */
    private int resumePosition = 0;
    private List<ClearItem> clearItems;

    /**
     * Goes IDLE to PREPARING when PlayerHandler starts playback, to PREPARED in onPrepared, and
     * back to IDLE in onCompletion or onError. It is written both from the player thread and from
     * the callbacks.
     */
    private PLAYER_STATUS playerStatus = PLAYER_STATUS.PLAYER_IDLE;
    /**
     * PlayerHandler waits on this while a previous playback is not IDLE; onCompletion and onError
     * notify it so the queued start can go ahead.
     */
    private final Object playerLock = new Object();
    private Dialog noNetworkDialog;

    private PlayerHandler playerHandler;
    private HandlerThread eventThread;
    /**
     * Static so that start, which runs before an instance exists, can create it; onDestroy clears
     * both static handlers.
     */
    private static Handler dummyHandler;
    private PowerManager.WakeLock wakeLock = null;
    private static VideoReadyHandler readyHandler;
    /**
     * Set when a definition change stops the current playback, so onCompletion restarts with the
     * new URL instead of closing the screen.
     */
    private boolean switchPending;

    /**
     * Creates the static handlers on the calling thread, which therefore needs a Looper. It then
     * launches VideoPlayerActivity with the id, URI, title, definition level and clear items as
     * extras; items must be a Serializable list or the cast throws.
     */
    public static void start(Context context, String videoId, String url, String title, int definition, List<ClearItem> items) {
        dummyHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    default:
                        break;
                }
            }
        };
        readyHandler = new VideoReadyHandler(context, dummyHandler);
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("", videoId);
        intent.putExtra("uri", url);
        intent.putExtra("title", title);
        intent.putExtra("definition", definition);
        intent.putExtra("items", (Serializable) items);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_playing);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = this;
        // The statistics user id is made once, as the string of a random double, and persisted so
        // later launches reuse it.
        String uid = loadUserId();
        if (uid.equals("")) {
            double d = Math.random();
            userId = Double.toString(d);
            saveUserId();
        } else {
            userId = uid;
        }
        // Extras must be read before prepareSources, which checks videoUrl and may replace both it
        // and definition with the stored preferred source.
        Intent intent = getIntent();
        videoId = intent.getStringExtra("");
        videoTitle = intent.getStringExtra("title");
        videoUrl = intent.getStringExtra("uri");
        definition = intent.getIntExtra("definition", 0);
        clearItems = (List<ClearItem>) intent.getSerializableExtra("items");
        // prepareSources must run before initViews, because initViews uses urlsByDefinition and
        // definition to set the selector's visibility and the checked button.
        prepareSources();
        initViews();
        // Player commands run on this background looper so that PlayerHandler can block on
        // playerLock without stalling the UI thread.
        eventThread = new HandlerThread("video player event handler thread", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        eventThread.start();
        playerHandler = new PlayerHandler(eventThread.getLooper());
        // Info is fetched only when an id was passed; without it remoteTitle stays null and
        // sendPlayStats sends nothing.
        if (!StringUtil.isEmpty(videoId))
            fetchVideoInfo();
        PushAgent.getInstance(this).onAppStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a prepared player has a meaningful position. It is kept in resumePosition and
        // replayed by PlayerHandler after onResume queues a new start.
        if (playerStatus == PLAYER_STATUS.PLAYER_PREPARED) {
            resumePosition = videoView.getCurrentPosition();
            videoView.stopPlayback();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The wake lock is reacquired only if one exists and is not already held.
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
        // Every resume queues a fresh start on the player thread, including the first one after
        // onCreate.
        playerHandler.sendEmptyMessage(zeroValue);
        playButton.setImageResource(R.drawable.video_pause);
    }

    private void initViews() {

        volumeBrightnessOverlay = findViewById(R.id.operation_volume_brightness);
        operationBackground = (ImageView) findViewById(R.id.operation_bg);
        operationPercent = (ImageView) findViewById(R.id.operation_percent);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Cached here for the percentage-to-volume math in adjustVolume.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        gestureDetector = new GestureDetector(this, new GestureListener());
        titleLayout = (LinearLayout) findViewById(R.id.video_title);
        controlLayout = (LinearLayout) findViewById(R.id.video_control);
        loadingLayout = (LinearLayout) findViewById(R.id.video_loading);
        currentTimeView = (TextView) findViewById(R.id.current_time);
        totalTimeView = (TextView) findViewById(R.id.total_time);
        TextView titleTextView = (TextView) findViewById(R.id.title);
        if (videoTitle != null) {
            titleTextView.setText(videoTitle);
        }

        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
            // Stopping the periodic refresh during a drag keeps uiHandler from moving the thumb
            // back under the finger; onStopTrackingTouch seeks and then restarts the refresh.
            public void onStartTrackingTouch(SeekBar bar) {
                uiHandler.removeMessages(twoValue);
            }

            public void onStopTrackingTouch(SeekBar bar) {
                int progress = bar.getProgress();
                videoView.seekTo(progress);
                uiHandler.sendEmptyMessage(twoValue);
            }

            // Updates the current-time label live, both during drags and on refresh updates.
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                setTimeText(currentTimeView, progress);
            }
        };
        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);

        playButton = (ImageView) findViewById(R.id.start);
        closeButton = (ImageView) findViewById(R.id.close);
        fullScreenButton = (ImageView) findViewById(R.id.full_screen);
        fullScreenButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        typeTextView = (TextView) findViewById(R.id.type_video_tv);
        // The label comes from VideoQualityUtil for the level passed in, or for the level restored
        // by prepareSources.
        definitionLabel = VideoQualityUtil.resolutionNameOf(definition);
        typeTextView.setText(definitionLabel);
        typeTextView.setOnClickListener(this);
        clearGroup = (RadioGroup) findViewById(R.id.rg_clear);
        originRadioButton = (RadioButton) findViewById(R.id.rb_old);
        highRadioButton = (RadioButton) findViewById(R.id.rb_high);
        standardRadioButton = (RadioButton) findViewById(R.id.rb_standard);
        fluentRadioButton = (RadioButton) findViewById(R.id.rb_fluent);
        // The selector and each radio button are shown only for definitions present in
        // urlsByDefinition; with no clear items, all of them are hidden.
        if (urlsByDefinition.size() > 0) {
            typeTextView.setVisibility(View.VISIBLE);
            fluentRadioButton.setVisibility(urlsByDefinition.containsKey("") ? View.VISIBLE : View.GONE);
            standardRadioButton.setVisibility(urlsByDefinition.containsKey("") ? View.VISIBLE : View.GONE);
            highRadioButton.setVisibility(urlsByDefinition.containsKey("") ? View.VISIBLE : View.GONE);
            originRadioButton.setVisibility(urlsByDefinition.containsKey("") ? View.VISIBLE : View.GONE);
        } else {
            typeTextView.setVisibility(View.GONE);
            fluentRadioButton.setVisibility(View.GONE);
            standardRadioButton.setVisibility(View.GONE);
            highRadioButton.setVisibility(View.GONE);
            originRadioButton.setVisibility(View.GONE);
        }
        // Levels 0 to 3 map to fluent, standard, high and origin; any other value leaves no button
        // checked.
        switch (definition) {
            case 0:
                fluentRadioButton.setChecked(true);
                break;
            case 1:
                standardRadioButton.setChecked(true);
                break;
            case 2:
                highRadioButton.setChecked(true);
                break;
            case 3:
                originRadioButton.setChecked(true);
                break;
            default:
                break;
        }
        clearGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String lable = "";
                switch (checkedId) {
                    case R.id.rb_old: {
                        lable = context.getResources().getString(R.string.video_player_origin);
                        if (urlsByDefinition.containsKey(""))
                            videoUrl = urlsByDefinition.get("");
                        break;
                    }
                    case R.id.rb_high: {
                        lable = context.getResources().getString(R.string.video_player_high);
                        if (urlsByDefinition.containsKey(""))
                            videoUrl = urlsByDefinition.get("");
                        break;
                    }
                    case R.id.rb_standard: {
                        lable = context.getResources().getString(R.string.video_player_standard);
                        if (urlsByDefinition.containsKey(""))
                            videoUrl = urlsByDefinition.get("");
                        break;
                    }
                    case R.id.rb_fluent: {
                        lable = context.getResources().getString(R.string.fluent);
                        if (urlsByDefinition.containsKey(""))
                            videoUrl = urlsByDefinition.get("");
                        break;
                    }
                    default:
                        break;
                }
                definitionLabel = lable;
                typeTextView.setText(lable);
                PreferenceHolder.VideoPrefs.setPlayDefinition(context, lable);
                clearGroup.setVisibility(View.GONE);
                typeTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.video_arrow_up, 0);
                // If the player is prepared, stopping it lets onCompletion see switchPending and
                // queue the restart. Otherwise message 0 is queued directly, and the player thread
                // waits on playerLock if the previous playback is not idle yet.
                switchPending = true;
                if (playerStatus == PLAYER_STATUS.PLAYER_PREPARED) {
                    videoView.stopPlayback();
                } else {
                    playerHandler.sendEmptyMessage(0);
                }
                playButton.setImageResource(R.drawable.video_pause);
            }
        });
        BVideoView.setAKSK(VideoReadyHandler.accessKey, VideoReadyHandler.secretKey);
        videoView = (BVideoView) findViewById(R.id.video_view);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnInfoListener(this);
    }

    /**
     * Rebuilds the map from scratch on each call. For each item with at least one URL, one URL is
     * chosen at random: Math.random() times size is floored, so size 3 with 0.7 gives index 2, and
     * the clamp keeps the index in range.
     */
    private void prepareSources() {
        urlsByDefinition.clear();
        if (clearItems == null || clearItems.size() <= 0) {
            return;
        }
        for (ClearItem item : clearItems) {
            if (item != null && item.getUrls() != null && item.getUrls().size() > 0) {
                int size = item.getUrls().size();
                int index = (int) (Math.random() * size);
                if (index >= size) {
                    index = size - 1;
                }
                String url = item.getUrls().get(index);
                // Only the four recognised definition strings are stored; items with any other
                // value are ignored.
                if ("350".equals(item.getDefinition())) {
                    urlsByDefinition.put("", url);
                } else if ("1000".equals(item.getDefinition())) {
                    urlsByDefinition.put("", url);
                } else if ("1300".equals(item.getDefinition())) {
                    urlsByDefinition.put("", url);
                } else if ("".equals(item.getDefinition())) {
                    urlsByDefinition.put("", url);
                }
            }
        }
        // For network URLs, the preferred definition saved by the radio listener replaces the
        // passed URL and level when the map has a matching entry.
        if (videoUrl.contains("http")) {
            String defaultLabel = PreferenceHolder.VideoPrefs.getPlayDefinition(context, "");
            if (urlsByDefinition.containsKey(defaultLabel)) {
                definition = VideoQualityUtil.toResolutionLevel(defaultLabel);
                videoUrl = urlsByDefinition.get(defaultLabel);
            }
        }
    }

    /**
     * Treats its argument as seconds: 3725 gives hour 1, minute 2 and sec 5. The hour-less format
     * is used when hour is 0.
     */
    private void setTimeText(TextView textView, int second) {
        int hour = second / 3600;
        int minute = second % 3600 / 60;
        int sec = second % 60;
        if (hour != 0) {
            textView.setText(String.format("", hour, minute, sec));
        } else {
            textView.setText(String.format("", minute, sec));
        }
    }

    @Override
    protected void onDestroy() {
        if (noNetworkDialog != null) {
            noNetworkDialog.dismiss();
        }
        // Removing the pending uiHandler messages stops the 200 ms refresh loop, and any delayed
        // finish or hide, from touching views after destruction. Quitting eventThread ends the
        // player looper.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (dummyHandler != null) {
            dummyHandler.removeCallbacksAndMessages(null);
            dummyHandler = null;
        }
        readyHandler = null;
        eventThread.quit();
        super.onDestroy();
    }

    public void onClick(View view) {
        int id = view.getId();
        // While the loading overlay is visible, only the close button responds.
        if ((loadingLayout.getVisibility() == View.VISIBLE) && (id != R.id.close)) {
            return;
        }
        switch (id) {
            case R.id.start: {
                // A playing video pauses. IDLE, reached after completion or error, queues a fresh
                // start. Any other state resumes a paused player.
                if (videoView.isPlaying()) {
                    playButton.setImageResource(R.drawable.video_play);
                    videoView.pause();
                } else if (playerStatus == PLAYER_STATUS.PLAYER_IDLE) {
                    playButton.setImageResource(R.drawable.video_pause);
                    playerHandler.sendEmptyMessage(0);
                } else {
                    playButton.setImageResource(R.drawable.video_pause);
                    videoView.resume();
                }
                break;
            }
            case R.id.type_video_tv: {
                // Opening the selector cancels the pending auto-hide so the controls stay up while
                // choosing; closing it re-arms the hide after 5 s.
                if (clearGroup.getVisibility() == View.GONE) {
                    uiHandler.removeMessages(fiveValue);
                    clearGroup.setVisibility(View.VISIBLE);
                    typeTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.video_arrow_down, 0);
                } else {
                    clearGroup.setVisibility(View.GONE);
                    typeTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.video_arrow_up, 0);
                    uiHandler.sendEmptyMessageDelayed(fiveValue, 5000);
                }
                break;
            }
            case R.id.full_screen: {
                boolean fullScreen = !isFullScreen;
                setFullScreen(fullScreen);
                break;
            }
            case R.id.close: {
                finish();
                break;
            }
            default:
                break;
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Touches are swallowed while loading, and any touch closes an open selector before
        // gesture detection runs.
        if (loadingLayout.getVisibility() == View.VISIBLE) {
            return true;
        }
        if (clearGroup.getVisibility() == View.VISIBLE) {
            clearGroup.setVisibility(View.GONE);
            typeTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.video_arrow_up, 0);
        }
        if (gestureDetector.onTouchEvent(event))
            return true;

        // When the finger lifts, the gesture baselines are cleared and the overlay is hidden 500
        // ms later; removing first leaves only one pending hide.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            startVolume = -1;
            startBrightness = -1;
            uiHandler.removeMessages(eightValue);
            uiHandler.sendEmptyMessageDelayed(eightValue, 500);
        }

        return super.onTouchEvent(event);
    }

    /**
     * Wakes a PlayerHandler start that is waiting for this playback to end, marks the player idle
     * and stops the progress refresh. A pending definition switch restarts playback; otherwise the
     * play icon is reset and the screen closes after 1 s.
     */
    public void onCompletion() {
        synchronized (playerLock) {
            playerLock.notify();
        }
        playerStatus = PLAYER_STATUS.PLAYER_IDLE;
        uiHandler.removeMessages(twoValue);
        if (switchPending) {
            switchPending = false;
            playerHandler.sendEmptyMessage(0);
        } else {
            uiHandler.sendEmptyMessage(threeValue);
            uiHandler.sendEmptyMessageDelayed(finishValue, 1000);
        }
    }

    /**
     * Does the same wake and idle reset as onCompletion, then hides loading and resets the icon.
     * It forwards what and extra as arg1 and arg2 of message 9, where uiHandler decides between
     * falling back to the fluent source and closing.
     */
    public boolean onError(int what, int extra) {
        synchronized (playerLock) {
            playerLock.notify();
        }
        playerStatus = PLAYER_STATUS.PLAYER_IDLE;
        uiHandler.removeMessages(twoValue);
        uiHandler.sendEmptyMessage(sevenValue);
        uiHandler.sendEmptyMessage(threeValue);
        android.os.Message msg = new android.os.Message();
        msg.what = nineValue;
        msg.arg1 = what;
        msg.arg2 = extra;
        uiHandler.sendMessage(msg);
        return true;
    }

    public boolean onInfo(int what, int extra) {
        // The loading overlay is shown only after a 1 s delay, so buffering that ends sooner never
        // shows it, because 702 removes the pending message 6.
        switch (what) {
            // buffering started
            case 701: {
                uiHandler.removeMessages(sevenValue);
                uiHandler.sendEmptyMessageDelayed(sixValue, 1000);
                break;
            }
            // buffering finished
            case 702: {
                uiHandler.removeMessages(sixValue);
                uiHandler.sendEmptyMessage(sevenValue);
                break;
            }
            default:
                break;
        }
        return true;
    }

    public void onPrepared() {
        // Hides loading, starts the 200 ms progress loop and hides the controls 500 ms later.
        // sendPlayStats(false) needs both remoteTitle and PREPARED, so this call and the one in
        // fetchVideoInfo report the play event once, whichever finishes last.
        playerStatus = PLAYER_STATUS.PLAYER_PREPARED;
        uiHandler.sendEmptyMessage(sevenValue);
        uiHandler.sendEmptyMessage(twoValue);
        uiHandler.removeMessages(fiveValue);
        uiHandler.sendEmptyMessageDelayed(fiveValue, 500);
        if (!requested)
            sendPlayStats(false);
    }

    /**
     * percentage is a fraction of the screen height. With maxVolume 15, baseline 5 and percentage
     * 0.4, the index is 6 + 5 = 11, clamped to 0..maxVolume. A 200-pixel full bar then shows 200 *
     * 11 / 15 = 146 pixels.
     */
    private void adjustVolume(float percentage) {
        if (startVolume == -1) {
            startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (startVolume < 0)
                startVolume = 0;
            operationBackground.setImageResource(R.drawable.video_pop_volum);
            volumeBrightnessOverlay.setVisibility(View.VISIBLE);
        }
        int index = (int) (percentage * maxVolume) + startVolume;
        if (index > maxVolume)
            index = maxVolume;
        else if (index < 0)
            index = 0;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
        ViewGroup.LayoutParams lp = operationPercent.getLayoutParams();
        lp.width = findViewById(R.id.operation_full).getLayoutParams().width * index / maxVolume;
        operationPercent.setLayoutParams(lp);
    }

    /**
     * A window brightness of 0 or below, which includes the negative no-override value, is taken
     * as 0.5, so the first swipe starts mid-range. With baseline 0.5 and percentage 0.3 the window
     * gets 0.8, clamped to 0.01..1.0, and a 200-pixel bar shows 160 pixels.
     */
    private void adjustBrightness(float percentage) {
        if (startBrightness < 0) {
            startBrightness = getWindow().getAttributes().screenBrightness;
            if (startBrightness <= 0.00f) {
                startBrightness = 0.50f;
            }
            if (startBrightness < 0.01f) {
                startBrightness = 0.01f;
            }
            operationBackground.setImageResource(R.drawable.video_pop_light);
            volumeBrightnessOverlay.setVisibility(View.VISIBLE);
        }
        WindowManager.LayoutParams lpa = getWindow().getAttributes();
        lpa.screenBrightness = startBrightness + percentage;
        if (lpa.screenBrightness > 1.0f)
            lpa.screenBrightness = 1.0f;
        else if (lpa.screenBrightness < 0.01f)
            lpa.screenBrightness = 0.01f;
        getWindow().setAttributes(lpa);
        ViewGroup.LayoutParams lp = operationPercent.getLayoutParams();
        lp.width = (int) (findViewById(R.id.operation_full).getLayoutParams().width * lpa.screenBrightness);
        operationPercent.setLayoutParams(lp);
    }

    /**
     * Shows the controls and delays their hide by 5 s, then offsets the current progress by the
     * swipe's share of the duration. Max 600, progress 100 and percentage 0.25 give 250, clamped
     * to 0..max.
     */
    private void seekByGesture(float percentage) {
        uiHandler.sendEmptyMessage(fourValue);
        uiHandler.removeMessages(fiveValue);
        uiHandler.sendEmptyMessageDelayed(fiveValue, 5000);
        seekPosition = (int) (percentage * seekBar.getMax()) + seekBar.getProgress();
        if (seekPosition < 0)
            seekPosition = 0;
        else if (seekPosition > seekBar.getMax())
            seekPosition = seekBar.getMax();
        videoView.seekTo(seekPosition);
    }

    private boolean isControlVisible() {
        return controlLayout.getVisibility() == View.VISIBLE;
    }

    private void showControls() {
        if (!isControlVisible()) {
            ViewAnimationHelper.slideIn(controlLayout, 3);
            ViewAnimationHelper.slideIn(titleLayout, 0);
        }
    }

    private void hideControls() {
        if (isControlVisible()) {
            ViewAnimationHelper.slideOut(controlLayout, 0);
            ViewAnimationHelper.slideOut(titleLayout, 3);
        }
    }

    /**
     * Full screen fills the parent. Otherwise the view takes the video's width and its own current
     * height when both are positive and fit the display, else half the display, such as 960 x 540
     * on a 1920 x 1080 screen.
     */
    private void setFullScreen(boolean fullScreen) {
        ViewGroup.LayoutParams params = videoView.getLayoutParams();
        if (fullScreen) {
            isFullScreen = true;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            fullScreenButton.setImageResource(R.drawable.video_full_screen_back);
        } else {
            int videoWidth = videoView.getVideoWidth();
            int videoHeight = videoView.getHeight();
            DisplayMetrics dm = getResources().getDisplayMetrics();
            if (videoWidth > 0 && videoWidth <= dm.widthPixels && videoHeight > 0 && videoHeight <= dm.heightPixels) {
                params.width = videoWidth;
                params.height = videoHeight;
            } else {
                params.width = dm.widthPixels / 2;
                params.height = dm.heightPixels / 2;
            }

            isFullScreen = false;
            fullScreenButton.setImageResource(R.drawable.video_full_screen);
        }
        videoView.setLayoutParams(params);
    }

    /**
     * Created on the UI thread along with the activity, so code on the player thread and in
     * callbacks can post view updates here.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case finishValue: {
                    finish();
                    break;
                }
                // Syncs the play/pause icon with the player's actual state after completion or
                // error.
                case threeValue: {
                    //重置
                    if (videoView.isPlaying()) {
                        playButton.setImageResource(R.drawable.video_pause);
                    } else {
                        playButton.setImageResource(R.drawable.video_play);
                    }
                    break;
                }
                // Refreshes the times and the seek bar from the player and reschedules itself
                // every 200 ms. It stops when onCompletion, onError, onDestroy or a seek-bar drag
                // removes message 2.
                case twoValue: {
                    int currentPosition = videoView.getCurrentPosition();
                    int totalDuration = videoView.getDuration();
                    setTimeText(currentTimeView, currentPosition);
                    setTimeText(totalTimeView, totalDuration);
                    seekBar.setMax(totalDuration);
                    seekBar.setProgress(currentPosition);
                    uiHandler.sendEmptyMessageDelayed(twoValue, 200);
                    break;
                }
                case fourValue: {
                    showControls();
                    break;
                }
                case fiveValue: {
                    hideControls();
                    break;
                }
                // Messages 6 and 7 toggle the loading overlay, which also blocks clicks and
                // touches while it is visible.
                case sixValue: {
                    loadingLayout.setVisibility(View.VISIBLE);
                    break;
                }
                case sevenValue: {
                    loadingLayout.setVisibility(View.GONE);
                    break;
                }
                case eightValue: {
                    volumeBrightnessOverlay.setVisibility(View.GONE);
                    break;
                }
                // For a non-network URL the error ends playback: a toast shows the codes, plus the
                // definition label when one is set, the stored preferred definition is reset and
                // the screen closes. For network URLs, a missing connection shows the dialog.
                // Otherwise, if a fallback entry exists and another definition was playing,
                // checking the fluent button switches sources through the radio listener; failing
                // that, the screen closes.
                case nineValue: {
                    int code = msg.arg1;
                    int message = msg.arg2;
                    if (!videoUrl.contains("http")) {
                        if ("".equals(definitionLabel)) {
                            ToastUtil.showToast(context, String.format("", code, message));
                        } else {
                            ToastUtil
                                    .showToast(
                                            context,
                                            String.format("\u89c6\u9891\u64ad\u653e\u9519\u8bef: (%d, %d),\u5f53\u524d\u624b\u673a\u65e0\u6cd5\u64ad\u653e%s\u89c6\u9891\uff0c\u8bf7\u4e0b\u8f7d\u6d41\u7545\u7248\u672c"
                                                    , code, message, definitionLabel));
                        }
                        PreferenceHolder.VideoPrefs.setPlayDefinition(context, "");
                        finish();
                    } else {
                        if (!NetToolUtil.isNetworkAvailable(context)) {
                            showNoNetworkDialog();
                        } else {
                            if (urlsByDefinition.containsKey("") && !definitionLabel.equals("")) {
                                ToastUtil.showToast(context, "\u5f53\u524d\u624b\u673a\u4e0d\u652f\u6301" + definitionLabel
                                        + "\u64ad\u653e\uff0c\u5df2\u4e3a\u60a8\u5207\u6362\u5230\u6d41\u7545\u6a21\u5f0f\u3002");
                                fluentRadioButton.setChecked(true);
                            } else {
                                ToastUtil.showToast(context, String.format("", code, message));
                                finish();
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Single taps toggle the controls, with an auto-hide 5 s after showing them; scrolls are
     * routed by where the gesture began.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (isControlVisible()) {
                uiHandler.sendEmptyMessage(fiveValue);
            } else {
                uiHandler.sendEmptyMessage(fourValue);
                uiHandler.sendEmptyMessageDelayed(fiveValue, 5000);
            }
            return super.onSingleTapConfirmed(e);
        }

        /**
         * Distances are measured from the gesture start, not per event, so each call passes the
         * total drag. On a 1080 x 1920 screen, a start past x 864 adjusts volume and a start below
         * x 216 adjusts brightness. A 480-pixel upward drag gives 0.25.
         */
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (e1 != null && e2 != null) {
                float oldX = e1.getX();
                float oldY = e1.getY();
                int newY = (int) e2.getRawY();
                int newX = (int) e2.getRawX();
                Display disp = getWindowManager().getDefaultDisplay();
                int windowWidth = disp.getWidth();
                int windowHeight = disp.getHeight();
                // right edge adjusts volume, left edge brightness, the middle seeks
                if (oldX > windowWidth * 4.0 / 5) {
                    adjustVolume((oldY - newY) / windowHeight);
                } else if (oldX < windowWidth / 5.0) {
                    adjustBrightness((oldY - newY) / windowHeight);
                } else {
                    seekByGesture((newX - oldX) / windowWidth);
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    private static enum PLAYER_STATUS {
        PLAYER_IDLE,
        PLAYER_PREPARING,
        PLAYER_PREPARED;
    }

    /**
     * Runs on eventThread's looper. Message 0 blocks until the previous playback is idle, then
     * sets the path, applies any saved resume position, starts the player and shows the loading
     * overlay. Message 1 stops playback.
     */
    class PlayerHandler extends Handler {
        public PlayerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    // wait until the previous playback has stopped
                    if (playerStatus != PLAYER_STATUS.PLAYER_IDLE) {
                        synchronized (playerLock) {
                            try {
                                playerLock.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    videoView.setVideoPath(videoUrl);
                    if (resumePosition > 0) {
                        videoView.seekTo(resumePosition);
                        resumePosition = 0;
                    }
                    videoView.showCacheInfo(false);
                    videoView.start();
                    // Status is set after start(); onPrepared later moves it to PREPARED.
                    playerStatus = PLAYER_STATUS.PLAYER_PREPARING;
                    uiHandler.sendEmptyMessage(sixValue);
                    break;
                case 1:
                    videoView.stopPlayback();
                    break;
            }
        }
    }

    /**
     * Runs the request on the shared executor. On a JSON response it stores title, channel_id and
     * source_name, clears requested and sends both the load and the play events. A missing key
     * throws JSONException and skips the stats calls; a null result does nothing.
     */
    private void fetchVideoInfo() {
        Executor executor = ExecutorEngine.getInstance().getExecutor();
        executor.execute(new Runnable() {
            public void run() {
                String url = "" + videoId;
                String result = HttpClientHolder.get(context, url);
                if (result != null) {
                    try {
                        JSONObject output = new JSONObject(result);
                        remoteTitle = output.getString("title");
                        channelId = output.getString("channel_id");
                        sourceName = output.getString("source_name");
                        requested = false;
                        sendPlayStats(true);
                        sendPlayStats(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Synchronized because it is called from the executor thread and from onPrepared on the UI
     * thread, and requested is checked and then set. The load event needs only remoteTitle; the
     * play event also needs PREPARED and an unset requested flag. Each call issues two GET
     * requests on the executor, the second using play/load or play/do.
     */
    private synchronized void sendPlayStats(final boolean load) {
        if (remoteTitle == null) {
            return;
        }
        if (!load && (playerStatus != PLAYER_STATUS.PLAYER_PREPARED)) {
            return;
        }
        if (!load && requested) {
            return;
        }
        if (!load) {
            requested = true;
        }
        String prefix = "";
        final String hiidoUrl1 = prefix;
        Executor executor = ExecutorEngine.getInstance().getExecutor();
        executor.execute(new Runnable() {
            public void run() {
                String url = hiidoUrl1
                        + ""
                        + videoId
                        + "&vname="
                        + remoteTitle
                        + "&time=" + (System.currentTimeMillis())
                        + "" + userId + "&channel=" + channelId
                        + "&lp=&laiyuanv3=mcandroid&prevurl=";
                HttpClientHolder.get(context, url);
            }
        });
        final String hiido = load ? "play/load" : "play/do";
        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
            public void run() {
                String url = "" + hiido
                        + "" + videoId + ""
                        + channelId + "&source_url=";
                HttpClientHolder.get(context, url);
            }
        });
    }

    /**
     * Stores userId under the userid key with a synchronous commit. loadUserId reads the same
     * file, and onCreate treats its default as a missing id.
     */
    private void saveUserId() {
        SharedPreferences spf = context.getSharedPreferences("com_duowan_melvator_playvideo_hiido_ui",
                Context.MODE_APPEND);
        SharedPreferences.Editor editor = spf.edit();
        editor.putString("userid", userId);
        editor.commit();
    }

    private String loadUserId() {
        SharedPreferences spf = context.getSharedPreferences("com_duowan_melvator_playvideo_hiido_ui",
                Context.MODE_APPEND);
        return spf.getString("userid", "");
    }

    /**
     * Reuses one Dialog but inflates a fresh view on each call. OK dismisses the dialog and closes
     * the player, and outside touches don't cancel it. The width is a third of the display, such
     * as 356 pixels on a 1080-wide screen.
     */
    private void showNoNetworkDialog() {
        if (noNetworkDialog == null) {
            noNetworkDialog = new Dialog(context, R.style.loading_dialog);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_no_network, null);
        Button sureBtn = (Button) view.findViewById(R.id.ok);
        sureBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                noNetworkDialog.dismiss();
                finish();
            }
        });
        Display display = this.getWindowManager().getDefaultDisplay();
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParam.width = (int) (display.getWidth() * 0.33);
        noNetworkDialog.setCanceledOnTouchOutside(false);
        noNetworkDialog.setContentView(view, layoutParam);
        noNetworkDialog.show();
    }

    @Override
    public void onPlayingBufferCache(int percent) {

    }
}
