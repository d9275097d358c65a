/*
 * Makes one video private or public in the background, according to the VideoPrivacy fixed at
 * construction, by sending the video's video_id to MakePrivateApi or MakePublicApi. On the UI
 * thread the listener is told of success, with the task and the same video object, or of failure.
 */
package com.norratia.android.ui.task;

import android.os.AsyncTask;

import com.norratia.android.server.api.request.MakePrivateApi;
import com.norratia.android.server.api.request.MakePublicApi;
import com.norratia.android.server.model.sdk.GenericResponseModel;
import com.norratia.android.server.model.sdk.StatusModel;
import com.norratia.android.server.model.sdk.VideoModel;

public final class VideoPrivacyTask extends AsyncTask {
    private VideoPrivacyListener listener;
    private VideoModel video;
    /**
     * Public, and read when doInBackground runs. The listener can read it from the task passed to
     * either callback.
     */
    public VideoPrivacy privacy;

    public VideoPrivacyTask(VideoPrivacyListener listener, VideoPrivacy privacy, VideoModel model) {
        this.listener = listener;
        this.privacy = privacy;
        this.video = model;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        GenericResponseModel responseModel;
        // Both privacy and video must be non-null, or this switch or the video_id read throws a
        // NullPointerException.
        switch (privacy) {
        case PRIVATE:
            responseModel = MakePrivateApi.makePrivate(video.video_id);
            break;
        case PUBLIC:
            responseModel = MakePublicApi.makePublic(video.video_id);
            break;
        default:
            responseModel = null;
            break;
        }
        return responseModel;
    }

    @Override
    protected final void onPostExecute(Object result) {
        GenericResponseModel responseModel = (GenericResponseModel) result;
        if (listener == null) {
            return;
        }
        // Only an OK status counts as success. Neither the response body nor any failure status is
        // passed on.
        if ((responseModel != null) && (responseModel.status != null) && (responseModel.status.equals(StatusModel.ERROR_CODE_OK))) {
            listener.onVideoPrivacySuccess(this, video);
        } else {
            listener.onVideoPrivacyFailure(this);
        }
    }

    public static enum VideoPrivacy {
        PRIVATE, PUBLIC;
    }

    public static abstract interface VideoPrivacyListener {
        public abstract void onVideoPrivacySuccess(VideoPrivacyTask task, VideoModel video);

        public abstract void onVideoPrivacyFailure(VideoPrivacyTask task);
    }
}
