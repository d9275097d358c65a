/*
 * Overlay built entirely in code: a tinted column with a title row and a control row, shown or
 * hidden by tapping the view. Its Handler carries two messages. HIDE hides the bars SHOW_MILLIS
 * after show() finds the player playing. PROGRESS refreshes the seek bar and time once a second
 * while the bars are visible. Every state read goes through the player from setMediaPlayer;
 * without one the controls do nothing and progress is left alone. removeHandlerMessages clears
 * both pending messages.
 */
package com.norratia.android.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norratia.android.ui.adapter.PlaybackControl;
import com.norratia.android.ui.helpers.DisplayFormatter;

import java.lang.ref.WeakReference;

/**
 * Playback controls over a video: title, previous / next / done, play-pause, seek bar with the
 * time, and the fullscreen switch. They hide 3 seconds after being shown while the video plays.
 */
public class VideoControlsView extends FrameLayout {
    public interface FullscreenListener {
        void onFullscreenChanged(boolean fullscreen);
    }

    /**
     * Message codes read by ControlsHandler.
     */
    private static final int HIDE = 1;
    private static final int PROGRESS = 2;
    /**
     * Delay in ms before the bars hide themselves.
     */
    private static final int SHOW_MILLIS = 3000;

    private PlaybackControl player;
    private FullscreenListener fullscreenListener;
    private final TextView titleView;
    private final Button previousButton;
    private final Button nextButton;
    private final Button doneButton;
    private final Button playPauseButton;
    private final Button fullscreenButton;
    private final SeekBar seekBar;
    private final TextView timeView;
    private final View bars;
    private boolean fullscreen = false;
    /**
     * True while the user drags the seek bar; progress updates and auto-hide pause meanwhile.
     */
    private boolean dragging = false;
    /**
     * The handler holds this view only weakly, so a pending message does not keep a discarded view
     * in memory.
     */
    private final Handler handler = new ControlsHandler(this);

    public VideoControlsView(Context context) {
        super(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setBackgroundColor(0x66000000);
        // bars is the whole overlay column, so hiding it hides both rows.
        bars = column;

        LinearLayout top = new LinearLayout(context);
        titleView = label(context);
        top.addView(titleView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        previousButton = button(context, "\u23ee");
        nextButton = button(context, "\u23ed");
        doneButton = button(context, "\u2715");
        top.addView(previousButton);
        top.addView(nextButton);
        top.addView(doneButton);
        column.addView(top);

        LinearLayout bottom = new LinearLayout(context);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        playPauseButton = button(context, "\u25b6");
        seekBar = new SeekBar(context);
        // The seek bar runs from 0 to 1000, each step being a thousandth of the duration.
        seekBar.setMax(1000);
        timeView = label(context);
        fullscreenButton = button(context, "\u2922");
        bottom.addView(playPauseButton);
        bottom.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        bottom.addView(timeView);
        bottom.addView(fullscreenButton);
        column.addView(bottom);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.BOTTOM));

        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePausePlay();
                // show restarts the hide timer after each use of a control.
                show();
            }
        });
        fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doToggleFullscreen();
                show();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && player != null && player.getDuration() > 0) {
                    // The long product avoids int overflow: a one-hour video of 3600000 ms at
                    // progress 750 gives 2700000000, above the int maximum, before division to a
                    // seek to 2700000 ms.
                    player.seekTo((int) ((long) player.getDuration() * progress / 1000L));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                dragging = true;
                // No auto-hide while the user is dragging.
                handler.removeMessages(HIDE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                dragging = false;
                // Restarts progress updates and, if the video is playing, the hide timer.
                show();
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the overlay background switches the bars between shown and hidden.
                if (bars.getVisibility() == VISIBLE) {
                    hide();
                } else {
                    show();
                }
            }
        });
        // Starts with previous, next and done hidden until listeners are given.
        setListeners(null, null, null);
        setIncludeTitle(true);
    }

    private static TextView label(Context context) {
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        view.setSingleLine(true);
        return view;
    }

    private static Button button(Context context, String text) {
        Button button = new Button(context);
        button.setText(text);
        return button;
    }

    public void setMediaPlayer(PlaybackControl player) {
        this.player = player;
        updatePausePlay();
    }

    public void setFullscreenListener(FullscreenListener listener) {
        this.fullscreenListener = listener;
    }

    /**
     * Previous and next are shown only with a listener; done always closes through its listener.
     */
    public void setListeners(OnClickListener previous, OnClickListener next, OnClickListener done) {
        previousButton.setOnClickListener(previous);
        // A null listener hides its button with GONE, freeing its space in the row; done follows
        // the same rule.
        previousButton.setVisibility(previous != null ? VISIBLE : GONE);
        nextButton.setOnClickListener(next);
        nextButton.setVisibility(next != null ? VISIBLE : GONE);
        doneButton.setOnClickListener(done);
        doneButton.setVisibility(done != null ? VISIBLE : GONE);
    }

    public void setVideoTitle(String title) {
        titleView.setText(title);
    }

    public void setIncludeTitle(boolean includeTitle) {
        // INVISIBLE keeps the title's space, so the buttons beside it do not move.
        titleView.setVisibility(includeTitle ? VISIBLE : INVISIBLE);
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public void disableToggleFullscreen() {
        // Only hides the button; doToggleFullscreen still works when called directly.
        fullscreenButton.setVisibility(GONE);
    }

    public void doToggleFullscreen() {
        // Only flips the flag and tells the listener; changing the layout is up to the listener.
        fullscreen = !fullscreen;
        if (fullscreenListener != null) {
            fullscreenListener.onFullscreenChanged(fullscreen);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Previous, next and done are left out here, so they stay usable while the playback
        // controls are disabled.
        super.setEnabled(enabled);
        playPauseButton.setEnabled(enabled);
        seekBar.setEnabled(enabled);
        fullscreenButton.setEnabled(enabled);
    }

    public void show() {
        bars.setVisibility(VISIBLE);
        updatePausePlay();
        setProgress();
        // Cancels any pending hide so the countdown restarts from this call.
        handler.removeMessages(HIDE);
        // Starts the PROGRESS loop now; it then queues itself each second while the bars stay
        // visible.
        handler.sendEmptyMessage(PROGRESS);
        // When paused or stopped, the bars stay up until tapped.
        if (player != null && player.isPlaying()) {
            handler.sendEmptyMessageDelayed(HIDE, SHOW_MILLIS);
        }
    }

    public void hide() {
        bars.setVisibility(INVISIBLE);
        // Stops the progress loop; a pending HIDE can still arrive, but it only hides again.
        handler.removeMessages(PROGRESS);
    }

    public void removeHandlerMessages() {
        handler.removeMessages(HIDE);
        handler.removeMessages(PROGRESS);
    }

    public void updatePausePlay() {
        playPauseButton.setText(player != null && player.isPlaying() ? "\u23f8" : "\u25b6");
    }

    private void togglePausePlay() {
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
        } else {
            // A finished video starts again from the beginning instead of staying at its end.
            if (player.isCompleted()) {
                player.seekTo(0);
            }
            player.start();
        }
        updatePausePlay();
    }

    /**
     * Moves the seek bar and time to the player's position; returns the position in ms.
     */
    public int setProgress() {
        // No update while dragging, so the thumb is not pulled away from the user's finger.
        if (player == null || dragging) {
            return 0;
        }
        int position = Math.max(0, player.getCurrentPosition());
        int duration = player.getDuration();
        if (duration > 0) {
            // e.g. position 45000 of 180000 ms gives progress 250.
            seekBar.setProgress((int) (1000L * position / duration));
            // Positions are given to formatDuration in seconds.
            timeView.setText(DisplayFormatter.formatDuration(position / 1000.0) + " / " + DisplayFormatter.formatDuration(duration / 1000.0));
        }
        // A buffer percentage from 0 to 100 is scaled to the seek bar's 0 to 1000 range.
        seekBar.setSecondaryProgress(player.getBufferPercentage() * 10);
        return position;
    }

    static final class ControlsHandler extends Handler {
        private final WeakReference<VideoControlsView> owner;

        ControlsHandler(VideoControlsView view) {
            owner = new WeakReference<VideoControlsView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            // Null once the view has been garbage-collected; the message is then dropped.
            VideoControlsView view = owner.get();
            if (view == null) {
                return;
            }
            if (msg.what == HIDE) {
                view.hide();
            } else if (msg.what == PROGRESS && view.bars.getVisibility() == VISIBLE) {
                view.setProgress();
                sendEmptyMessageDelayed(PROGRESS, 1000);
            }
        }
    }
}
