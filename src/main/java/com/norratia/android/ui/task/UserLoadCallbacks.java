/*
 * Holds only the listener through which deleting a video reports success, or failure with the
 * server's status.
 */
package com.norratia.android.ui.task;

import com.norratia.android.server.model.sdk.StatusModel;
import com.norratia.android.server.model.sdk.VideoModel;

/**
 * Callbacks of the video options of the own profile.
 */
public final class UserLoadCallbacks {
    public interface UserLoadListener {
        void onVideoDeleted(VideoModel video);

        void onDeleteError(VideoModel video, StatusModel status);
    }
}
