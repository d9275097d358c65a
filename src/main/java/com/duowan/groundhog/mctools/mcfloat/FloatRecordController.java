/*
 * Drives an in-game floating panel for screenshots and screen recording. bindViews wires the
 * panel's tabs, toggles, clarity bar and screenshot button, and onCheckedChanged turns the
 * fast-screenshot and fast-record toggles into small PopupWindows laid over the host activity's
 * decor view. Tapping the record popup calls startRecording or stopRecording. A start runs a
 * three-second countdown and a delayed start; after that a daemon Timer ticks each second to
 * update the clock and enforce time and storage limits. The static recordState (0 idle, 1
 * starting, 2 recording, 3 stopping) and recordingActive are shared by the touch handler,
 * uiHandler, the timer and the background stop work, and work on those threads passes its view
 * changes through uiHandler messages or runOnUiThread.
 */
package com.duowan.groundhog.mctools.mcfloat;

import com.selbezo.util.DisplayUtil;
import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.dialog.DialogHelper;
import com.duowan.screenrecorder.NorratiaScreenRecorder;
import com.duowan.screenrecorder.ProjectionScreenRecorder;
import com.duowan.screenrecorder.RecorderApi;
import com.duowan.screenrecorder.ScreenCapture;
import com.duowan.screenrecorder.ScreenRecorderB;
import com.duowan.screenrecorder.ScreenRecorderC;
import com.duowan.screenrecorder.ScreenRecorderFactory;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.widget.CircularLoadingDialog;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.pesdk.launcher.LauncherManager;
import com.selbezo.pesdk.launcher.LauncherRuntime;
import com.selbezo.pesdk.util.McInstallInfoUtil;
import com.selbezo.util.ArgsCallback;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.ToastUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Listens to its own four toggle buttons. The view fields stay null until bindViews runs, and
 * toggle callbacks only arrive after bindViews has registered them.
 */
public class FloatRecordController implements CompoundButton.OnCheckedChangeListener {

    private Activity hostActivity;
    private View rootView;
    /**
     * Receives resetItems whenever a fast mode is switched on or a granted screenshot result
     * arrives.
     */
    private FloatItemHolder floatActions;

    private Button recordTabButton;
    private Button photoTabButton;
    private TextView recordLine;
    private TextView photoLine;
    private TextView clarityValueText;

    private LinearLayout recordPanel;
    private RelativeLayout photoPanel;

    private ToggleButton hideBoxToggle;
    private ToggleButton hideGuiToggle;
    private ToggleButton fastScreenshotToggle;
    private ToggleButton fastRecordToggle;

    private Button screenshotButton;

    private SeekBar clarityBar;

    private ImageView screenshotIcon;  //快速截屏的图标
    private PopupWindow screenshotPopup;    //浮动标示（显示于界面）
    /**
     * These keys are picked per toggle in onCheckedChanged. Only hideGuiKey is compared
     * afterwards, to update hideGui.
     */
    private final String hideGuiKey = "hide_gui";
    private final String fastScreenshotKey = "fast_screenshort";
    private final String fastRecordKey = "fast_screenrecord";
    private ImageView recordIcon;   //快速录制的图标
    private TextView recordTimeText;    //快速录制时钟
    private PopupWindow recordPopup;  //录制中图标
    private ImageView borderImage;  //录制中边框图
    private Animation fadeOutAnimation;  // 透明度动画
    private PopupWindow borderPopup; //录制中边框（显示于界面）
    /**
     * Set to 40 dp in pixels the first time the record popup is built. It also sizes the countdown
     * popup, which is twice as wide and tall.
     */
    private int popupSize;  //悬浮标示的大小
    /**
     * Offsets follow the finger (x grows rightwards, y grows upwards) and are applied negated to
     * the right-gravity record popup, so the popup tracks the drag.
     */
    private int popupOffsetX;   //悬浮标示的偏移量 x
    private int popupOffsetY;   //悬浮标示的偏移量 y
    private TextView countdownText; //录制倒计时显示文本
    private PopupWindow countdownPopup; //录制倒计时显示弹窗（显示于界面）
    /**
     * Raw screen coordinates at ACTION_DOWN. A drag's offset is measured from here.
     */
    private int touchDownX;  //滑动的起始位置
    private int touchDownY;
    /**
     * The offset where the previous drag ended, so each new drag continues from the popup's
     * current place instead of snapping back.
     */
    private int popupBaseX;  //原始位置
    private int popupBaseY;
    /**
     * Passed to recorder.setFrameRate at each start. The initializer gives 0, but the constructor
     * always replaces it with 2.
     */
    private int clarityLevel = 0;   //清晰度级别 0:标清 2:高清
    /**
     * Static, so one recorder made by the factory is reused by later starts and by every
     * controller instance.
     */
    public static RecorderApi recorder;  //录制对象
    public static boolean shouldHideSelbezoIcon;
    /**
     * Set when a screenshot begins and cleared by handleScreenshotResult, so repeated taps in
     * between are ignored.
     */
    public static boolean screenshotBusy;   //截屏进行中

    private boolean saveAfterStop = false;
    /**
     * 0 idle, 1 counting down or waiting for the delayed start, 2 recording, 3 saving after a
     * stop. The touch handler only acts on 0 and 2.
     */
    public static int recordState;
    /**
     * Mirrors the hide-GUI toggle and is read when a screenshot is taken.
     */
    private boolean hideGui; // 是否隐藏UI

    public FloatRecordController(Activity activity, View rootView, FloatItemHolder callback) {
        clarityLevel = 2;       //默认高清晰
        this.hostActivity = activity;
        this.rootView = rootView;
        this.floatActions = callback;

        // Below API 21 the tab row is hidden so the user cannot switch panels. onCheckedChanged
        // also refuses fast recording on those versions.
        if (Build.VERSION.SDK_INT < 21) {
            rootView.findViewById(R.id.ly_tab).setVisibility(View.GONE);
        }

    }

    /**
     * Must run once after construction and before the panel is used. It looks up the views in
     * rootView and installs the listeners.
     */
    public void bindViews() {
        recordTabButton = (Button) rootView.findViewById(R.id.record_btn);
        photoTabButton = (Button) rootView.findViewById(R.id.photo_btn);
        recordLine = (TextView) rootView.findViewById(R.id.record_line);
        photoLine = (TextView) rootView.findViewById(R.id.photo_line);
        clarityValueText = (TextView) rootView.findViewById(R.id.tv_choice_value);

        recordPanel = (LinearLayout)rootView.findViewById(R.id.ly_record);
        photoPanel = (RelativeLayout)rootView.findViewById(R.id.ly_photo);

        hideBoxToggle = (ToggleButton) rootView.findViewById(R.id.hide_box_tb);
        hideGuiToggle = (ToggleButton) rootView.findViewById(R.id.hide_gui_tb);
        fastScreenshotToggle = (ToggleButton) rootView.findViewById(R.id.fast_screenshort_tb);
        fastRecordToggle = (ToggleButton) rootView.findViewById(R.id.fast_screenrecord_tb);

        screenshotButton = (Button) rootView.findViewById(R.id.screenshot);

        clarityBar = (SeekBar) rootView.findViewById(R.id.seekBar_clarity);
        clarityBar.setOnSeekBarChangeListener(clarityListener);

        // 截屏按钮上的监听事件
        screenshotButton.setOnClickListener(screenshotClickListener);

        // 按钮选中状态监听事件
        fastScreenshotToggle.setOnCheckedChangeListener(this);
        fastRecordToggle.setOnCheckedChangeListener(this);
        hideBoxToggle.setOnCheckedChangeListener(this);
        hideGuiToggle.setOnCheckedChangeListener(this);

        //导艾选择按钮点击切换选中状态
        recordTabButton.setOnClickListener(tabClickListener);
        photoTabButton.setOnClickListener(tabClickListener);

        // The label starts at HD to match the constructor's default clarityLevel of 2.
        clarityValueText.setText(String.format(hostActivity.getResources().getString(R.string.mcfloat_clarity_choice), "高清"));

        // The GUI row's visibility depends on the installed game version. For a version that none
        // of these checks match, the row keeps its layout visibility.
        if (McInstallInfoUtil.isV3() || McInstallInfoUtil.isV4())
            rootView.findViewById(R.id.gui_ly).setVisibility(View.VISIBLE);
        else if (McInstallInfoUtil.isNewerThan16())
            rootView.findViewById(R.id.gui_ly).setVisibility(View.GONE);

        // screenshotSaver is created only on supported Android, and the screenshot paths below
        // branch on the same check or on a null test.
        if (GameUtils.isSupportedAndroid()) {
            screenshotSaver = new ScreenCapture(hostActivity);
        }

    }

    public void shareScreenshot(Bitmap bitmap) {
        DialogHelper.showScreenshotDialog(hostActivity, bitmap, null);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String key = null;
        // The null test covers a callback arriving while the GUI toggle is unbound.
        if (hideGuiToggle != null && buttonView == hideGuiToggle) {
            key = hideGuiKey;
        } else if (buttonView == hideBoxToggle) {
            key = "hide_selbezo_icon";
            shouldHideSelbezoIcon = isChecked;
        } else if (buttonView == fastScreenshotToggle) {
            key = fastScreenshotKey;
            if (isChecked) {
                fastRecordToggle.setChecked(false);
                toggleRecordPopup(false);
                floatActions.resetItems();
            }
            toggleScreenshotIcon(isChecked);
        } else if (buttonView == fastRecordToggle) {
            // Unchecking here from inside the callback re-enters this method with isChecked false,
            // and the call takes the same pre-21 branch.
            if (Build.VERSION.SDK_INT < 21) {
                fastRecordToggle.setChecked(false);
                Toast.makeText(hostActivity, R.string.game_screenrecord_now_support, Toast.LENGTH_LONG).show();
                return;
            } else {
                if (isChecked) {
                    floatActions.resetItems();
                    fastScreenshotToggle.setChecked(false);
                    toggleScreenshotIcon(false);
                    StatisticsUtil.onEvent(hostActivity, "mcfloat_record_open", null);
                } else {
                    // Turning fast record off aborts any recording first. Hiding the border
                    // re-shows the record popup, and toggleRecordPopup(false) below then dismisses
                    // it.
                    abortRecording();
                    showRecordBorder(false, false);
                }

                toggleRecordPopup(isChecked);
                key = fastRecordKey;
            }
        }

        // The key is only used to detect the hide-GUI toggle. The other keys have no further
        // effect here.
        if (hideGuiKey.equals(key)) {
            hideGui = isChecked;
        }
    }


    /**
     * Clears all floating state. block true stops the hidden border from re-showing the record
     * popup. Unchecking a toggle that was checked fires onCheckedChanged, which for fast record
     * aborts the recording. Exceptions, such as toggles still null before bindViews, are logged.
     */
    public void resetState() {
        try{
            showRecordBorder(false, true);
            toggleScreenshotIcon(false);
            fastRecordToggle.setChecked(false);
            fastScreenshotToggle.setChecked(false);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Shared by the panel's screenshot button and the floating screenshot icon. The view id only
     * chooses which statistics event is logged.
     */
    private View.OnClickListener screenshotClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {

            try {
                // A second tap while a capture is pending returns at once.
                if (screenshotBusy) {
                    return;
                }
                screenshotBusy = true;
                if (v.getId() == R.id.screenshot) {
                    StatisticsUtil.onEvent(hostActivity, "mcfloat_screenshort", null);
                } else {
                    StatisticsUtil.onEvent(hostActivity, "mcfloat_screenshort_quickly", null);
                }

                LauncherRuntime launcherRuntime = LauncherManager.getInstance().getLauncherRuntime();
                // changeGameGuiStatus is only called when isHideGameGui reports the GUI shown, so
                // a GUI that is already hidden stays hidden.
                if (hideGui && !launcherRuntime.isHideGameGui()) {
                    launcherRuntime.changeGameGuiStatus();
                }

                // Pauses 200 ms on the calling thread after any GUI change, before the capture
                // request.
                Thread.sleep(200);

                // 截取游戏截屏操作
                if (GameUtils.isSupportedAndroid()) {
                    // Request code 10010 identifies this capture request when its result returns
                    // to the activity.
                    screenshotSaver.requestCaptureIntent(10010);
                } else {
                    DialogHelper.showScreenshotDialog(hostActivity, null, "duowan_mctools");
                }

            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
    };

    /**
     * Counts the starts that reach the delayed path: the first uses a 6000 ms delay and later ones
     * 3500 ms.
     */
    private static int startCount;

    /**
     * POPUPWINDOW
     * <p/>
     * 打开界面快速截屏的图标显示
     */
    public void toggleScreenshotIcon(boolean show) {
        // The icon popup is a 40 dp square, placed at the top-right corner inset by its own size.
        // At density 2.0 that is 80 px wide and 80 px from the top and right edges.
        int paddingDp = 40;
        int paddingPx = (int) (paddingDp * DisplayUtil.getDensity());
        // Built lazily once and reused. The show or dismiss runs through runOnUiThread, so callers
        // on any thread can use it.
        if (screenshotPopup == null) {
            screenshotIcon = new ImageView(hostActivity);
            screenshotIcon.setBackgroundResource(R.drawable.mcfloat_screenshort_icon);
            screenshotIcon.setOnClickListener(screenshotClickListener);

            screenshotPopup = new PopupWindow(hostActivity);
            LinearLayout layout = new LinearLayout(hostActivity);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(screenshotIcon);
            layout.setBackgroundColor(Color.TRANSPARENT);

            screenshotPopup.setContentView(layout);
            screenshotPopup.setHeight(paddingPx);
            screenshotPopup.setWidth(paddingPx);
            screenshotPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        if (screenshotPopup != null) {
            final int x = paddingPx;
            final int y = paddingPx;
            final boolean z = show;
            hostActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (z) {
                        screenshotPopup.showAtLocation(hostActivity.getWindow().getDecorView(), Gravity.TOP | Gravity.RIGHT, x, y);
                    } else {
                        screenshotPopup.dismiss();
                    }
                }

            });
        }
    }

    /**
     * 快速录制悬浮图标显示
     *
     * @param show
     */
    public void toggleRecordPopup(boolean show) {
        // Built lazily once. The popup is popupSize wide and twice that tall, and popupSize is
        // first set here.
        if (recordPopup == null) {
            int paddingDp = 40;
            popupSize = (int) (paddingDp * DisplayUtil.getDensity());
            View view = LayoutInflater.from(hostActivity).inflate(R.layout.mcfloat_record_popu_layout, null);
            recordIcon = (ImageView) view.findViewById(R.id.iv_record);
            recordTimeText = (TextView) view.findViewById(R.id.tv_time);
            view.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            touchDownX = (int) event.getRawX();
                            touchDownY = (int) event.getRawY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Example: base 0, finger moves 50 px left and 30 px up, so offsetX is
                            // -50 and offsetY is 30. The update then uses x 50 and y -30, which
                            // moves the right-gravity popup left and up with the finger.
                            popupOffsetX = (int) event.getRawX() - touchDownX + popupBaseX;
                            popupOffsetY = touchDownY - (int) event.getRawY() + popupBaseY;
                            recordPopup.update(-popupOffsetX, -popupOffsetY, -1, -1);
                            break;
                        case MotionEvent.ACTION_UP:
                            // Each release restarts the idle clock that decides when the recording
                            // border replaces this popup, and stores the offsets as the next
                            // drag's base.
                            lastTouchMillis = SystemClock.uptimeMillis();
                            popupBaseX = popupOffsetX;
                            popupBaseY = popupOffsetY;
                            int moveX = (int) event.getRawX();
                            int moveY = (int) event.getRawY();
                            // The straight-line distance between the down and up points. Example:
                            // dx 9 and dy 12 give 15, which counts as a drag, not a tap.
                            int dis = (int) Math.sqrt(Math.abs(moveX - touchDownX) * Math.abs(moveX - touchDownX) + Math.abs(moveY - touchDownY) * Math.abs(moveY - touchDownY));
                            if (dis < 15) { //判断手指是否移动
                                // A tap stops the recording in state 2 and starts one in state 0.
                                // Taps in states 1 and 3 do nothing.
                                if (recordState == 2) {
                                    lastStopMillis = SystemClock.uptimeMillis();
                                    stopRecording();
                                } else if (recordState == 0) {
                                    // Stamped before the permission check. stopRecording ignores
                                    // calls within 10 seconds of this time.
                                    permissionRequestMillis = SystemClock.uptimeMillis();
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        // On M and later the microphone permission is needed. If
                                        // it is missing, it is requested with code 202 and the tap
                                        // is consumed without starting, so the user taps again
                                        // after granting it.
                                        int hasWriteContactsPermission = hostActivity.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
                                        if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
                                            hostActivity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                                                    202);
                                            return true;
                                        }
                                    }
                                    startRecording();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    // Every event is consumed, so the popup's view receives no click handling of
                    // its own.
                    return true;
                }
            });

            recordPopup = new PopupWindow(view);
            recordPopup.setHeight(popupSize * 2);
            recordPopup.setWidth(popupSize);
            recordPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            recordPopup.setAnimationStyle(R.style.popupWindow_animation);
        }

        // Showing uses the stored negated offsets, so a re-shown popup reappears where it was last
        // dragged.
        if (recordPopup != null) {
            final boolean z = show;
            hostActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (z) {
                        recordPopup.showAtLocation(hostActivity.getWindow().getDecorView(), Gravity.RIGHT, -popupOffsetX, -popupOffsetY);
                    } else {
                        recordPopup.dismiss();
                    }
                }

            });
        }
    }


    /**
     * Starts at construction time, so until a recording starts, stopRecording's too-short check
     * measures from construction.
     */
    private long recordStartMillis = SystemClock.uptimeMillis();
    /**
     * Gates the timer task: ticks only act while this is true. It is set on start and cleared on
     * stop or abort.
     */
    private boolean recordingActive = false;
    /**
     * Built with no Looper, so it handles messages on the looper of the thread that created the
     * controller. Codes: 0 resets the icon and clock, 1 is a clock tick, 2 is save progress, 3 is
     * success, 4 is failure with the code in arg1, and 5 is a countdown step.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (recordIcon != null) {
                        recordIcon.setImageResource(R.drawable.mcfloat_video);
                        recordIcon.invalidate();
                    }
                    recordTimeText.setText("");
                    recordTimeText.invalidate();
                    recordTimeText.setVisibility(View.GONE);
                    break;
                case 1:
                    // Elapsed whole seconds formatted as mm:ss. Example: 125 s gives 02:05.
                    // Minutes are not wrapped at an hour, but the timer stops recordings after 30
                    // minutes.
                    long mss = (SystemClock.uptimeMillis() - recordStartMillis) / 1000;
                    String str = String.format("%02d:%02d", mss / 60, mss % 60);
                    recordTimeText.setText(str);
                    recordTimeText.invalidate();
                    recordTimeText.setVisibility(View.VISIBLE);
                    // Once more than 3 whole seconds pass without touching the popup, the border
                    // replaces it. Example: 3.9 s truncates to 3 and keeps the popup, while 4.0 s
                    // shows the border.
                    long mss2 = (SystemClock.uptimeMillis() - lastTouchMillis) / 1000;
                    if (mss2 > 3) {
                        showRecordBorder(true, false);
                    }
                    break;
                case 2:
                    int progress = msg.arg1;
                    showProgressOverlay(progress, hostActivity.getResources().getString(R.string.game_screenrecord_process), hostActivity);
                    break;
                case 3:
                    StatisticsUtil.onEvent(hostActivity, "mcfloat_record_success", null);
                    DialogHelper.showRecordResultDialog(hostActivity, recorder);
                    break;
                case 4:
                    int what = msg.arg1;
                    StatisticsUtil.onEvent(hostActivity, "mcfloat_record_fail", null);
                    // -2 and -3 are the recorder's no-video and no-audio result codes. Any other
                    // negative result gets the generic failure text.
                    if (what == -2) {
                        Toast.makeText(hostActivity, R.string.game_screenrecord_fail_no_video, Toast.LENGTH_LONG).show();
                    } else if (what == -3) {
                        Toast.makeText(hostActivity, R.string.game_screenrecord_fail_no_audio, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(hostActivity, R.string.game_screenrecord_fail, Toast.LENGTH_LONG).show();
                    }
                    break;
                //倒计时
                case 5:
                    int count = msg.arg1;
                    // Each step shows the number and re-posts itself one second later with the
                    // count minus one. Example: arg 3 shows 3, 2 and 1, then 0 dismisses. The
                    // chain also ends early once recordState leaves 1.
                    if (count < 1 || recordState != 1) {
                        showCountdown(0, false);
                        break;
                    }
                    showCountdown(msg.arg1, true);
                    Message msg2 = uiHandler.obtainMessage();
                    msg2.what = 5;
                    msg2.arg1 = count - 1;
                    uiHandler.sendMessageDelayed(msg2, 1000);
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Dismissing nulls the popup, so the next show builds a fresh one. Its size depends on
     * popupSize having been set by toggleRecordPopup.
     */
    public void showCountdown(int count, boolean show) {
        if (countdownPopup == null) {
            countdownText = new TextView(hostActivity);
            countdownText.setTextColor(0xffff0000);
            countdownText.setTextSize(60);
            countdownText.setGravity(Gravity.CENTER);
            LinearLayout layout = new LinearLayout(hostActivity);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            layout.addView(countdownText);
            layout.setBackgroundColor(Color.TRANSPARENT);
            countdownPopup = new PopupWindow(layout);
            countdownPopup.setHeight(popupSize * 2);
            countdownPopup.setWidth(popupSize * 2);
            countdownPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        }
        if (show) {
            countdownText.setText(String.valueOf(count));
            countdownPopup.showAtLocation(hostActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        } else {
            countdownPopup.dismiss();
            countdownPopup = null;
        }
    }

    /**
     * 显示录制边框
     *
     * @param show  是否显示
     * @param block 是否阻塞菜单浮动框
     */
    public void showRecordBorder(boolean show, final boolean block) {
        // The border is a 25 dp square holding a red dot a quarter of that size. At density 2.0
        // that is 50 px and 12 px.
        if (borderPopup == null) {
            int paddingDp = 25;
            int paddingPx = (int) (paddingDp * DisplayUtil.getDensity());
            borderImage = new ImageView(hostActivity);
            borderImage.setImageResource(R.drawable.square_red);

            final Animation makeInAnimation = AnimationUtils.loadAnimation(hostActivity, R.anim.bg_alpha_long);
            fadeOutAnimation = AnimationUtils.loadAnimation(hostActivity, R.anim.bg_alpha_out_long);

            LinearLayout.LayoutParams layouParams = new LinearLayout.LayoutParams(paddingPx / 4, paddingPx / 4);
            borderImage.setLayoutParams(layouParams);
            // The fade-in and fade-out animations start each other when they end, making the dot
            // blink in an endless loop.
            makeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    borderImage.startAnimation(fadeOutAnimation);
                }
            });
            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    borderImage.startAnimation(makeInAnimation);
                }
            });

            LinearLayout layout = new LinearLayout(hostActivity);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            layout.addView(borderImage);
            layout.setBackgroundResource(R.drawable.record_frame);

            borderPopup = new PopupWindow(layout);
            borderPopup.setHeight(paddingPx);
            borderPopup.setWidth(paddingPx);
            borderPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            borderPopup.setAnimationStyle(R.style.popupWindow_animation);

            // Tapping the border stamps the idle clock and hides the border, which brings back the
            // record popup. The idle check in message 1 restores the border about four seconds
            // later while recording.
            layout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    lastTouchMillis = SystemClock.uptimeMillis();
                    showRecordBorder(!borderPopup.isShowing(), false);
                }
            });
        }
        if (borderPopup != null) {
            final boolean z = show;
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The border and the record popup take turns: showing one dismisses the other,
                    // and hiding the border re-shows the popup unless block is set.
                    if (z) {
                        toggleRecordPopup(false);
                        borderImage.startAnimation(fadeOutAnimation);
                        borderPopup.showAtLocation(hostActivity.getWindow().getDecorView(), Gravity.RIGHT, 0, 0);
                    } else {
                        borderPopup.dismiss();
                        if (!block) {
                            toggleRecordPopup(true);
                        }
                    }
                }
            });
        }
    }

    // 最后一次触摸悬浮图标的时间
    private long lastTouchMillis = 0;

    /**
     * Scheduled once, at one-second intervals, on the daemon recordTimer after the first
     * successful start. Between recordings it keeps running but does nothing while recordingActive
     * is false.
     */
    private TimerTask task = new TimerTask() {

        @Override
        public void run() {
            if (recordingActive) {
                long seconds = (SystemClock.uptimeMillis() - recordStartMillis) / 1000;
                // Caps a recording at 30 * 60 = 1800 seconds. Later ticks keep calling stop until
                // the background stop clears recordingActive.
                if (seconds > 30 * 60) {
                    stopRecording();
                }
                // Free space is checked only on seconds that are multiples of 30. Below 200 MB the
                // recording is stopped.
                if (seconds % 30 == 0) {
                    long space = availableSpaceMb();
                    if (space < 200) {
                        stopRecording();
                    }
                }
                // A clock tick is sent every second while recording, which also drives the
                // idle-border check.
                Message msg = new Message();
                msg.what = 1;
                uiHandler.sendMessage(msg);
            }
        }
    };
    /**
     * Created on the first successful start and never replaced, so later recordings reuse the same
     * running task.
     */
    private Timer recordTimer = null;

    // 切换菜单项
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.equals(recordTabButton)) {
                recordLine.setVisibility(View.VISIBLE);
                photoLine.setVisibility(View.INVISIBLE);

                recordPanel.setVisibility(View.VISIBLE);
                photoPanel.setVisibility(View.GONE);

            } else if (v.equals(photoTabButton)) {
                recordLine.setVisibility(View.INVISIBLE);
                photoLine.setVisibility(View.VISIBLE);

                recordPanel.setVisibility(View.GONE);
                photoPanel.setVisibility(View.VISIBLE);
            }
        }
    };


    // 清晰度进度条触摸监听器
    private SeekBar.OnSeekBarChangeListener clarityListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (seekBar.getId() != R.id.seekBar_clarity) {
                return;
            }

            int progress = seekBar.getProgress();
            // While recording, the current level is kept by mapping it to 20 (HD) or 40
            // (standard). Otherwise the raw progress decides: for example, 30 is above 20, so it
            // selects standard and snaps to 40.
            int level = recordState == 2 ? (clarityLevel == 2 ? 20 : 40) : progress;

            Resources todayResources = hostActivity.getResources();

            if (level <= 20) {
                clarityLevel = 2;
                clarityValueText.setText(String.format(todayResources.getString(R.string.mcfloat_clarity_choice), "高清"));
                seekBar.setProgress(0);
            } else {
                clarityLevel = 0;
                clarityValueText.setText(String.format(todayResources.getString(R.string.mcfloat_clarity_choice), "标清"));
                seekBar.setProgress(40);
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }
    };

    /**
     * Synchronized with the other start and stop entry points so that recordState changes do not
     * interleave.
     */
    public synchronized void startRecording() {
        // Ignores starts less than 5 whole seconds after the last stop. Example: a stop 4.8 s ago
        // truncates to 4 and the start is skipped.
        if ((SystemClock.uptimeMillis() - lastStopMillis) / 1000 < 5) {//防止短时间录制多次
            return;
        }
        StatisticsUtil.onEvent(hostActivity, "mcfloat_record_start", null);
        // Created lazily. A null from the factory means this device is not supported, and the
        // state returns to idle.
        if (recorder == null) {
            recorder = ScreenRecorderFactory.createScreenRecorder(hostActivity);
            if (recorder == null) {
                recordState = 0;
                Toast.makeText(hostActivity, hostActivity.getString(R.string.game_screenrecord_sorry), Toast.LENGTH_LONG).show();
                StatisticsUtil.onEvent(hostActivity, "mcfloat_record_not_support", null);
                return;
            }
        }
        long space = availableSpaceMb();
        // Below 300 MB the user only gets a warning. The recording still starts, but the timer
        // stops it below 200 MB.
        if (space < 300) {
            String insufficientStorageMessage = String.format(hostActivity.getString(R.string.game_screenrecord_no_enough_space), space);
            Toast.makeText(hostActivity, insufficientStorageMessage, Toast.LENGTH_LONG).show();
        }
        recordState = 1;
        recorder.setFrameRate(clarityLevel);
        Log.d("ScreenShortView", "Build.VERSION.SDK_INT:" + Build.VERSION.SDK_INT);
        // For these recorder types a non-null getOutputPath result is reported as not supported
        // and the state returns to idle. This branch schedules no start.
        if (recorder instanceof ProjectionScreenRecorder
                || recorder instanceof ScreenRecorderB
                || recorder instanceof ScreenRecorderC) {
            String data = recorder.getOutputPath();
            if (data != null) {
                recordState = 0;
                StatisticsUtil.onEvent(hostActivity, "mcfloat_record_not_support/" + data, null);
                Toast.makeText(hostActivity, hostActivity.getString(R.string.game_screenrecord_sorry), Toast.LENGTH_LONG).show();
            }
        } else {
            int timeout = 6000;
            // The post-increment makes only the very first start wait 6000 ms. Every later one
            // waits 3500 ms.
            if (startCount++ > 0) timeout = 3500;
            Log.d("ScreenShortView", "delay " + timeout + " ms to startRecording");
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The delayed start only proceeds if at least 3500 ms have passed since
                        // the last abortRecording. Otherwise it just returns to idle.
                        if (SystemClock.uptimeMillis() - stopRequestMillis > 3500) {
                            recordState = 2;
                            if (recordIcon != null) {
                                recordIcon.setImageResource(R.drawable.mcfloat_time_pause);
                                recordIcon.invalidate();
                            }
                            StatisticsUtil.onEvent(hostActivity, "mcfloat_record_start_action", null);
                            // The recorder is started through onActivityResult with no result
                            // data, then the clock and timer begin.
                            recorder.onActivityResult(0, null);
                            StatisticsUtil.onEvent(hostActivity, "mcfloat_record_start_success", null);
                            recordingActive = true;
                            recordStartMillis = SystemClock.uptimeMillis();
                            if (recordTimer == null) {
                                recordTimer = new Timer(true);
                                recordTimer.scheduleAtFixedRate(task, 0, 1000);
                            }
                        } else {
                            recordState = 0;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, timeout);
            // The three-second countdown runs alongside the pending delayed start.
            startCountdown();
        }
    }


    // 录制保存进度回调
    private RecorderApi.StateListener listener = new RecorderApi.StateListener() {

        @Override
        public void onStateChanged(final int state) {
            Log.d("ScreenShortView", "onProgress:" + state);
            if (recorder instanceof NorratiaScreenRecorder
                    || recorder instanceof ScreenRecorderB) {
                Message msg = uiHandler.obtainMessage();
                msg.what = 2;
                msg.arg1 = state;
                uiHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Stamped by abortRecording and checked by both delayed-start runnables.
     */
    private long stopRequestMillis = 0;
    // 停止录屏
    private synchronized void stopRecording() {
        if (recorder == null) return;
        // Ignored for 10 seconds after the tap that started the recording.
        if ((SystemClock.uptimeMillis() - permissionRequestMillis) / 1000 < 10) {
            return;
        }
        // Recordings shorter than 10 seconds are not stopped. A toast is shown instead and
        // recording continues.
        if ((SystemClock.uptimeMillis() - recordStartMillis) / 1000 < 10) {
            if (hostActivity != null) {
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(hostActivity, hostActivity.getResources().getString(R.string.game_screenrecord_too_short), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return;
        }
        // State 3 makes taps do nothing until the background work sets state 0 again.
        recordState = 3;
        recorder.start();
        // The save runs on the shared executor. The UI is updated only through uiHandler messages
        // and the runOnUiThread overlay helpers.
        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                recordingActive = false;
                uiHandler.sendEmptyMessage(0);
                if (recorder instanceof NorratiaScreenRecorder
                        || recorder instanceof ScreenRecorderB) {
                    showProgressOverlay(5, hostActivity.getResources().getString(R.string.game_screenrecord_process), hostActivity);
                }
                StatisticsUtil.onEvent(hostActivity, "mcfloat_record_stop", null);
                // The value from setListener becomes the result: 0 or more sends success message
                // 3, and a negative value is sent as message 4 with the code in arg1.
                int result = recorder.setListener(listener);
                StatisticsUtil.onEvent(hostActivity, "mcfloat_record_stop_success", null);
                recorder.stop();
                if (saveAfterStop) {
                    try {
                        Thread.sleep(3 * 1000);
                    } catch (Exception e) {
                    }
                    clearPendingState();
                    releaseOverlays();
                    finishNoop();

                }

                // The overlay shown at 5% above is closed here for the same recorder types.
                if (recorder instanceof NorratiaScreenRecorder
                        || recorder instanceof ScreenRecorderB) {
                    hideProgressOverlay(hostActivity);
                }

                if (result >= 0) {
                    uiHandler.sendEmptyMessage(3);
                } else {  //发生错误
                    Message msg = new Message();
                    msg.what = 4;
                    msg.arg1 = result;
                    uiHandler.sendMessage(msg);
                }
                // Back to idle only after the save work and result message, so a new start can
                // follow.
                recordState = 0;
            }
        });
    }

    /**
     * Free space on external storage in whole megabytes. The cast makes the product long, so large
     * volumes do not overflow int. Example: 4096-byte blocks times 51200 free blocks give
     * 209715200 bytes, which is 200 MB.
     */
    private long availableSpaceMb() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long free = statFs.getBlockSize() * (long) statFs.getAvailableBlocks();
        return free / 1024 / 1024;
    }

    /**
     * Null unless bindViews found a supported Android version.
     */
    private ScreenCapture screenshotSaver;
    /**
     * Created on first use and reused for each progress update until hideProgressOverlay dismisses
     * it and sets it to null.
     */
    private CircularLoadingDialog progressOverlay;

    /**
     * The context must be an Activity. A failed cast or posting error is caught and logged.
     * Repeated calls update the same dialog's progress and text.
     */
    private void showProgressOverlay(final int progress, final String text, final Context context) {
        try {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressOverlay == null) {
                        progressOverlay = new CircularLoadingDialog((Activity) context);
                    }
                    progressOverlay.show(progress, text);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideProgressOverlay(final Context context) {
        try {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressOverlay != null) {
                        progressOverlay.dismiss();
                        progressOverlay = null;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A result code of 0 (RESULT_CANCELED) or missing data means capture was refused. The busy
     * flag is cleared so the user can try again.
     */
    public synchronized void handleScreenshotResult(final int resultCode, final Intent data) {
        if (resultCode == 0 || data == null) {
            screenshotBusy = false;
            Log.e("ScreenShortView", "No permission to capture the screen");
            ToastUtil.showToast(hostActivity.getApplicationContext(), R.string.mcfloat_no_screenreshort_permission);
            return;
        }
        // On a granted result the float items are reset, then 200 ms later a back key is sent and
        // the capture starts.
        floatActions.resetItems();
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    screenshotBusy = false;
                    if (screenshotSaver != null) {
                        sendBackKey();
                        // Each capture is written to the same fixed file under external storage,
                        // overwriting the previous one.
                        File file = new File(Environment.getExternalStorageDirectory() + File.separator + "mctools" + File.separator + "melvator_screen_short.jpg");
                        screenshotSaver.startScreenshot(resultCode, data, file, new ArgsCallback() {
                            @Override
                            public void handle(Object... params) {
                                // The saved dialog appears only when the callback passes exactly
                                // one argument.
                                if (params != null && params.length == 1) {
                                    DialogHelper.showScreenshotSaved(hostActivity);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 200);
    }

    private long permissionRequestMillis = 0;
    private long lastStopMillis = 0;

    /**
     * Uses the static recorder, so startRecording must have created it first. Refusal is tested
     * the same way as for screenshots, and the state returns to idle.
     */
    public synchronized void handleRecordResult(final int resultCode, final Intent data) {
        Log.d("ScreenShortView", "startRecording, resultCode:" + resultCode + ", Intent:" + data);
        if (resultCode == 0 || data == null) {
            Log.e("ScreenShortView", "No permission to capture the screen");
            StatisticsUtil.onEvent(hostActivity, "mcfloat_record_no_permisson_5.0", null);
            recordState = 0;
            Toast.makeText(hostActivity, R.string.mcfloat_no_screenrecord_permission, Toast.LENGTH_LONG).show();
            return;
        }

        // Waits 3500 ms before passing the capture result to the recorder. An abort within that
        // window cancels the start, as in startRecording.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (SystemClock.uptimeMillis() - stopRequestMillis > 3500) {
                        recordState = 2;
                        if (recordIcon != null) {
                            recordIcon.setImageResource(R.drawable.mcfloat_time_pause);
                            recordIcon.invalidate();
                        }
                        StatisticsUtil.onEvent(hostActivity, "mcfloat_record_start_action_5", null);
                        recorder.onActivityResult(resultCode, data);
                        StatisticsUtil.onEvent(hostActivity, "mcfloat_record_start_success_5", null);
                        recordingActive = true;
                        recordStartMillis = SystemClock.uptimeMillis();
                        if (recordTimer == null) {
                            recordTimer = new Timer(true);
                            recordTimer.scheduleAtFixedRate(task, 0, 1000);
                        }
                    } else {
                        recordState = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 3500);
        // The back key and countdown start right away, while the recorder start is still pending.
        sendBackKey();
        startCountdown();

    }


    /**
     * Called when fast record is switched off. The timestamp cancels a delayed start due within
     * the next 3500 ms.
     */
    public synchronized void abortRecording() {
        try {
            stopRequestMillis = SystemClock.uptimeMillis();
            // A running recording is stopped at once without the save progress flow. The toast
            // differs by recorder type.
            if (recordState == 2) {
                showRecordBorder(false, false);
                if (recorder != null && (recorder instanceof ProjectionScreenRecorder || recorder instanceof ScreenRecorderC)) {
                    ToastUtil.showLongToast(hostActivity.getApplicationContext(), R.string.game_scrrenrecord_abort_saved);
                } else {
                    ToastUtil.showLongToast(hostActivity.getApplicationContext(), R.string.mcfloat_stop_screenrecord);
                }

                // Stamping lastStopMillis makes startRecording refuse new starts for the next 5
                // seconds.
                recordState = 0;
                recordingActive = false;
                lastStopMillis = SystemClock.uptimeMillis();
                if (recorder != null) {
                    recorder.getState();
                    recorder.stop();
                }
                uiHandler.sendEmptyMessage(0);
                StatisticsUtil.onEvent(hostActivity, "mcfloat_record_stop_sudden", null);

            } else if (recordState == 1) {
                recordState = 0;
                StatisticsUtil.onEvent(hostActivity, "mcfloat_record_stop_sudden", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the 3, 2, 1 chain handled by message 5 in uiHandler.
     */
    public void startCountdown() {
        Message msg = uiHandler.obtainMessage();
        msg.what = 5;
        msg.arg1 = 3;
        uiHandler.sendMessage(msg);
    }


    /**
     * Instrumentation.sendKeyDownUpSync blocks and cannot run on the main thread, so the back key
     * is sent from the shared executor. Failures are logged.
     */
    public void sendBackKey() {
        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private int clearPendingState() {
        return 0;
    }

    private int releaseOverlays() {
        return 0;
    }
    private int finishNoop() {
        return 0;
    }

}
