/*
 * Wraps one MediaPlayer that renders into a SurfaceView and drives a SeekBar, tracking its own
 * playback state code and reporting each change to an optional PlayerListener. A constructor sets
 * a file path or content URI as the first source. playUri later resets the player, remembers where
 * to resume, and starts asynchronous preparation; onPrepared then seeks and either starts or
 * pauses. Once a source is being prepared or played, a Timer task copies the playback position
 * onto the SeekBar every 10 ms unless the user is dragging it. Surface callbacks pause playback
 * when the surface goes away and resume it when it returns.
 */
package com.duowan.groundhog.mctools.activity.video;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.SeekBar;

import com.selbezo.util.NetToolUtil;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayer implements MediaPlayer.OnBufferingUpdateListener,
MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
MediaPlayer.OnSeekCompleteListener,
SurfaceHolder.Callback {

    /**
     * Lets the owner block a fresh start off Wi-Fi: resume asks canPlay and calls retryPlay
     * instead of playing when it answers false.
     */
    interface PlaybackControl {
		boolean canPlay();
		void retryPlay();
	}
	
	private MediaPlayer mediaPlayer;
	private Timer timer = new Timer();
	private SeekBar seekBar;
	private TimerTask progressTask;
	private SurfaceHolder surfaceHolder;
	private SurfaceView surfaceView;
	private Context context;
	private Uri uri;
	private String path;
	// 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused, 6 error, 7 completed
	private int state = 0;
	private boolean userSeeking;
	private boolean surfaceReady = false;
	/**
	 * Set when the surface is destroyed mid-playback, so that surfaceCreated knows to resume.
	 */
	private boolean resumeOnSurface = false;
	/**
	 * Consumed by the next onPrepared: true starts playback if the surface is ready, and false
	 * leaves the player paused.
	 */
	private boolean autoPlay = false;
	/**
	 * Position in milliseconds to seek to after the next prepare; 0 means start from the
	 * beginning.
	 */
	private int seekPosition = 0;
	private PlayerListener playerListener;
	private PlaybackControl playbackControl;
	
	public VideoPlayer(Context context, SurfaceView videoSurface,
			SeekBar seekBar, String path) {
		this.context = context;
		this.path = path;
		this.seekBar = seekBar;
		this.surfaceView = videoSurface;

		this.mediaPlayer = new MediaPlayer();

		initPlayer();
	}
	
	public VideoPlayer(Context context, SurfaceView videoSurface,
			SeekBar seekBar, Uri uri) {
		this.context = context;
		this.uri = uri;
		this.seekBar = seekBar;
		this.surfaceView = videoSurface;

		this.mediaPlayer = new MediaPlayer();

		initPlayer();
	}

	private void initPlayer() {
		try {

			this.surfaceHolder = surfaceView.getHolder();
			this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			this.surfaceHolder.addCallback(this);

			this.mediaPlayer.setScreenOnWhilePlaying(true);

			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnInfoListener(this);
			mediaPlayer.setOnSeekCompleteListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.reset();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			// A non-empty path wins over the URI, and the file is handed over as a descriptor. Any
			// exception here is only printed, leaving the player without a source.
			if (!TextUtils.isEmpty(path)||uri!=null) {
				if (TextUtils.isEmpty(path))
					mediaPlayer.setDataSource(context, uri);
				else {
					FileInputStream fis = new FileInputStream(path);
					FileDescriptor fd = fis.getFD();
					mediaPlayer.setDataSource(fd);
				}
			}

		}catch (Exception e){
			e.printStackTrace();
		}
	}

	
	public void setPlaybackControl(PlaybackControl playbackControl){
		this.playbackControl = playbackControl;
	}
	
	public void setPlayerListener(PlayerListener listener){
		this.playerListener = listener;
	}
	
	private void notifyState(int state,int param1,int param2){
		if(playerListener!=null){
			playerListener.onStateChanged(state, param1, param2);
		}
	}
	
	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	public void setUserSeeking(boolean userSeeking) {
		this.userSeeking = userSeeking;
	}
	public int getState(){
		return state;
	}
	public int getCurrentPosition(){
		if(mediaPlayer!=null)
		return mediaPlayer.getCurrentPosition();
		return 0;
	}
	public void reset() {
		cancelTasks();
		if(mediaPlayer!=null){
		// stop is called only while playing. reset returns MediaPlayer to its idle state, where a
		// new data source may be set.
		if(mediaPlayer.isPlaying())
			mediaPlayer.stop();
		mediaPlayer.reset();
		}
		uri = null;
		state = 0;
		notifyState(state, 0, 0);
	}
	public void prepare(Uri uri){
		this.uri = uri;
		try {
			// The player must be idle here, which is why playUri calls reset first. On an
			// exception, the state code stays unchanged.
			mediaPlayer.setDataSource(context, this.uri);
			cancelTasks();
			startProgressTimer();

             // When the surface is not ready yet, surfaceCreated attaches the display later.
             if(surfaceReady){
			mediaPlayer.setDisplay(surfaceHolder);
             }

			mediaPlayer.prepareAsync();
			state = 1;
			notifyState(state, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void playUri(Uri uri, boolean autoPlay, boolean resetPosition) {
		
		 // Keeps the position only when asked to and a video is playing or paused. For example,
		 // playing at 42000 ms, playUri(next, true, false) stores 42000, and onPrepared seeks the
		 // new source there.
		 if(!resetPosition && (state == 4 || state == 3)){
			seekPosition = mediaPlayer!=null?mediaPlayer.getCurrentPosition():0;
		 }else{
			 seekPosition = 0;
		 }
		 this.autoPlay = autoPlay;
		 reset();
		 prepare(uri);
	}

	public void resume() {

		// playbackControl must be set before this point is reached off Wi-Fi with no saved
		// position, because it is used here without a null check.
		if(seekPosition == 0 && !NetToolUtil.isWifiConnected(context) && !playbackControl.canPlay()){
			playbackControl.retryPlay();
			return;
		}
		Log.i("nadiee", "resumePlayback mState:" + state);
		
		// Starts only from prepared or paused; in any other state, resume does nothing after the
		// check above.
		if(mediaPlayer!=null&&(state==4||state==2)){
			Log.i("nadiee", "resumePlayback -1");
			cancelTasks();
			startProgressTimer();
			mediaPlayer.start();
			state = 3;
			notifyState(state, 0, 0);
			
		}
	}
	public void pause() {
		// Completed (7) is accepted here, so onCompletion leaves the player in paused (4).
		if(mediaPlayer!=null&&(state==3||state==2||state==7)){
			cancelTasks();
			if(mediaPlayer.isPlaying())
			mediaPlayer.pause();
			state = 4;
			notifyState(state, 0, 0);
		}
	}
	public void release() {
		if (mediaPlayer != null) {
			cancelTasks();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	/**
	 * A cancelled Timer cannot be reused, so startProgressTimer always builds a new one.
	 */
	private void cancelTasks() {
		if (progressTask != null) {
			progressTask.cancel();
			progressTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private void startProgressTimer() {
		if (progressTask != null)
			progressTask.cancel();
		progressTask = new TimerTask() {
			@Override
			public void run() {
				if (userSeeking || mediaPlayer == null) {
					return;
				}
				if (mediaPlayer.getVideoHeight() == 0) {
					seekBar.setProgress(mediaPlayer.getCurrentPosition());
				} else {
					seekBar.setProgress(mediaPlayer.getCurrentPosition());
				}
			}
		};
		if (timer != null)
			timer.cancel();
		timer = new Timer();
		// Runs on the Timer's own thread, with no initial delay and a 10 ms period.
		timer.schedule(progressTask, 0, 10);
	}

	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {

	}

	public void surfaceCreated(SurfaceHolder surfaceholder) {
		this.surfaceReady = true;
		this.mediaPlayer.setDisplay(surfaceHolder);
	    // Only a pause caused by surfaceDestroyed is undone here; a user pause stays paused.
	    if(state == 4&&resumeOnSurface){
	    	resume();
	    }
	    resumeOnSurface = false;
	}

	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		this.surfaceReady = false;
		this.mediaPlayer.setDisplay(null);
		if(state == 3){
			resumeOnSurface = true;
			pause();
		}
	}

	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		int max = seekBar.getMax();
		// Scales the buffer percentage to the bar's range: max 120000 at 25 percent gives 30000.
		int chapax = (max * percent) / 100;
		seekBar.setSecondaryProgress(chapax);
	}

	public void onCompletion(MediaPlayer mp) {
		state = 7;
		notifyState(state, 0, 0);
		// pause moves state 7 on to 4 and notifies a second time; the seek and bar reset rewind
		// for the next play.
		pause();
		if (mediaPlayer != null) {
			mediaPlayer.seekTo(0);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
	}

	public boolean onError(MediaPlayer mp, int wnat, int extra) {
		state = 6;
		notifyState(state, wnat, extra);
		// Returning false makes MediaPlayer call onCompletion next, so an error is reported as
		// state 6 and then ends in the paused state.
		return false;
	}

	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}

	public void onPrepared(MediaPlayer mp) {
		int w = mp.getVideoWidth();
		int h = mp.getVideoHeight();
		if(playerListener!=null){
			playerListener.onVideoSizeChanged(w, h);
		}
		cancelTasks();
		if (seekBar != null) {
			startProgressTimer();
			// The bar's range becomes the duration in milliseconds, matching the positions the
			// timer writes.
			seekBar.setMax(mediaPlayer.getDuration());
		}
		state = 2;
		notifyState(state, 0, 0);
		Log.i("nadiee", "mSeekPosition : " + seekPosition+", mAutoPlayIfPrepared:"+autoPlay+", mSurfaceReady:"+surfaceReady);
		
		// Seeks before playback starts, so the restored position is where playback begins.
		if(seekPosition!=0){
			mediaPlayer.seekTo(seekPosition);
			seekPosition = 0;
		}
		
		
		if(autoPlay){
			autoPlay = false;
			// Without a ready surface, autoPlay is still cleared and the player stays prepared (2)
			// until resume is called.
			if(surfaceReady){
				resume();
			}
		}else{
			pause();
		}
	}

	public void onSeekComplete(MediaPlayer mp) {

	}
	
	public interface PlayerListener{
		void onVideoSizeChanged(int width, int height);
		void onStateChanged(int state, int param1, int param2);
	}
}
