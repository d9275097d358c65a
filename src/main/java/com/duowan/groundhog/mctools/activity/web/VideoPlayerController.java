/*
 * Drives a MediaPlayer that draws on a SurfaceView and mirrors the playback position onto a
 * SeekBar. A constructor stores either a URI or a local file path and calls setupPlayer, which
 * registers this object for every surface and player callback and sets the data source. Playback
 * is two-step: surfaceCreated calls prepareAsync once a source is set, and onPrepared starts the
 * player. While playing, a TimerTask copies the current position into the seek bar every 10 ms.
 * State changes use the codes 0 idle, 1 playing, 2 paused and 4 error, and are passed to an
 * optional PlayerEventListener.
 */
package com.duowan.groundhog.mctools.activity.web;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.SeekBar;

import java.io.FileInputStream;
import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayerController implements SurfaceHolder.Callback, MediaPlayer.OnBufferingUpdateListener,
MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private SurfaceView surfaceView;
    // 0: idle, 1: playing, 2: paused, 4: error
    private int state = 0;
    private SeekBar progressBar;
    private Context context;
    /**
     * Rebuilt by startProgressTimer after cancelTimers sets it to null, because a cancelled
     * java.util.Timer cannot schedule again.
     */
    private Timer timer = new Timer();
    /**
     * While true, the progress task skips its update, so a user dragging the seek bar is not
     * overwritten.
     */
    private boolean seeking;
    /**
     * True only after setDataSource succeeded; it gates prepareAsync in surfaceCreated and the
     * start in onPrepared.
     */
    private boolean sourceSet = false;
    private PlayerEventListener listener;

    // video source: either a uri or a local file path
    private Uri uri;
    private String path;

    public VideoPlayerController(Context context, SurfaceView view, SeekBar progressBar, Uri uri) {
        this.context = context;
        this.uri = uri;
        this.progressBar = progressBar;
        this.surfaceView = view;
        mediaPlayer = new MediaPlayer();
        setupPlayer();
    }

    public VideoPlayerController(Context context, SurfaceView view, SeekBar progressBar, String localPath) {
        this.context = context;
        this.path = localPath;
        this.progressBar = progressBar;
        this.surfaceView = view;
        mediaPlayer = new MediaPlayer();
        setupPlayer();
    }

    /**
     * Called once from either constructor. Exceptions are only printed, which leaves sourceSet
     * false, so a later surfaceCreated does not prepare.
     */
    private void setupPlayer() {
        try {
            surfaceHolder = surfaceView.getHolder();
            // Older platform versions need push buffers to show video on a SurfaceView; newer ones
            // ignore the call.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            surfaceHolder.addCallback(this);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setOnPreparedListener(this);
            // reset returns the player to the idle state, the only state in which setDataSource is
            // accepted.
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // With neither a path nor a URI, no source is set and nothing plays until setVideoUri
            // is called.
            if (!TextUtils.isEmpty(path) || uri != null) {
                // A non-empty path wins over the URI when both are present.
                if (TextUtils.isEmpty(path))
                    this.mediaPlayer.setDataSource(context, uri);
                else {
                    FileInputStream fi = new FileInputStream(path);
                    mediaPlayer.setDataSource(fi.getFD());
                }
                sourceSet = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Player status change event listener
     */
    public interface PlayerEventListener {

        /**
         * size changed
         * 
         * @param width video width
         * @param height video height
         */
        void onVideoSizeChanged(int width, int height);

        /**
         * state changed
         * 
         * @param state 0 idle, 1 playing, 2 paused, 4 error
         * @param errType {@link MediaPlayer#MEDIA_ERROR_UNKNOWN},
         *            {@link MediaPlayer#MEDIA_ERROR_SERVER_DIED}
         * @param errCode {@link MediaPlayer#MEDIA_ERROR_IO},
         *            {@link MediaPlayer#MEDIA_ERROR_MALFORMED},
         *            {@link MediaPlayer#MEDIA_ERROR_TIMED_OUT},
         *            {@link MediaPlayer#MEDIA_ERROR_UNSUPPORTED}
         */
        void onPlayerStatusChanged(int state, int errType, int errCode);
    }

    public void setListener(PlayerEventListener l) {
        this.listener = l;
    }

    private void notifyStateChanged(int state, int errType, int errCode) {
        if (listener != null) {
            listener.onPlayerStatusChanged(state, errType, errCode);
        }
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void setSeeking(boolean seeking) {
        this.seeking = seeking;
    }

    public int getState() {
        return state;
    }

    /**
     * Switches to a new source on the existing player: it stops and resets, sets the URI, attaches
     * the surface and prepares asynchronously. onPrepared then restarts the timer, sets the seek
     * bar maximum and starts playback.
     */
    public void setVideoUri(Uri uri) {
        this.uri = uri;
        cancelTimers();
        mediaPlayer.stop();
        mediaPlayer.reset();
        sourceSet = false;
        try {
            mediaPlayer.setDataSource(context, this.uri);
            sourceSet = true;
            startProgressTimer();
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only resumes from paused (state 2); from idle or error it does nothing, since first playback
     * starts in onPrepared.
     */
    public void play() {
        if (mediaPlayer == null) {
            return;
        }

        if (state == 2) {
            startProgressTimer();
            mediaPlayer.start();
            state = 1;
            notifyStateChanged(state, 0, 0);
        }
    }

    /**
     * Runs whatever the current state is; onCompletion also uses it to end in state 2.
     */
    public void pause() {
        if (mediaPlayer == null) {
            return;
        }

        cancelTimers();
        mediaPlayer.pause();
        state = 2;
        notifyStateChanged(state, 0, 0);
    }

    /**
     * After release, mediaPlayer is null, so play, pause and the progress task return early.
     */
    public void release() {
        if (mediaPlayer != null) {
            cancelTimers();
            mediaPlayer.release();
            mediaPlayer = null;
            state = 0;
        }
    }

    /**
     * Both the task and the Timer are dropped because neither can be scheduled again once
     * cancelled.
     */
    private void cancelTimers() {
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Reuses the task if one exists, otherwise creates it, then schedules it at once and every 10
     * ms after.
     */
    private void startProgressTimer() {
        if (progressTask == null) {
            progressTask = new TimerTask() {
                @Override
                public void run() {
                    if (seeking || mediaPlayer == null) {
                        return;
                    }

                    if (mediaPlayer.getVideoHeight() == 0) {
                        // The position is in milliseconds, matching setMax(getDuration()) in
                        // onPrepared.
                        progressBar.setProgress(mediaPlayer.getCurrentPosition());
                    } else {
                        progressBar.setProgress(mediaPlayer.getCurrentPosition());
                    }
                }
            };
        }

        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(progressTask, 0, 10);
    }

    private TimerTask progressTask;

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // When paused, for example after the surface was recreated, the display is reattached and
        // playback resumes; otherwise the player is prepared if a source is set.
        if (state == 2) {
            mediaPlayer.setDisplay(surfaceHolder);
            play();
        } else {
            try {
                mediaPlayer.setDisplay(surfaceHolder);
                if (sourceSet) {
                    mediaPlayer.prepareAsync();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * The video size is reported before playback starts, so the listener can size the view first.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        final int w = mp.getVideoWidth();
        final int h = mp.getVideoHeight();

        if (listener != null) {
            listener.onVideoSizeChanged(w, h);
        }

        if (sourceSet) {
            // Cancelling first avoids scheduling a TimerTask that is already scheduled, such as
            // the one setVideoUri started.
            cancelTimers();
            startProgressTimer();
            progressBar.setMax(mediaPlayer.getDuration());
            mediaPlayer.start();
            state = 1;
            notifyStateChanged(state, 0, 0);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int errType, int errCode) {
        state = 4;
        notifyStateChanged(state, errType, errCode);
        // Returning false makes MediaPlayer also call onCompletion, which pauses and rewinds after
        // the error.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Ends in paused state at position 0, so a later play() restarts from the beginning.
        pause();
        mediaPlayer.seekTo(0);
        progressBar.setProgress(0);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Buffering percent is scaled to the seek bar range, e.g. max 60000 ms at 25% gives 15000.
        int secondaryProgress = progressBar.getMax() * percent / 100;
        progressBar.setSecondaryProgress(secondaryProgress);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
    }
}
