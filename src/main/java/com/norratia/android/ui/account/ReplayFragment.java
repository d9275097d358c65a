/*
 * Plays a replay video, with an optional separate voice track, on a TextureView that it adds to
 * the base fragment's player container. onCreateView reads the replay description from the
 * fragment arguments. onStart builds fresh players and a controller each time, and onStop saves
 * the position, then resets and releases them. Playback needs two events that can arrive in either
 * order: the players becoming prepared and the surface texture becoming available. Each listener
 * callback posts a numbered message to PlaybackHandler, which tracks both flags and starts
 * playback only when both hold.
 */
package com.norratia.android.ui.account;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.norratia.android.ActivityTracker;
import com.norratia.android.Norratia;
import com.norratia.android.server.model.intents.ReplayVideoPlayerIntentModel;
import com.norratia.android.ui.ReplayActivity;
import com.norratia.android.ui.adapter.ReplayMediaPlayer;
import com.norratia.android.ui.dialog.ErrorDialog;
import com.norratia.android.ui.helpers.WebPageHelper;
import com.norratia.android.ui.views.AspectRatioTextureView;

import app.media.util.MediaUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Registers itself as every listener on both players, so each media callback below may come from
 * either the video or the voice player.
 */
public final class ReplayFragment extends BaseReplayFragment implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener, TextureView.SurfaceTextureListener {
    /**
     * Set in onCreateView and read again in onStart, so onStart relies on onCreateView having run
     * first, which the fragment lifecycle provides.
     */
    private ReplayVideoPlayerIntentModel replayModel;

    private MediaPlayer videoPlayer;
    /**
     * Stays null when the replay has no voice_uri, and the controller is then built with a null
     * voice player.
     */
    private MediaPlayer voicePlayer;
    private AspectRatioTextureView textureView;
    private ReplayMediaPlayer playerController;
    /**
     * When true, the next startPlaybackIfReady seeks and shows the controls but does not call
     * start, then clears the flag; onStop sets it, so only a fresh fragment starts playing on its
     * own.
     */
    private boolean stopped;
    /**
     * Created with the no-argument Handler constructor, so its messages run in posting order on
     * the looper of the thread that constructs the fragment.
     */
    private Handler playbackHandler = new PlaybackHandler(this);

    public ReplayFragment() {
        voicePlayer = null;
        stopped = false;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rv = super.onCreateView(inflater, container, savedInstanceState);
        textureView = new AspectRatioTextureView(getActivity());
        // -1 is MATCH_PARENT for both width and height, so the texture fills the container and is
        // centred.
        textureView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
        playerContainer.addView(textureView);
        textureView.setSurfaceTextureListener(this);
        // The replay description arrives as a JSON string under the "serialized" argument.
        replayModel = new Gson().fromJson(getArguments().getString("serialized"), ReplayVideoPlayerIntentModel.class);
        // Without a video URI only an error dialog is shown; with one, the placeholder is hidden
        // and fullscreen toggling is switched off.
        if (replayModel.video_uri == null) {
            new ErrorDialog().setMessage(MediaUtils.getStringResource("norratiaNoVideoAvailable")).show(getActivity().getSupportFragmentManager(), "");
        } else {
            placeholderView.setVisibility(View.GONE);
            playbackControl.disableToggleFullscreen();
        }
        return rv;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (textureView != null) {
            // Detaching stops further surface callbacks, and so handler messages 2 and 3, from
            // reaching this fragment once its view is gone.
            textureView.setSurfaceTextureListener(null);
        }
    }

    @Override
    public final void onBufferingUpdate(MediaPlayer mp, int what) {
        // The buffering percentage is ignored; setProgress reads the position itself from the
        // controller.
        playbackControl.setProgress();
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        // Both players report completion here, so whichever finishes first marks the controller
        // complete and closes the screen, unless the activity reports that back was already
        // pressed.
        playerController.markCompleted();
        ReplayActivity replayActivity = (ReplayActivity)this.getActivity();
        if (!replayActivity.getBackPressed()) {
            replayActivity.onBackPressed();
        }
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        // The controller decides from the error code; its return value tells MediaPlayer whether
        // the error was handled, and MediaPlayer calls onCompletion when it was not.
        return playerController.handleError(what);
    }

    @Override
    public final boolean onInfo(MediaPlayer mp, int what, int extra) {
        // 701: buffering started, 702: buffering ended
        switch (what) {
            // Every branch returns false, so this listener only toggles the loading overlay on the
            // player container and never claims the info as handled.
            case 702:
                WebPageHelper.hideLoading(playerContainer);
                return false;
            case 701:
                WebPageHelper.showLoading(playerContainer);
                return false;
            default:
                return false;
        }
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        // Runs for each player's prepared callback; message 1 is posted only once the controller
        // reports isPrepared.
        playerController.onPlayerPrepared(mp);
        if (playerController.isPrepared()) {
            this.playbackHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public final void onSeekComplete(MediaPlayer mp) {
        playerController.onSeekComplete();
        playbackControl.setProgress();
    }

    @Override
    public final void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Keeps the texture's shape matched to the decoded frame size.
        textureView.setAspectRatio(width, height);
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Posting instead of starting here lets the handler combine this event with the prepared
        // state, which may come before or after it.
        playbackHandler.sendEmptyMessage(2);
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Message 3 clears the surface flag so playback is not started on a destroyed texture;
        // returning true lets the system release the SurfaceTexture.
        playbackHandler.sendEmptyMessage(3);
        return true;
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public final void onStart() {
        super.onStart();
        // New players are built on every start because onStop resets, releases and drops the
        // previous ones.
        videoPlayer = new MediaPlayer();
        videoPlayer.setOnBufferingUpdateListener(this);
        videoPlayer.setOnCompletionListener(this);
        videoPlayer.setOnErrorListener(this);
        videoPlayer.setOnInfoListener(this);
        videoPlayer.setOnPreparedListener(this);
        videoPlayer.setOnSeekCompleteListener(this);
        videoPlayer.setOnVideoSizeChangedListener(this);
        if (replayModel.voice_uri != null) {
            voicePlayer = new MediaPlayer();
            voicePlayer.setOnBufferingUpdateListener(this);
            voicePlayer.setOnCompletionListener(this);
            voicePlayer.setOnErrorListener(this);
            voicePlayer.setOnInfoListener(this);
            voicePlayer.setOnPreparedListener(this);
            voicePlayer.setOnSeekCompleteListener(this);
            voicePlayer.setOnVideoSizeChangedListener(this);
        }
        // The controller wraps both players and is what the playback controls drive.
        playerController = new ReplayMediaPlayer(videoPlayer, voicePlayer);
        playbackControl.setMediaPlayer(playerController);
        playbackControl.setEnabled(true);
        // If setting the source or preparing throws, the error is only logged and no playback
        // starts from this onStart.
        try {
            playerController.setDataSource2(replayModel.video_uri, replayModel.voice_uri);
            playerController.prepare();
        } catch (IllegalStateException e) {
            Norratia.NorratiaLog.debug("Media player source could not be set.");
            e.printStackTrace();
        } catch (IOException io) {
            Norratia.NorratiaLog.debug("Video data could not be read.");
            io.printStackTrace();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (playbackControl != null) {
            playbackControl.removeHandlerMessages();
        }
        if (playerController != null) {
            // The position is read before reset, which would lose it; startPlaybackIfReady seeks
            // back to it after the next prepare.
            this.savedPosition = playerController.getCurrentPosition();
            playerController.reset();
            playerController.release();
            // With the controller null, startPlaybackIfReady does nothing if a surface message
            // arrives before onStart builds a new one.
            playerController = null;

            // Detach the listeners so the released players no longer call back.
            if (videoPlayer != null) {
                videoPlayer.setOnBufferingUpdateListener(null);
                videoPlayer.setOnCompletionListener(null);
                videoPlayer.setOnErrorListener(null);
                videoPlayer.setOnInfoListener(null);
                videoPlayer.setOnPreparedListener(null);
                videoPlayer.setOnSeekCompleteListener(null);
                videoPlayer.setOnVideoSizeChangedListener(null);
            }
            videoPlayer = null;
            if (voicePlayer != null) {
                voicePlayer.setOnBufferingUpdateListener(null);
                voicePlayer.setOnCompletionListener(null);
                voicePlayer.setOnErrorListener(null);
                voicePlayer.setOnInfoListener(null);
                voicePlayer.setOnPreparedListener(null);
                voicePlayer.setOnSeekCompleteListener(null);
                voicePlayer.setOnVideoSizeChangedListener(null);
            }
            voicePlayer = null;

            // Message 4 clears only the prepared flag while surfaceReady survives, so after
            // onStart a single prepared message can resume playback if the texture is still
            // available.
            playbackHandler.sendEmptyMessage(4);
        }
        // Set even when there was no controller; the next startPlaybackIfReady reads it and clears
        // it.
        stopped = true;
    }

    /**
     * Static, holding the fragment through a WeakReference, so queued messages do not keep it
     * reachable. Messages: 1 prepared, 2 surface available, 3 surface destroyed, 4 players
     * released, 0 clears both flags.
     */
    static final class PlaybackHandler extends Handler {
        private final WeakReference<ReplayFragment> owner;
        private boolean prepared;
        private boolean surfaceReady;

        PlaybackHandler(ReplayFragment owner) {
            super();
            this.prepared = false;
            this.surfaceReady = false;
            this.owner = new WeakReference<ReplayFragment>(owner);
        }

        /**
         * Runs after either flag is set and needs all four conditions. Example: on first launch,
         * prepared (1) arrives while surfaceReady is false and nothing happens; the surface (2)
         * then arrives and playback starts. After a stop and restart with the texture kept,
         * message 1 alone passes the check, the player seeks to savedPosition and, since stopped
         * is true, is not started.
         */
        private void startPlaybackIfReady() {
            ReplayFragment fragment = owner.get();
            if (prepared && surfaceReady && fragment.playerController != null && fragment.textureView.getSurfaceTexture() != null) {
                try {
                    // A failure to attach the surface is logged and the rest still runs, leaving
                    // sound without picture.
                    fragment.videoPlayer.setSurface(new Surface(fragment.textureView.getSurfaceTexture()));
                } catch (Throwable t) {
                    Norratia.NorratiaLog.debug("Couldn't set the MediaPlayer surface, audio playback only, for now.");
                    t.printStackTrace();
                }
                // A saved position of 0 or less means playing from the beginning, so no seek is
                // issued.
                if (fragment.savedPosition > 0) {
                    fragment.playerController.seekTo(fragment.savedPosition);
                }
                if (!fragment.stopped) {
                    fragment.playerController.start();
                }
                fragment.stopped = false;
                fragment.playbackControl.show();
                ActivityTracker.track(2);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            Norratia.NorratiaLog.debug("handleMessage with msg.what: " + msg.what);
            switch (msg.what) {
                case 0:
                    this.prepared = false;
                    this.surfaceReady = false;
                    break;
                case 1:
                    this.prepared = true;
                    startPlaybackIfReady();
                    break;
                case 2:
                    this.surfaceReady = true;
                    startPlaybackIfReady();
                    break;
                case 3:
                    this.surfaceReady = false;
                    break;
                case 4:
                    this.prepared = false;
                    break;
            }
        }
    }
}
