/*
 * Wraps a MediaPlayer with a recorded state so that calls MediaPlayer would reject are caught
 * first. Each guarded method checks the state. If the call is allowed, it updates the state and
 * forwards to the player; if not, it logs a warning and records ERROR without touching the player.
 * The expected order is setDataSource, prepareAsync, then start, pause and seekTo. onPrepared,
 * onCompletion and onError must be called by whoever receives the player's own callbacks, because
 * nothing here registers listeners. Every method that reads or writes the state is synchronized on
 * this object.
 */
package com.norratia.android.ui.adapter;

import android.media.MediaPlayer;

import com.norratia.android.Norratia;

import java.io.IOException;

/**
 * State machine used to protect the MediaPlayer from illegal state transitions.
 */
public final class StreamingPlayerControl implements PlaybackControl {
    private MediaPlayer player;
    /**
     * Holds only what setBufferPercentage last stored, 0 until then; the player itself is never
     * asked.
     */
    private int bufferPercentage = 0;

    enum PlaybackState {
        IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, STOPPED, PAUSED, COMPLETED, ERROR, END
    }

    /**
     * Starts at IDLE, so setDataSource is the only state-changing guarded call accepted first.
     */
    private PlaybackState state = PlaybackState.IDLE;

    public StreamingPlayerControl(MediaPlayer player) {
        this.player = player;
    }

    public void setBufferPercentage(int bufferPercentage) {
        this.bufferPercentage = bufferPercentage;
    }

    @Override
    public int getBufferPercentage() { return bufferPercentage; }

    public synchronized void setDataSource(String path) throws IOException {
        Norratia.NorratiaLog.info("StreamingPlayerControl", "setDataSource(" + path + ")");

        // The state moves before the player call, so if setDataSource throws, INITIALIZED is still
        // recorded and the IOException reaches the caller.
        if (state == PlaybackState.IDLE) {
            state = PlaybackState.INITIALIZED;
            player.setDataSource(path);
        } else {
            Norratia.NorratiaLog.warn("StreamingPlayerControl", "Could not set data source in state " + state + "!");
            state = PlaybackState.ERROR;
        }
    }

    public synchronized void prepareAsync() {
        Norratia.NorratiaLog.info("StreamingPlayerControl", "prepareAsync()");

        // STOPPED is accepted as well, following MediaPlayer's rule that a stopped player may be
        // prepared again.
        if (state == PlaybackState.INITIALIZED || state == PlaybackState.STOPPED) {
            state = PlaybackState.PREPARING;
            player.prepareAsync();
        } else {
            Norratia.NorratiaLog.warn("StreamingPlayerControl", "Could not call prepareAsync() in state " + state + "!");
            state = PlaybackState.ERROR;
        }
    }

    public synchronized void onPrepared() {
        // Sets PREPARED from any state, including ERROR, so only the player's real prepared
        // callback should reach it.
        state = PlaybackState.PREPARED;
    }

    /**
     * Treats error code 1 as handled; any other code puts the player into the error state.
     */
    public synchronized boolean onError(int what) {
        if (what == 1) {
            return true;
        } else {
            state = PlaybackState.ERROR;
            return false;
        }
    }

    public synchronized void onCompletion() {
        state = PlaybackState.COMPLETED;
    }

    /**
     * Records IDLE before resetting the player; this is how the state gets back to IDLE after
     * ERROR.
     */
    public synchronized void reset() {
        state = PlaybackState.IDLE;
        player.reset();
    }

    /**
     * END is never left, and every guarded call fails from it; getCurrentPosition() also rejects
     * it.
     */
    public synchronized void release() {
        state = PlaybackState.END;
        player.release();
    }

    // Briefly starts and re-pauses a paused player.
    public synchronized void onSeekComplete() {
        // In any state other than PAUSED, nothing is done.
        if (state == PlaybackState.PAUSED) {
            this.player.start();
            this.player.pause();
        }
    }

    @Override
    public synchronized void start() {
        Norratia.NorratiaLog.info("StreamingPlayerControl", "start()");

        // STARTED and COMPLETED are accepted, so calling start while already playing or after
        // playback has ended goes to the player without recording an error.
        if (state == PlaybackState.PREPARED ||
                state == PlaybackState.STARTED ||
                state == PlaybackState.PAUSED ||
                state == PlaybackState.COMPLETED) {
            state = PlaybackState.STARTED;
            player.start();
        } else {
            Norratia.NorratiaLog.warn("StreamingPlayerControl", "Could not start playback in state " + state + "!");
            state = PlaybackState.ERROR;
        }
    }

    @Override
    public synchronized void pause() {
        Norratia.NorratiaLog.info("StreamingPlayerControl", "pause()");

        // Pausing an already paused or completed player is accepted; canPause below uses the same
        // set of states.
        if (state == PlaybackState.STARTED ||
                state == PlaybackState.PAUSED ||
                state == PlaybackState.COMPLETED) {
            state = PlaybackState.PAUSED;
            player.pause();
        } else {
            Norratia.NorratiaLog.warn("StreamingPlayerControl", "Could not pause playback in state " + state + "!");
            state = PlaybackState.ERROR;
        }
    }

    @Override
    public synchronized boolean canPause() {
        return state == PlaybackState.STARTED ||
                state == PlaybackState.PAUSED ||
                state == PlaybackState.COMPLETED;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public synchronized int getCurrentPosition() {
        // Every state but ERROR and END reaches the player, including IDLE; -1 is the failure
        // value.
        if (state != PlaybackState.ERROR && state != PlaybackState.END)
            return player.getCurrentPosition();
        else {
            Norratia.NorratiaLog.warn("StreamingPlayerControl", "Could not get current position in state " + state + "!");

            return -1;
        }
    }

    @Override
    public synchronized int getDuration() {
        // Duration is refused in IDLE, INITIALIZED and PREPARING, before the media is known, and
        // -1 is returned there.
        if (state == PlaybackState.PREPARED ||
                state == PlaybackState.STARTED ||
                state == PlaybackState.PAUSED ||
                state == PlaybackState.STOPPED ||
                state == PlaybackState.COMPLETED) {
            return player.getDuration();
        } else {
            Norratia.NorratiaLog.warn("StreamingPlayerControl", "Could not get duration in state " + state + "!");

            return -1;
        }
    }

    @Override
    public synchronized boolean isPlaying() {
        // Reports the recorded state, not the player's own isPlaying, so it stays true until
        // another call here changes the state.
        return state == PlaybackState.STARTED;
    }

    @Override
    public synchronized boolean isCompleted() {
        return state == PlaybackState.COMPLETED;
    }

    @Override
    public int getAudioSessionId() {
        // Always 0; no session id is read from the player.
        return 0;
    }

    @Override
    public synchronized void seekTo(int pos) {
        // A successful seek leaves the state unchanged; for a paused player, onSeekComplete
        // handles the follow-up once it is forwarded.
        if (state == PlaybackState.PREPARED ||
                state == PlaybackState.STARTED ||
                state == PlaybackState.PAUSED ||
                state == PlaybackState.COMPLETED) {
            player.seekTo(pos);
        } else {
            Norratia.NorratiaLog.warn("StreamingPlayerControl", "Could not seek in state " + state + "!");

            state = PlaybackState.ERROR;
        }
    }
}
