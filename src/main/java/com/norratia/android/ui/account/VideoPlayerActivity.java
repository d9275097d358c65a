/*
 * Opens a single video named by an intent extra. onCreate starts VideoLoadTask, which fetches the
 * video through VideoApi in the background. Its onPostExecute then puts a VideoPlayerFragment into
 * rootViewContainer, or shows an ErrorDialog. The task is an inner class, so its callbacks use
 * this activity's state and fragment manager.
 */
package com.norratia.android.ui.account;

import android.os.AsyncTask;
import android.os.Bundle;

import app.media.util.MediaUtils;

import com.norratia.android.Norratia;
import com.norratia.android.server.api.request.VideoApi;
import com.norratia.android.server.model.sdk.GenericResponseModel;
import com.norratia.android.server.model.sdk.StatusModel;
import com.norratia.android.server.model.sdk.VideoModel;
import com.norratia.android.ui.NorratiaActivity;
import com.norratia.android.ui.dialog.ErrorDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays one video of a feed. The extra Norratia.VIDEO_ID_KEY names it (clip id or video id); the
 * video is fetched, then shown in the player screen.
 */
public class VideoPlayerActivity extends NorratiaActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads only on first creation; when the activity is recreated with saved state, the load
        // is not started again.
        if (savedInstanceState == null && getIntent().getExtras() != null) {
            Object key = getIntent().getExtras().get(Norratia.VIDEO_ID_KEY);
            if (key != null) {
                // String.valueOf accepts an extra stored as any object type, such as a number or a
                // string.
                new VideoLoadTask().execute(String.valueOf(key));
            }
        }
    }

    final class VideoLoadTask extends AsyncTask<String, Void, GenericResponseModel<VideoModel>> {
        @Override
        protected GenericResponseModel<VideoModel> doInBackground(String... params) {
            return VideoApi.fetchVideo(params[0]);
        }

        @Override
        protected void onPostExecute(GenericResponseModel<VideoModel> model) {
            // A result that arrives after the activity began finishing is dropped, so no fragment
            // commit or dialog is attempted on a closing screen.
            if (isFinishing()) {
                return;
            }
            if (model != null && model.status != null && model.response != null
                    && model.status.equals(StatusModel.ERROR_CODE_OK)) {
                // The player fragment takes a list, so the one fetched video is wrapped in a list
                // of one.
                List<VideoModel> videos = new ArrayList<VideoModel>();
                videos.add(model.response);
                getSupportFragmentManager().beginTransaction()
                        .replace(MediaUtils.getResourceId("id", "rootViewContainer"), new VideoPlayerFragment(videos, false)).commit();
            } else {
                // A null reply, a missing status or body, and a non-OK status all end here with
                // the same message.
                new ErrorDialog().setMessage(MediaUtils.getStringResource("norratiaNoVideoAvailable"))
                        .show(getSupportFragmentManager(), null);
            }
        }
    }
}
