/*
 * Plays one video, from a local path or a network URL, in a SurfaceView driven by
 * VideoPlayerController, with an overlay of controls that hides itself after five seconds. The
 * launching intent supplies the URL, a title and an optional list of quality items; initUrl turns
 * that list into one URL per quality and shows the matching radio buttons. Picking a quality swaps
 * the controller's URI, and a playback error on a network stream falls back to the lowest quality.
 * Horizontal drags seek, vertical drags on the right or left fifth of the screen set volume or
 * brightness, and background tasks fetch video metadata and send play reports.
 */
package com.duowan.groundhog.mctools.activity.web;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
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

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.web.service.VideoQualityUtil;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.model.entity.JsToJavaResponse;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.PreferenceHolder;
import com.selbezo.util.ToastUtil;
import com.selbezo.util.network.HttpClientHolder;
import com.umeng.message.PushAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Video player with quality switching and gesture controls for volume, brightness and seeking.
 */
public class VideoPlayerActivity extends Activity {

    private boolean controlsVisible = false;

    private LinearLayout controllerView;

    private LinearLayout video_loading;

    private LinearLayout video_title;

    private TextView currentTime;

    private TextView totalTime;

    private View operationVolumeBrightness;

    /**
     * Stream volume read when a volume drag begins; -1 means no drag is in progress, and endTouch
     * resets it to -1 so the next drag reads it again.
     */
    private int startVolume = -1;

    /**
     * Window brightness captured when a brightness drag begins; any negative value means no drag
     * is in progress.
     */
    private float startBrightness = -1f;

    private SeekBar seekBar;

    private ImageView startButton;

    private ImageView closeButton;

    private ImageView fullScreenButton;

    private VideoPlayerController controller;

    private String videoUrl;

    private String videoId;

    /**
     * Starts true, so the first press of the full-screen button shrinks the surface to normalWidth
     * by normalHeight.
     */
    private boolean isFullScreen = true;

    /**
     * Size used when leaving full screen; onVideoSizeChanged replaces this default, and
     * normalHeight below, with the video's reported size.
     */
    private int normalWidth = 560;

    private int normalHeight = 350;

    private SurfaceView surfaceView;

    private ImageView operationBg;
    private ImageView operationPercent;

    /**
     * Set on touch-down when the player is not playing, so seek gestures are ignored and endTouch
     * does not resume playback.
     */
    private boolean pausedOnTouch = false;

    private Context context;

    private View type_video_layout;
    private ImageView choose_iv;

    private TextView type_video_tv;

    private RadioGroup rg_clear;

    private String channelId;

    private Dialog noNetworkDialog;

    private String videoTitle;

    /**
     * Guards the play report so reportPlay(false) sends it at most once per metadata load;
     * loadVideoInfo clears it again.
     */
    private boolean loaded;

    /**
     * Random per-install id, kept in shared preferences by saveUserId and sent with each play
     * report.
     */
    private String userId;

    /**
     * One URL per quality, picked at random by initUrl from that quality's URL list; a null means
     * the intent offered no such quality.
     */
    private String displayLd;
    private String currentClear;
    private String selectedClear;
    private String displayHd;
    private String displayNormal;
    private String displayOld;
    /**
     * One entry per quality item recognised by initUrl, in intent order; onCreate falls back to
     * its first entry when the saved preference is not in it.
     */
    private ArrayList<String> definitionList = new ArrayList<String>();
    /**
     * Set just before onCreate checks a radio button itself, so changeCallback skips saving that
     * choice as the user's preferred quality.
     */
    private boolean isChecked = false;
    private List<JsToJavaResponse.ClearItem> urlList;
    private AudioManager audiomanage;
    private int maxVolume;
    private String fromSource;
    private GestureDetector gestureDetector;
    /**
     * Target position in milliseconds set by a seek drag; it is applied when playback resumes and
     * then cleared to 0.
     */
    private int seekPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = this;
        // loadUserId returns the same default that is tested here when nothing has been stored
        // yet, so a new id is generated and saved only once.
        String preUserId = loadUserId();
        if (preUserId.equals("")) {
            userId = Double.toString(Math.random());
            saveUserId();
        } else {
            userId = preUserId;
        }
        Intent intent = getIntent();
        videoId = intent.getStringExtra("");
        String btnText = intent.getStringExtra("title");
        // May be null; initUrl runs only when the intent carried a quality list.
        urlList = (List<JsToJavaResponse.ClearItem>) intent.getSerializableExtra("items");
        operationVolumeBrightness = findViewById(R.id.operation_volume_brightness);
        operationBg = (ImageView) findViewById(R.id.operation_bg);
        operationPercent = (ImageView) findViewById(R.id.operation_percent);
        audiomanage = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audiomanage.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        gestureDetector = new GestureDetector(this, new GestureListener());
        video_title = (LinearLayout) findViewById(R.id.video_title);
        controllerView = (LinearLayout) findViewById(R.id.video_control);
        video_loading = (LinearLayout) findViewById(R.id.video_loading);
        currentTime = (TextView) findViewById(R.id.current_time);
        totalTime = (TextView) findViewById(R.id.total_time);
        TextView title = (TextView) findViewById(R.id.title);
        if (btnText != null) {
            title.setText(btnText);
        }
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        startButton = (ImageView) findViewById(R.id.start);
        closeButton = (ImageView) findViewById(R.id.close);
        fullScreenButton = (ImageView) findViewById(R.id.full_screen);
        fullScreenButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
        startButton.setOnClickListener(clickListener);
        surfaceView = (SurfaceView) findViewById(R.id.video);
        type_video_layout = findViewById(R.id.type_video_layout);
        type_video_layout.setOnClickListener(clickListener);
        type_video_tv = (TextView) findViewById(R.id.type_video_tv);
        choose_iv = (ImageView) findViewById(R.id.choose_iv);
        rg_clear = (RadioGroup) findViewById(R.id.rg_clear);
        rg_clear.setOnCheckedChangeListener(changeCallback);
        videoUrl = intent.getStringExtra("uri");
        // The integer extra is mapped to a display name, which is later used in the error toast.
        currentClear = VideoQualityUtil.resolutionNameOf(intent.getIntExtra("definition", 0));
        type_video_tv.setText(currentClear);
        if (urlList != null) {
            initUrl();
        }
        loadVideoInfo();
        // Without a URL no controller is created, so the player stays idle.
        if (videoUrl == null) {
            return;
        }
        // Strings without "http" are treated as local paths and passed to the controller as is;
        // network URLs get a quality choice first and are passed as a Uri.
        if (!videoUrl.contains("http")) {
            controller = new VideoPlayerController(context, surfaceView, seekBar, videoUrl);
            controller.setListener(playerListener);
        } else {
            String playDefinition = PreferenceHolder.VideoPrefs.getPlayDefinition(context, "");
            if (!definitionList.contains(playDefinition)) {
                playDefinition = definitionList.get(0);
            }
            // The radio check below fires changeCallback at once; this flag stops that call from
            // overwriting the saved preference.
            isChecked = true;
            if ("".equals(playDefinition)) {
                ((RadioButton) rg_clear.findViewById(R.id.rb_old)).setChecked(true);
            } else if ("".equals(playDefinition)) {
                ((RadioButton) rg_clear.findViewById(R.id.rb_standard)).setChecked(true);
            } else if ("".equals(playDefinition)) {
                ((RadioButton) rg_clear.findViewById(R.id.rb_high)).setChecked(true);
            } else if ("".equals(playDefinition)) {
                ((RadioButton) rg_clear.findViewById(R.id.rb_fluent)).setChecked(true);
            }
            // The controller is built after the radio check on purpose: changeCallback has already
            // swapped videoUrl to the chosen quality, and its own setVideoUri call was skipped
            // because controller was still null.
            controller = new VideoPlayerController(context, surfaceView, seekBar, Uri.parse(videoUrl));
            controller.setListener(playerListener);
        }
        PushAgent.getInstance(this).onAppStart();
    }

    /**
     * Only items whose definition matches one of the recognised values are used; others are
     * dropped, and their radio buttons keep whatever visibility the layout gives them.
     */
    private void initUrl() {
        RadioButton rbOld = (RadioButton) findViewById(R.id.rb_old);
        RadioButton rbHigh = (RadioButton) findViewById(R.id.rb_high);
        RadioButton rbStandard = (RadioButton) findViewById(R.id.rb_standard);
        RadioButton rbFluent = (RadioButton) findViewById(R.id.rb_fluent);
        definitionList.clear();
        for (JsToJavaResponse.ClearItem item : urlList) {
            if ("350".equals(item.getDefinition())) {
                rbFluent.setVisibility(View.VISIBLE);
                // Math.random() times the list size, cast to int, gives an index from 0 to size
                // minus one. For example, with 3 URLs and random 0.7 it gives 2.
                displayLd = item.getUrls().get((int) (Math.random() * item.getUrls().size()));
                definitionList.add("");
            } else if ("1000".equals(item.getDefinition())) {
                rbStandard.setVisibility(View.VISIBLE);
                displayNormal = item.getUrls().get((int) (Math.random() * item.getUrls().size()));
                definitionList.add("");
            } else if ("1300".equals(item.getDefinition())) {
                rbHigh.setVisibility(View.VISIBLE);
                displayHd = item.getUrls().get((int) (Math.random() * item.getUrls().size()));
                definitionList.add("");
            } else if ("".equals(item.getDefinition())) {
                rbOld.setVisibility(View.VISIBLE);
                displayOld = item.getUrls().get((int) (Math.random() * item.getUrls().size()));
                definitionList.add("");
            }
        }
    }

    /**
     * Handles both user picks and programmatic checks: it sets videoUrl to the picked quality's
     * URL, keeping the current one if that quality is missing, and updates the label. It then
     * shows the loading overlay and restarts the controller on the new URI.
     */
    RadioGroup.OnCheckedChangeListener changeCallback = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            String displayName = "";
            switch (checkedId) {
                case R.id.rb_old:
                    displayName = context.getResources().getString(R.string.video_player_origin);
                    videoUrl = displayOld == null ? videoUrl : displayOld;
                    break;
                case R.id.rb_high:
                    displayName = context.getResources().getString(R.string.video_player_high);
                    videoUrl = displayHd == null ? videoUrl : displayHd;
                    break;
                case R.id.rb_standard:
                    displayName = context.getResources().getString(R.string.video_player_standard);
                    videoUrl = displayNormal == null ? videoUrl : displayNormal;
                    break;
                case R.id.rb_fluent:
                    displayName = context.getResources().getString(R.string.fluent);
                    videoUrl = displayLd == null ? videoUrl : displayLd;
                    break;
            }
            type_video_tv.setText(displayName);
            selectedClear = displayName;
            // A programmatic check only consumes the flag; a user pick is stored as the preferred
            // quality for the next playback.
            if (isChecked) {
                isChecked = false;
            } else {
                PreferenceHolder.VideoPrefs.setPlayDefinition(context, displayName);
            }
            hideQualityList();
            video_loading.setVisibility(View.VISIBLE);
            // The seek bar listener is detached while the new stream loads; playerListener
            // reattaches it when playback reports playing.
            seekBar.setOnSeekBarChangeListener(null);
            if (controller != null && videoUrl != null) {
                controller.setVideoUri(Uri.parse(videoUrl));
            }
        }
    };

    /**
     * Receives status codes from VideoPlayerController: 1 playing, 2 paused, 4 error. Cases 1 and
     * 2 return early, so the closing play-icon update runs only for errors and other codes.
     */
    VideoPlayerController.PlayerEventListener playerListener = new VideoPlayerController.PlayerEventListener() {
        @Override
        public void onPlayerStatusChanged(int status, int what, int extra) {
            switch (status) {
                case 1: // playing
                    startButton.setImageResource(R.drawable.video_pause);
                    // Applies a pending seek from a drag once playback really runs, then clears it
                    // so later status changes do not jump back.
                    if (seekPosition != 0) {
                        controller.getMediaPlayer().seekTo(seekPosition);
                        seekPosition = 0;
                    }
                    // The first playing status after a load or a quality switch hides the spinner
                    // and reconnects the seek bar listener that changeCallback removed.
                    if (video_loading.getVisibility() == View.VISIBLE) {
                        video_loading.setVisibility(View.GONE);
                        seekBar.setOnSeekBarChangeListener(seekBarListener);
                    }

                    showControls();
                    // Sends the play report only if the metadata task has not already sent it.
                    if (!loaded) {
                        reportPlay(false);
                    }
                    loaded = true;
                    return;
                case 2: // paused
                    startButton.setImageResource(R.drawable.video_play);
                    // While paused the controls stay up, because the pending auto-hide is
                    // cancelled.
                    controllerView.removeCallbacks(hideControlsRunnable);
                    return;
                case 4: // playback error
                    // The failed controller is released before anything else; the fallback branch
                    // below builds a new one.
                    controller.release();
                    // For a local file no other quality exists, so the user is told the error
                    // codes, the stored preference is reset and the screen closes.
                    if (!videoUrl.contains("http")) {
                        if ("".equals(currentClear)) {
                            ToastUtil.showToast(context, String.format("", what, extra));
                        } else {
                            ToastUtil.showToast(context, String.format("视频播放错误: (%d, %d),当前手机无法播放%s视频，请下载流畅版本", what, extra, currentClear));
                        }
                        PreferenceHolder.VideoPrefs.setPlayDefinition(context, "");
                        finish();
                    } else {
                        if (!NetToolUtil.isNetworkAvailable(context)) {
                            showNoNetworkDialog();
                        } else {
                            // Falls back only when a low-quality URL exists and a quality had been
                            // picked; otherwise the error codes are shown and the screen closes.
                            if (definitionList == null || !definitionList.contains("") || selectedClear.equals("")) {
                                ToastUtil.showToast(context, String.format("", what, extra));
                                finish();
                            } else {
                                ToastUtil.showToast(context, "当前手机不支持" + selectedClear + "播放，已为您切换到流畅模式。");
                                videoUrl = displayLd == null ? videoUrl : displayLd;
                                // A new controller is needed because the old one was released
                                // above. Checking the low-quality radio afterwards fires
                                // changeCallback, which saves that choice and calls setVideoUri on
                                // the new controller.
                                controller = new VideoPlayerController(context, surfaceView, seekBar, Uri.parse(videoUrl));
                                controller.setListener(playerListener);
                                ((RadioButton) rg_clear.findViewById(R.id.rb_fluent)).setChecked(true);
                            }
                        }

                    }
                    break;
            }
            startButton.setImageResource(R.drawable.video_play);
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            normalWidth = width;
            normalHeight = height;
        }
    };

    Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };

    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress and max are treated as milliseconds and formatted with this pattern for the
            // two time labels.
            SimpleDateFormat sdf = new SimpleDateFormat("");
            String currentTimeStr = sdf.format(progress);
            String totalTimeStr = sdf.format(seekBar.getMax());
            currentTime.setText(currentTimeStr);
            totalTime.setText(totalTimeStr);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Playback is paused and auto-hide cancelled for as long as the thumb is held, so the
            // controls stay visible while dragging.
            controller.setSeeking(true);
            controller.pause();
            controllerView.removeCallbacks(hideControlsRunnable);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (seekBar != null && controller != null && controllerView != null
                    && controller.getMediaPlayer() != null) {
                // Seeks to the released position, resumes, and schedules the controls to hide five
                // seconds later.
                controller.getMediaPlayer().seekTo(seekBar.getProgress());
                controller.setSeeking(false);
                controller.play();
                controllerView.postDelayed(hideControlsRunnable, 5000);
            }
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            // While the loading overlay shows, every button except close is ignored.
            if (video_loading.getVisibility() == View.VISIBLE) {
                if (id != R.id.close) {
                    return;
                }
            }
            switch (id) {
                case R.id.start:
                    // State 1 (playing) pauses; every other state, paused or not yet started,
                    // calls play.
                    int state = controller.getState();
                    switch (state) {
                        case 1:
                            controller.pause();
                            break;
                        case 2:
                            controller.play();
                            break;
                        default:
                            controller.play();
                            break;
                    }
                    break;
                case R.id.full_screen:
                    setFullScreen(!isFullScreen);
                    break;
                case R.id.close:
                    finish();
                    break;
                case R.id.type_video_layout:
                    // Toggles the quality list; opening it cancels auto-hide so the list does not
                    // disappear under the user's finger.
                    if (rg_clear.getVisibility() == View.GONE) {
                        controllerView.removeCallbacks(hideControlsRunnable);
                        rg_clear.setVisibility(View.VISIBLE);
                        choose_iv.setImageResource(R.drawable.video_arrow_down);
                    } else {
                        hideQualityList();
                        showControls();
                    }
                    break;
            }
        }
    };

    private void hideQualityList() {
        rg_clear.setVisibility(View.GONE);
        choose_iv.setImageResource(R.drawable.video_arrow_up);
    }

    /**
     * Makes the controls visible without animation if hidden and always restarts the five-second
     * auto-hide timer. This differs from revealControls, which animates them in but schedules no
     * hide.
     */
    private void showControls() {
        if (!controlsVisible) {
            controllerView.setVisibility(View.VISIBLE);
            video_title.setVisibility(View.VISIBLE);
            controlsVisible = true;
        }
        controllerView.removeCallbacks(hideControlsRunnable);
        controllerView.postDelayed(hideControlsRunnable, 5000);
    }

    private void setFullScreen(boolean fullScreenState) {
        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        // Full screen uses the display's pixel size; normal mode uses the last reported video size
        // or the 560 by 350 default.
        if (fullScreenState) {
            isFullScreen = true;
            DisplayMetrics metrics = new DisplayMetrics();
            metrics = getResources().getDisplayMetrics();
            lp.width = metrics.widthPixels;
            lp.height = metrics.heightPixels;
            fullScreenButton.setImageResource(R.drawable.video_full_screen_back);
        } else {
            isFullScreen = false;
            lp.width = normalWidth;
            lp.height = normalHeight;
            fullScreenButton.setImageResource(R.drawable.video_full_screen);
        }
        surfaceView.setLayoutParams(lp);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Controls are shown on every resume, but no auto-hide is scheduled here.
        revealControls();
    }

    @Override
    protected void onPause() {
        // Only a playing controller is paused, so a paused video does not get a second pause call.
        if (controller != null && controller.getState() == 1) {
            controller.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (controller != null) {
            controller.release();
        }
        if (noNetworkDialog != null) {
            noNetworkDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // All touches are swallowed while loading, so no gesture can seek or change volume on a
        // stream that has not started.
        if (video_loading.getVisibility() == View.VISIBLE) {
            return true;
        }
        if (rg_clear.getVisibility() == View.VISIBLE) {
            hideQualityList();
        }

        // Scroll and tap gestures are handled by GestureListener; raw down and up events still
        // reach the switch below when the detector does not consume them.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Records at touch-down whether the player was playing, which decides whether a
                // seek drag is allowed and whether endTouch resumes.
                if (controller.getState() == 1) {
                    pausedOnTouch = false;
                } else {
                    pausedOnTouch = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                endTouch();
                pausedOnTouch = false;
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Ends any drag: it clears the captured start values, hides the volume or brightness overlay
     * after 500 ms, and resumes playback that a seek drag paused, seeking to the dragged position
     * first.
     */
    private void endTouch() {
        startVolume = -1;
        startBrightness = -1f;
        hideHandler.removeMessages(0);
        hideHandler.sendEmptyMessageDelayed(0, 500);
        controller.setSeeking(false);
        if (controller.getState() == 2 && !pausedOnTouch) {
            controller.getMediaPlayer().seekTo(seekPosition);
            controller.play();
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // x and endY come from the drag's start event, while startX and startY are the current
            // raw position. For volume the ratio is (start Y minus current Y) over screen height,
            // so dragging up by 200 px on a 1000 px screen gives +0.2. For seeking, dragging right
            // gives a positive fraction of the screen width.
            if (e1 != null && e2 != null) {
                float x = e1.getX();
                float endY = e1.getY();
                int startY = (int) e2.getRawY();
                int startX = (int) e2.getRawX();
                Display disp = getWindowManager().getDefaultDisplay();
                int windowWidth = disp.getWidth();
                int windowHeight = disp.getHeight();

                // Right fifth adjusts volume, left fifth brightness, the rest seeks.
                if (x > 4.0 * windowWidth / 5.0) {
                    adjustVolume((endY - startY) / windowHeight);
                } else if (x < windowWidth / 5.0) {
                    adjustBrightness((endY - startY) / windowHeight);
                } else {
                    seekByGesture((startX - x) / windowWidth);
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A confirmed single tap toggles the controls; on reveal, showControls does nothing
            // but schedule the auto-hide, since revealControls has already set controlsVisible.
            if (controlsVisible) {
                hideControls();
            } else {
                revealControls();
                showControls();
            }
            return super.onSingleTapConfirmed(e);
        }

    }

    /**
     * Any message hides the volume or brightness overlay; endTouch posts message 0 with a 500 ms
     * delay and removes earlier ones first.
     */
    private Handler hideHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            operationVolumeBrightness.setVisibility(View.GONE);
        }

    };

    /**
     * percent is a fraction of the screen height added to the volume captured at drag start, then
     * clamped to 0 to maxVolume. For example, with max 15, start 5 and percent 0.2, volume is 3 +
     * 5 = 8. The bar width is the full bar's width scaled by volume over max, so a 200 px bar at 8
     * of 15 is 106 px.
     */
    private void adjustVolume(float percent) {
        if (startVolume == -1) {
            startVolume = audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (startVolume < 0) {
                startVolume = 0;
            }

            operationBg.setImageResource(com.duowan.groundhog.mctools.R.drawable.video_pop_volum);
            operationVolumeBrightness.setVisibility(View.VISIBLE);
        }

        int volume = (int) (percent * maxVolume) + startVolume;
        if (volume > maxVolume) {
            volume = maxVolume;
        } else if (volume < 0) {
            volume = 0;
        }
        audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);

        ViewGroup.LayoutParams lp = operationPercent.getLayoutParams();
        lp.width = findViewById(R.id.operation_full).getLayoutParams().width * volume / maxVolume;
        operationPercent.setLayoutParams(lp);
    }

    private void adjustBrightness(float percent) {
        // A negative window brightness means the system default is in use, and zero is also
        // replaced; both start the drag from 0.5.
        if (startBrightness < 0) {
            startBrightness = getWindow().getAttributes().screenBrightness;
            if (startBrightness <= 0.00f) {
                startBrightness = 0.50f;
            }
            if (startBrightness < 0.01f) {
                startBrightness = 0.01f;
            }

            operationBg.setImageResource(R.drawable.video_pop_light);
            operationVolumeBrightness.setVisibility(View.VISIBLE);

        }

        WindowManager.LayoutParams lpa = getWindow().getAttributes();
        // Brightness is the start value plus the drag fraction, clamped to 0.01 to 1.0, so a 0.3
        // upward drag from 0.5 gives 0.8. The lower bound is above zero, so the screen never goes
        // fully dark.
        lpa.screenBrightness = startBrightness + percent;
        if (lpa.screenBrightness > 1.0f) {
            lpa.screenBrightness = 1.0f;
        } else if (lpa.screenBrightness < 0.01f) {
            lpa.screenBrightness = 0.01f;
        }

        getWindow().setAttributes(lpa);

        ViewGroup.LayoutParams lp = operationPercent.getLayoutParams();
        // The bar shows brightness directly as a fraction of the full bar's width, so 0.8 on a 200
        // px bar is 160 px.
        lp.width = (int) (findViewById(R.id.operation_full).getLayoutParams().width * lpa.screenBrightness);
        operationPercent.setLayoutParams(lp);
    }

    /**
     * Adds the drag fraction of the total duration to the current position. For example, a 600000
     * ms video at 120000 ms with a 0.1 drag targets 180000 ms. It only moves the seek bar and
     * pauses; the actual seek happens in endTouch and playerListener.
     */
    private void seekByGesture(float percent) {
        if (pausedOnTouch) {
            return;
        }
        controllerView.removeCallbacks(hideControlsRunnable);
        revealControls();
        controller.setSeeking(true);

        // The seek bar's max serves as the duration, so this depends on the controller having set
        // it.
        int duration = seekBar.getMax();
        int position = controller.getMediaPlayer().getCurrentPosition();
        seekPosition = (int) (duration * percent) + position;
        seekBar.setProgress(seekPosition);

        if (controller.getState() == 1) {
            controller.pause();
        }
    }

    /**
     * Slides the controller bar and the title back in only if they are hidden, keeping
     * controlsVisible in step with what is on screen.
     */
    private void revealControls() {
        if (!controlsVisible) {
            ViewAnimationHelper.slideIn(controllerView, 3);
            ViewAnimationHelper.slideIn(video_title, 0);
            controlsVisible = true;
        }
    }

    private void hideControls() {
        if (controlsVisible) {
            ViewAnimationHelper.slideOut(controllerView, 0);
            ViewAnimationHelper.slideOut(video_title, 3);
            controlsVisible = false;
        }
    }

    /**
     * Runs on the shared executor, off the UI thread. On a non-null response it stores the title,
     * channel and source, clears loaded, and sends the load report and then the play report. JSON
     * errors are only printed, which leaves videoTitle null, so reportPlay then sends nothing.
     */
    private void loadVideoInfo() {
        com.selbezo.base.ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String url = "" + videoId;
                String response = HttpClientHolder.get(context, url);

                if (response != null) {
                    try {
                        JSONObject json = new JSONObject(response);
                        videoTitle = json.getString("title");
                        channelId = json.getString("channel_id");
                        fromSource = json.getString("source_name");
                        loaded = false;
                        reportPlay(true);
                        reportPlay(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        });

    }

    /**
     * Synchronized because both the metadata task and the player listener call it. The load report
     * (isFirst true) needs only the title. The play report also needs the controller to be absent
     * or playing, and it is sent once until loaded is cleared. Each call issues two GET requests
     * on the executor and ignores their responses.
     */
    private synchronized void reportPlay(boolean isFirst) {
        if (videoTitle == null) {
            return;
        }
        if (!isFirst) {
            if (controller != null && controller.getState() != 1) {
                return;
            }
        }
        if (!isFirst) {
            if (loaded) {
                return;
            }
            loaded = true;
        }
        final String type = isFirst ? "" : "";
        final String location = isFirst ? "play/load" : "play/do";
        com.selbezo.base.ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String url = "" + type + "" + videoId + "&vname=" + videoTitle + "&time=" + System.currentTimeMillis() + "" + userId + "&channel=" + channelId
                        + "&lp=&laiyuanv3=mcandroid&prevurl=";
                HttpClientHolder.get(context, url);
            }
        });
        com.selbezo.base.ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String url2 = location + "" + videoId + "" + channelId + "&source_url=";
                HttpClientHolder.get(context, url2);
            }
        });
    }


    /**
     * Stores the generated id under "userid" in a private preferences file and commits it
     * synchronously, so loadUserId finds it on the next launch.
     */
    private void saveUserId() {
        SharedPreferences prefs = context.getSharedPreferences("com_duowan_melvator_playvideo_hiido_ui", Context.MODE_APPEND);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("userid", userId);
        editor.commit();
    }

    private String loadUserId() {
        SharedPreferences prefs = context.getSharedPreferences("com_duowan_melvator_playvideo_hiido_ui", Context.MODE_APPEND);
        return prefs.getString("userid", "");
    }

    private void showNoNetworkDialog() {
        // The dialog is created once and reused, but its layout is inflated afresh on each call.
        // Its OK button dismisses it and closes the player, and touches outside it are ignored.
        if (noNetworkDialog == null) {
            noNetworkDialog = new Dialog(context, R.style.loading_dialog);
        }
        View layout = LayoutInflater.from(context).inflate(com.duowan.groundhog.mctools.R.layout.dialog_no_network, null);
        Button okBtn = (Button) layout.findViewById(R.id.ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noNetworkDialog.dismiss();
                finish();

            }
        });
        Display display = getWindowManager().getDefaultDisplay();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The dialog's width is set to a third of the display width.
        double width = display.getWidth() * 0.33;
        params.width = (int) (width);
        noNetworkDialog.setCanceledOnTouchOutside(false);
        noNetworkDialog.setContentView(layout, params);
        noNetworkDialog.show();
    }
}
