/*
 * Popup built in code with two text rows for one video. The first row's label is picked from
 * user_private when the popup is made. Its click runs VideoPrivacyTask with the opposite privacy
 * and reports to privacyListener. The second row runs the inner DeleteTask, which calls
 * VideoApi.deleteVideo with the video's id and reports to deleteListener. Both rows dismiss the
 * popup before starting their task.
 */
package com.norratia.android.ui.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.media.util.MediaUtils;

import com.norratia.android.server.api.request.VideoApi;
import com.norratia.android.server.model.sdk.GenericResponseModel;
import com.norratia.android.server.model.sdk.StatusModel;
import com.norratia.android.server.model.sdk.VideoModel;
import com.norratia.android.ui.task.UserLoadCallbacks;
import com.norratia.android.ui.task.VideoPrivacyTask;

/**
 * Options of one of the account's own videos: make it private or public, or delete it.
 */
public final class VideoOptionsDropdown extends PopupWindow {
    /**
     * The delete callbacks receive this same object.
     */
    private final VideoModel video;
    private final VideoPrivacyTask.VideoPrivacyListener privacyListener;
    private final UserLoadCallbacks.UserLoadListener deleteListener;

    public VideoOptionsDropdown(Context context, VideoModel video, VideoPrivacyTask.VideoPrivacyListener privacyListener,
            UserLoadCallbacks.UserLoadListener deleteListener) {
        super(context);
        this.video = video;
        this.privacyListener = privacyListener;
        this.deleteListener = deleteListener;

        LinearLayout options = new LinearLayout(context);
        options.setOrientation(LinearLayout.VERTICAL);
        options.setBackgroundColor(Color.WHITE);
        int padding = MediaUtils.dpToPx(12, context);
        // A private video offers "make public", a public one "make private".
        options.addView(option(context, padding, video.user_private ? "norratiaMakePublic" : "norratiaMakePrivate",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        // The target privacy is read again at click time from user_private: true
                        // gives PUBLIC, false gives PRIVATE.
                        VideoPrivacyTask.VideoPrivacy privacy = VideoOptionsDropdown.this.video.user_private
                                ? VideoPrivacyTask.VideoPrivacy.PUBLIC : VideoPrivacyTask.VideoPrivacy.PRIVATE;
                        new VideoPrivacyTask(VideoOptionsDropdown.this.privacyListener, privacy,
                                VideoOptionsDropdown.this.video).execute();
                    }
                }));
        options.addView(option(context, padding, "norratiaDeleteVideo", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                new DeleteTask().execute();
            }
        }));
        setContentView(options);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // Being focusable and outside-touchable lets a tap outside the options close the popup.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    /**
     * Makes one option row: a label looked up by resource name, black text, equal padding on all
     * sides and the given click handler.
     */
    private static TextView option(Context context, int padding, String labelName, View.OnClickListener listener) {
        TextView option = new TextView(context);
        option.setText(MediaUtils.getStringResource(labelName));
        option.setTextColor(Color.BLACK);
        option.setPadding(padding, padding, padding, padding);
        option.setOnClickListener(listener);
        return option;
    }

    /**
     * Uses the raw GenericResponseModel because only the status of the reply is read.
     */
    final class DeleteTask extends AsyncTask<Void, Void, GenericResponseModel> {
        @Override
        protected GenericResponseModel doInBackground(Void... params) {
            return VideoApi.deleteVideo(video.video_id);
        }

        @Override
        protected void onPostExecute(GenericResponseModel model) {
            // Without a delete listener the reply is ignored, though the delete request has
            // already run.
            if (deleteListener == null) {
                return;
            }
            if (model != null && model.status != null && model.status.equals(StatusModel.ERROR_CODE_OK)) {
                deleteListener.onVideoDeleted(video);
            } else {
                // A null reply is reported with a null status, so the listener must accept null.
                deleteListener.onDeleteError(video, model != null ? model.status : null);
            }
        }
    }
}
