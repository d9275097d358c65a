/*
 * Tests of two floating in-game tools, the command panel and the screen recorder, hosted in a
 * plain activity instead of the game. Each test builds only the views, with the ids the tool looks
 * up, and hands the tool that root. The game is a dynamic proxy of LauncherRuntime, whose answers
 * come from fields the test changes mid-run, so it can open a command block at will. The recorder
 * test moves the main looper's clock forward to cross the tool's timers, and touches the floating
 * icon with raw touch events.
 */
package com.duowan.groundhog.mctools.mcfloat;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.duowan.groundhog.mctools.AppTest;
import com.duowan.groundhog.mctools.R;
import com.duowan.screenrecorder.RecorderApi;
import com.selbezo.model.entity.command.CommandEntity;
import com.selbezo.persistence.CommandDao;
import com.selbezo.pesdk.launcher.LauncherRuntime;
import com.selbezo.pesdk.mcfloat.func.McFloatSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 57-58: the in-game floating tools. The game hosts them (its window and LauncherRuntime);
 * the tests give them a plain activity and answer for the game as it would.
 */
@Config(qualifiers = "w400dp-h3000dp")
public class FloatToolsTest extends AppTest {
    /**
     * An array, so the proxy's handler reads the current value that the test flips later.
     */
    private final boolean[] blockOpen = {false};
    /**
     * Command block config as {name, command}; the handler reads the field at every call, so a
     * later assignment reaches it.
     */
    private String[] block;

    private final LauncherRuntime game = (LauncherRuntime) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{LauncherRuntime.class}, (proxy, method, args) ->
                    method.getName().equals("getIsOpenCommandBlock") ? blockOpen[0]
                            : method.getName().equals("getCommandBlockConfig") ? block : null);

    @Test
    public void commandPanelSavesTheOpenCommandBlockUsesAndDeletesIt() throws Exception {
        // The host has to be visible for the panel's views and toasts to work.
        Activity host = Robolectric.buildActivity(Activity.class).setup().visible().get();
        FrameLayout root = new FrameLayout(host);
        root.addView(view(new TextView(host), R.id.tv_tip));
        root.addView(view(new TextView(host), R.id.tv_long_tip));
        LinearLayout column = new LinearLayout(host);
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(view(new PagerSlidingTabStrip(host), R.id.tabstrip));
        // The pager gets a fixed 2000 px height inside the tall test screen, so its pages and list
        // rows are laid out and getChildAt finds them.
        column.addView(view(new ViewPager(host), R.id.pager), new LinearLayout.LayoutParams(-1, 2000));
        root.addView(column);
        host.setContentView(root);
        // setup binds the panel to the views above and loads the saved commands.
        new FloatCommandPanel(host, root, game).setup();
        settle();
        // With no commands saved, the tip is shown.
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_tip).getVisibility());
        Button add = (Button) root.findViewById(R.id.btn_add);
        // The first click switches the button into save mode, labelled 保存方块.
        add.performClick();
        assertEquals("保存方块", add.getText().toString());
        add.performClick();
        // The game reports no open command block, so saving is refused.
        assertEquals("请打开命令方块编辑界面", ShadowToast.getTextOfLatestToast());

        blockOpen[0] = true;
        // The block is now open, and its config gives a name and a command.
        block = new String[]{"Home", "/tp @p 0 64 0"};
        add.performClick();
        settle();
        List<CommandEntity> saved = new CommandDao(app()).findAll();
        assertEquals(1, saved.size());
        // The stored command is the config's second element; the first is used as the row name.
        assertEquals("/tp @p 0 64 0", saved.get(0).command);
        RecyclerView rows = (RecyclerView) root.findViewById(R.id.recyclerview);
        assertEquals("Home", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        rows.getChildAt(0).findViewById(R.id.btn_use).performClick();
        assertEquals("命令已设定，请放置命令方块", ShadowToast.getTextOfLatestToast());
        // Using a saved command puts it into the shared setting the game reads for the next block.
        assertEquals("/tp @p 0 64 0", McFloatSettings.CommandBlockConfig);

        add.performClick();
        add.performClick();
        // With the block still open, further clicks save until three commands are stored; the last
        // click is refused.
        add.performClick();
        assertEquals("最多可添加3个", ShadowToast.getTextOfLatestToast());
        assertEquals(3, new CommandDao(app()).findAll().size());

        root.findViewById(R.id.btn_delt).performClick();
        // Two clicks put the rows into delete mode, where the use button reads 删除.
        root.findViewById(R.id.btn_delt).performClick();
        settle();
        Button first = (Button) rows.getChildAt(0).findViewById(R.id.btn_use);
        assertEquals("删除", first.getText().toString());
        first.performClick();
        // Deleting the first row leaves two of the three commands.
        assertEquals(2, new CommandDao(app()).findAll().size());
    }

    @Test
    public void recorderAsksForCaptureAndReportsTheAnswer() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().visible().get();
        LinearLayout root = new LinearLayout(host);
        // The views the recorder controller binds; they are created bare, only with the ids it
        // looks up.
        int[] toggles = {R.id.hide_box_tb, R.id.hide_gui_tb, R.id.fast_screenshort_tb, R.id.fast_screenrecord_tb};
        for (int id : toggles) root.addView(view(new ToggleButton(host), id));
        for (int id : new int[]{R.id.record_btn, R.id.photo_btn, R.id.screenshot}) root.addView(view(new Button(host), id));
        for (int id : new int[]{R.id.record_line, R.id.photo_line, R.id.tv_choice_value}) root.addView(view(new TextView(host), id));
        root.addView(view(new LinearLayout(host), R.id.ly_record));
        root.addView(view(new RelativeLayout(host), R.id.ly_photo));
        root.addView(view(new LinearLayout(host), R.id.gui_ly));
        SeekBar clarity = view(new SeekBar(host), R.id.seekBar_clarity);
        root.addView(clarity);
        host.setContentView(root);
        // The microphone permission is granted up front, so no prompt interrupts the recording
        // flow.
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The third argument is a no-op callback.
        FloatRecordController rec = new FloatRecordController(host, root, () -> { });
        rec.bindViews();
        TextView clarityText = (TextView) root.findViewById(R.id.tv_choice_value);
        // The starting clarity is high definition.
        assertEquals("清晰度：高清", clarityText.getText().toString());
        clarity.setProgress(30);
        // The label changes only when tracking stops, so the test calls that callback after
        // setting progress 30, which gives standard definition.
        shadowOf(clarity).getOnSeekBarChangeListener().onStopTrackingTouch(clarity);
        assertEquals("清晰度：标清", clarityText.getText().toString());

        ((ToggleButton) root.findViewById(R.id.fast_screenrecord_tb)).setChecked(true);
        settle();
        View popup = shadowOf(app()).getLatestPopupWindow().getContentView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // a restart is refused within 5 s of boot or a stop
        tap(popup);
        // A tap asks for screen capture with request code 1000.
        assertEquals(1000, shadowOf(host).getNextStartedActivityForResult().requestCode);
        // A result code of 0 means capture was refused, so the user is told there is no
        // permission.
        rec.handleRecordResult(0, null);
        assertEquals("没有录屏权限", ShadowToast.getTextOfLatestToast());

        tap(popup);
        assertEquals(1000, shadowOf(host).getNextStartedActivityForResult().requestCode);
        // An OK result starts the recording.
        rec.handleRecordResult(Activity.RESULT_OK, new Intent());
        // Recording starts 3.5 s on. Its real-time timer starts a border blink that never ends once the icon
        // has gone untouched for more than 3 s of the looper's clock, so the icon is touched every 3 s while
        // it records; taps within 10 s of the start do not stop it, the one after that does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        tap(popup);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The output folder exists by now, because recording has started.
        assertTrue(new File(RecorderApi.OUTPUT_DIR).isDirectory());
        // Taps at 6, 9 and 12 s fall 2.5, 5.5 and 8.5 s after the start at 3.5 s, inside the 10 s
        // when taps do not stop it.
        for (int i = 0; i < 3; i++) {
            tap(popup);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        // This tap comes at 15 s, 11.5 s after the start, so it stops the recording.
        tap(popup);
        settle();
        // the capture never ran (no encoder here): the user is told so, not shown a finished video
        assertEquals("录屏失败，无法录制画面", ShadowToast.getTextOfLatestToast());
        // No dialog for a finished video appears.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    private static void tap(View v) {
        // A press and release at (1,1) make a tap for the icon's touch listener, which handles raw
        // touches rather than clicks.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * Sets the id and returns the same view with its own type, so it can be created, given an id
     * and added in one expression.
     */
    private static <T extends View> T view(T v, int id) {
        v.setId(id);
        return v;
    }
}
