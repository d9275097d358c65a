/*
 * Drives a primary MediaPlayer and an optional secondary one together behind PlaybackControl,
 * keeping its own PlayerState rather than querying the players. Each call checks that state: an
 * allowed call is forwarded to both players and updates the state, while a disallowed call is
 * logged and moves the state to ERROR. The expected order is setDataSource2 in IDLE, prepare, one
 * onPlayerPrepared per player until PREPARED, then start, pause and seekTo; reset returns to IDLE
 * and release ends in END. The secondary player follows the primary's position through a delayed
 * seek after start and seek.
 */
package com.norratia.android.ui.adapter;

import android.media.MediaPlayer;
import android.os.Handler;

import com.norratia.android.Norratia;

import java.io.IOException;

public final class ReplayMediaPlayer implements PlaybackControl {

    /**
     * secondaryPlayer may be null; hasSecondaryPlayer guards every use of it and is cleared if
     * setDataSource2 drops it.
     */
    private MediaPlayer primaryPlayer, secondaryPlayer = null;
    private boolean hasSecondaryPlayer = false;

    enum PlayerState {
        IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, STOPPED, PAUSED, COMPLETED, ERROR, END
    }
    private PlayerState state = PlayerState.IDLE;
    /**
     * Record which players have reported prepared since the last time both were ready.
     */
    private boolean primaryPrepared = false, secondaryPrepared = false;

    public ReplayMediaPlayer(MediaPlayer primaryPlayer, MediaPlayer secondaryPlayer) {
        this.primaryPlayer = primaryPlayer;
        this.secondaryPlayer = secondaryPlayer;
        if (this.secondaryPlayer != null) {
            hasSecondaryPlayer = true;
        }
    }

    /**
     * The no-argument Handler posts on the calling thread's looper; 100 ms later the secondary
     * seeks to the primary's position, but only if playback is still STARTED by then.
     */
    private synchronized void syncSecondaryPosition() {
        if (!hasSecondaryPlayer) { // Nothing to sync without a secondary player
            return;
        }
        final ReplayMediaPlayer self = this;
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (self.state == PlayerState.STARTED) {
                    secondaryPlayer.seekTo(primaryPlayer.getCurrentPosition());
                }
            }
        }, 100);
    }

    /**
     * With a secondary player, a primary callback alone only sets its flag, and the later
     * secondary callback completes the pair and moves to PREPARED; without one, the primary
     * callback is enough.
     */
    public final synchronized void onPlayerPrepared(MediaPlayer preparedPlayer) {
        if (preparedPlayer == primaryPlayer) {
            primaryPrepared = true;
        }
        if (preparedPlayer == secondaryPlayer) {
            secondaryPrepared = true;
        }
        if (primaryPrepared && (secondaryPrepared || !hasSecondaryPlayer)) {
            state = PlayerState.PREPARED;
            // Clearing both flags lets the next prepare cycle wait for both players again.
            primaryPrepared = false;
            secondaryPrepared = false;
        }
    }

    /**
     * Allowed only in IDLE; the state becomes INITIALIZED before the players are given their
     * paths.
     */
    public final synchronized void setDataSource2(String primaryPath, String secondaryPath) throws IOException {
        Norratia.NorratiaLog.debug("ReplayPlayerControl", "setDataSource(" + primaryPath + ")");
        if (state == PlayerState.IDLE) {
            state = PlayerState.INITIALIZED;
            primaryPlayer.setDataSource(primaryPath);
            if (hasSecondaryPlayer) {
                if (secondaryPath != null) {
                    secondaryPlayer.setDataSource(secondaryPath);
                } else {
                    // A null secondary path releases and drops the secondary player, so all later
                    // calls drive only the primary.
                    secondaryPlayer.release();
                    secondaryPlayer = null;
                    hasSecondaryPlayer = false;
                }
            }
        } else {
            Norratia.NorratiaLog.error("ReplayPlayerControl", "Could not set data source in state " + state + "!");
            state = PlayerState.ERROR;
        }
    }

    public final synchronized void onSeekComplete() {
        Norratia.NorratiaLog.debug("ReplayPlayerControl", "onSeekComplete");
    }

    @Override
    public final synchronized boolean isCompleted() {
        return state == PlayerState.COMPLETED;
    }

    /**
     * Treats error code 1 as recoverable; any other code moves the player into the error state.
     * @param what Error code from Android's MediaPlayer.
     * @return true if the error is treated as recoverable.
     */
    public final synchronized boolean handleError(int what) {
        if (what != 1) {
            state = PlayerState.ERROR;
            return false;
        }
        return true;
    }

    public final synchronized void release() {
        // After release, getCurrentPosition and getDuration both return -1.
        state = PlayerState.END;
        primaryPlayer.release();
        if (hasSecondaryPlayer) {
            secondaryPlayer.release();
        }
    }

    public final synchronized void reset() {
        // Returning to IDLE makes setDataSource2 allowed again.
        state = PlayerState.IDLE;
        primaryPlayer.reset();
        if (hasSecondaryPlayer) {
            secondaryPlayer.reset();
        }
    }

    @Override
    public final synchronized boolean canPause() {
        // COMPLETED is included so playback that reached the end can still be paused or restarted.
        return state == PlayerState.STARTED || state == PlayerState.PAUSED || state == PlayerState.COMPLETED;
    }

    @Override
    public final boolean canSeekBackward() {
        return true;
    }

    @Override
    public final boolean canSeekForward() {
        return true;
    }

    @Override
    public final int getBufferPercentage() {
        // Always reports full buffering.
        return 100;
    }

    @Override
    public final synchronized int getCurrentPosition() {
        // Returns -1 as a sentinel only in ERROR and END. In other states it asks the primary player
        // directly.
        if (state != PlayerState.ERROR && state != PlayerState.END) {
            return primaryPlayer.getCurrentPosition();
        } else {
            Norratia.NorratiaLog.error("ReplayPlayerControl", "Could not get current position in state " + state + "!");
            return -1;
        }
    }

    @Override
    public final synchronized int getDuration() {
        // Outside these states this returns -1 and logs, but leaves the state unchanged.
        if (state == PlayerState.PREPARED || state == PlayerState.STARTED || state == PlayerState.PAUSED || state == PlayerState.STOPPED || state == PlayerState.COMPLETED) {
            return primaryPlayer.getDuration();
        } else {
            Norratia.NorratiaLog.error("ReplayPlayerControl", "Could not get duration in state " + state + "!");
            return -1;
        }
    }

    @Override
    public final synchronized boolean isPlaying() {
        return state == PlayerState.STARTED;
    }

    public final boolean isPrepared() {
        return state == PlayerState.PREPARED;
    }

    /**
     * Set by the caller when playback ends; COMPLETED still allows start, pause and seekTo.
     */
    public final synchronized void markCompleted() {
        state = PlayerState.COMPLETED;
    }

    @Override
    public final synchronized void pause() {
        Norratia.NorratiaLog.debug("ReplayPlayerControl", "pause()");
        // Pausing from PAUSED or COMPLETED is allowed, so repeated pause calls do not move the
        // state to ERROR.
        if (state == PlayerState.STARTED || state == PlayerState.PAUSED || state == PlayerState.COMPLETED) {
            state = PlayerState.PAUSED;
            primaryPlayer.pause();
            if (hasSecondaryPlayer) {
                secondaryPlayer.pause();
            }
        } else {
            Norratia.NorratiaLog.error("ReplayPlayerControl", "Could not pause playback in state " + state + "!");
            state = PlayerState.ERROR;
        }
    }

    public final synchronized void prepare() {
        Norratia.NorratiaLog.debug("ReplayPlayerControl", "prepareAsync()");
        // Preparation is asynchronous: the state stays PREPARING until onPlayerPrepared has been
        // called for each player.
        if (state == PlayerState.INITIALIZED || state == PlayerState.STOPPED) {
            state = PlayerState.PREPARING;
            primaryPlayer.prepareAsync();
            if (hasSecondaryPlayer) {
                secondaryPlayer.prepareAsync();
            }
        } else {
            Norratia.NorratiaLog.error("ReplayPlayerControl", "Could not call prepareAsync() in state " + state + "!");
            state = PlayerState.ERROR;
        }
    }

    @Override
    public final synchronized void seekTo(int msec) {
        Norratia.NorratiaLog.debug("ReplayPlayerControl", "seekTo(" + msec + ")");
        if (state == PlayerState.PREPARED || state == PlayerState.STARTED || state == PlayerState.PAUSED || state == PlayerState.COMPLETED) {
            // Only the primary seeks directly; the secondary catches up through the delayed sync.
            primaryPlayer.seekTo(msec);
            if (hasSecondaryPlayer) {
                syncSecondaryPosition();
            }
        } else {
            Norratia.NorratiaLog.error("ReplayPlayerControl", "Could not seek in state " + state + "!");
            state = PlayerState.ERROR;
        }
    }

    @Override
    public final synchronized void start() {
        Norratia.NorratiaLog.debug("ReplayPlayerControl", "start()");
        if (state == PlayerState.PREPARED || state == PlayerState.STARTED || state == PlayerState.PAUSED || state == PlayerState.COMPLETED) {
            primaryPlayer.start();
            if (hasSecondaryPlayer) {
                secondaryPlayer.start();
                // The sync runs after the secondary starts so its position is matched to the
                // primary's.
                syncSecondaryPosition();
            }
            // The state is set before the posted sync runs, so that sync sees STARTED and seeks
            // the secondary.
            state = PlayerState.STARTED;
        } else {
            Norratia.NorratiaLog.error("ReplayPlayerControl", "Could not start playback in state " + state + "!");
            state = PlayerState.ERROR;
        }
    }

    @Override
    public final int getAudioSessionId() {
        // Always reports 0 instead of a player's audio session.
        return 0;
    }
}
