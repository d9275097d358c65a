/*
 * Plays the URI from the launching intent full screen in a BVideoView built in code inside a
 * FrameLayout. Playback follows the activity lifecycle: it pauses on pause, resumes on resume and
 * stops on destroy. The activity ends with RESULT_OK when playback completes, or with a toast when
 * the player reports an error.
 */
package com.duowan.groundhog.mctools.activity.baiduvideo;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.baidu.cyberplayer.core.BVideoView;

/**
 * 全屏播放一个直播/视频地址（intent data），"isZhiBo" 为 true 时是直播流，不可拖动进度。
 */
public class VideoViewPlayingActivity extends Activity implements BVideoView.OnCompletionListener, BVideoView.OnErrorListener {

    private BVideoView videoView;
    private boolean live;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the window is shown, so a long stream does not let the display
        // dim.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Uri uri = getIntent().getData();
        live = getIntent().getBooleanExtra("isZhiBo", false);
        // Without data there is nothing to play and videoView stays null, which is why the
        // lifecycle methods null-check it.
        if (uri == null) {
            finish();
            return;
        }
        // The keys come from VideoReadyHandler's static fields and are set before the view is
        // created.
        BVideoView.setAKSK(VideoReadyHandler.accessKey, VideoReadyHandler.secretKey);
        FrameLayout root = new FrameLayout(this);
        videoView = new BVideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.showCacheInfo(live);
        videoView.setVideoPath(uri.toString());
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.resume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    @Override
    public void onCompletion() {
        // The player may report from a worker thread, so finishing is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public boolean onError(int what, int extra) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(VideoViewPlayingActivity.this, live ? "直播暂时无法播放" : "视频无法播放", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        return true;
    }
}
