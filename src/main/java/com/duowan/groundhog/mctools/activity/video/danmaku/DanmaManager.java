/*
 * Drives the danmaku overlay from one process-wide instance. loadDanma sorts a video's items by
 * show time. A main-thread tick then advances its own clock by 100 ms and releases every item
 * whose time has passed, and show turns each one into a TextView sliding across the bound view's
 * parent. The clock is not read from the player: seekTo and updatePosition snap it to the player
 * only when the two differ by more than a second. pause and resume stop and restart the tick, and
 * flying views are tracked so that turning off, hiding, seeking or releasing removes them at once.
 */
package com.duowan.groundhog.mctools.activity.video.danmaku;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selbezo.model.entity.video.DanmaItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * 视频弹幕：跟随播放时间，把到点的弹幕做成从右向左飘过的文字，画在弹幕视图所在的容器里。
 * 开关状态在进程内共享；暂停时时间停走，拖动进度用 seekTo 对齐。
 */
public class DanmaManager {

    /**
     * Tick period and clock step, in ms.
     */
    private static final long TICK = 100;
    /**
     * Time in ms for one danmaku to cross the container.
     */
    private static final long FLY_TIME = 6000;
    private static DanmaManager instance = new DanmaManager();

    /**
     * Main-looper handler, so ticks, view creation and removals all run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<DanmaItem> items = new ArrayList<DanmaItem>();
    private final List<TextView> flying = new ArrayList<TextView>();
    private final Random random = new Random();
    private Context context;
    private View danmaView;
    private boolean on = true;
    private boolean running;
    /**
     * Simulated playback time in ms, advanced by tick and reset by loadDanma or seekTo.
     */
    private long position;
    /**
     * Index of the first item not yet shown; it works only because items stays sorted by showTime.
     */
    private int nextIndex;

    public static DanmaManager getInstance() {
        return instance;
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            position += TICK;
            // Releases every item that is due, so several can appear in one tick. With items at
            // 150, 180 and 250 ms, the tick at 200 shows the first two and the tick at 300 shows
            // the third. Items are consumed even while the switch is off or the view is hidden, so
            // they are not replayed later.
            while (nextIndex < items.size() && items.get(nextIndex).showTime <= position) {
                show(items.get(nextIndex).content, false);
                nextIndex++;
            }
            // Reposts itself; pause removes the pending post, and the running check stops a run
            // that was already dispatched.
            handler.postDelayed(this, TICK);
        }
    };

    public DanmaManager bindView(View view) {
        this.danmaView = view;
        // Returns this so calls can be chained.
        return this;
    }

    /**
     * Takes the danmaku of a video, ordered by show time, and starts from position 0.
     */
    public void loadDanma(Context context, List<DanmaItem> list) {
        this.context = context;
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        // Sorting keeps the nextIndex scans in tick and seekTo correct whatever order the list
        // arrives in.
        Collections.sort(items, new Comparator<DanmaItem>() {
            @Override
            public int compare(DanmaItem a, DanmaItem b) {
                return a.showTime < b.showTime ? -1 : (a.showTime == b.showTime ? 0 : 1);
            }
        });
        position = 0;
        nextIndex = 0;
        // Starts the clock right away; resume does nothing if the clock is already running, so a
        // reload does not add a second tick.
        resume();
    }

    /** Shows a danmaku the user just sent; vip ones get a highlight colour. */
    public void addDanma(String content, boolean vip) {
        show(content, vip);
    }

    private void show(String content, boolean highlight) {
        // The text is dropped, not queued, when the switch is off, no view is bound, the view has
        // no ViewGroup parent, the container has not been laid out yet or the view is hidden.
        if (!on || content == null || danmaView == null || !(danmaView.getParent() instanceof ViewGroup)) {
            return;
        }
        final ViewGroup container = (ViewGroup) danmaView.getParent();
        if (container.getWidth() == 0 || danmaView.getVisibility() != View.VISIBLE) {
            return;
        }
        final TextView text = new TextView(container.getContext());
        text.setText(content);
        text.setTextColor(highlight ? Color.YELLOW : Color.WHITE);
        text.setShadowLayer(2, 1, 1, Color.BLACK);
        text.setSingleLine(true);
        // Lanes are 60 px rows of the view. A view 250 px tall gives 4 lanes, with top margins at
        // top+0, 60, 120 or 180; anything under 60 px still gets one lane.
        int lanes = Math.max(1, danmaView.getHeight() / 60);
        ViewGroup.MarginLayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = danmaView.getTop() + random.nextInt(lanes) * 60;
        container.addView(text, params);
        flying.add(text);
        // Moves at constant speed over FLY_TIME, from one container width right of its layout spot
        // to one width left of it.
        TranslateAnimation move = new TranslateAnimation(container.getWidth(), -container.getWidth(), 0, 0);
        move.setDuration(FLY_TIME);
        move.setInterpolator(new LinearInterpolator());
        move.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is posted so the view leaves the hierarchy after the animation callback
                // returns, not inside it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        container.removeView(text);
                        flying.remove(text);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        text.startAnimation(move);
    }

    private void clearFlying() {
        // Iterates a copy and then empties the list, so each tracked view is stopped and detached
        // once.
        for (TextView text : new ArrayList<TextView>(flying)) {
            text.clearAnimation();
            if (text.getParent() instanceof ViewGroup) {
                ((ViewGroup) text.getParent()).removeView(text);
            }
        }
        flying.clear();
    }

    public boolean isDanmaOn() {
        return on;
    }

    /**
     * Only shows the layer again; danmaku that fell due while the switch was off were already
     * consumed and do not come back.
     */
    public void turnOn() {
        on = true;
        if (danmaView != null) {
            danmaView.setVisibility(View.VISIBLE);
        }
    }

    public void turnOff() {
        on = false;
        clearFlying();
        if (danmaView != null) {
            danmaView.setVisibility(View.GONE);
        }
    }

    /** The danmaku layer is shown only in the full-screen player. */
    public void showPanel() {
        if (danmaView != null && on) {
            danmaView.setVisibility(View.VISIBLE);
        }
    }

    public void hidePanel() {
        clearFlying();
        if (danmaView != null) {
            danmaView.setVisibility(View.GONE);
        }
    }

    public void resume() {
        // The guard keeps a second call from posting another tick, which would run the clock at
        // double speed.
        if (!running) {
            running = true;
            handler.postDelayed(tick, TICK);
        }
    }

    public void pause() {
        running = false;
        handler.removeCallbacks(tick);
    }

    /**
     * Moves to the playback position (ms); danmaku before it are not replayed. The player calls
     * this on every progress update, so small drift is left alone and flying danmaku stay.
     */
    public void seekTo(long positionMs) {
        // Example: with the clock at 5000, a player position of 5800 is ignored. A position of
        // 7000 moves the clock there, rescans from the start to the first item after 7000 and
        // clears the flying texts.
        if (Math.abs(positionMs - position) <= 1000) {
            return;
        }
        position = positionMs;
        nextIndex = 0;
        while (nextIndex < items.size() && items.get(nextIndex).showTime <= position) {
            nextIndex++;
        }
        clearFlying();
    }

    /**
     * Keeps the danmaku clock in step with the player (ms); small drift is left alone so flying
     * danmaku are not cleared.
     */
    public void updatePosition(long positionMs) {
        seekTo(positionMs);
    }

    /**
     * Keeps the on/off switch, which stays shared for the next video; loadDanma and bindView are
     * needed before anything shows again.
     */
    public void release() {
        pause();
        clearFlying();
        items.clear();
        danmaView = null;
        context = null;
    }
}
