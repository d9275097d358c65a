/*
 * Extracts the first frame of the video's merged output file with MediaMetadataRetriever. The
 * frame is posted to the fragment's thumbnail view on the UI thread, since views are only touched
 * there.
 */
package com.norratia.android.ui.account;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.norratia.android.core.VoiceTrack;

/**
 * Reads the first frame of the recorded video off the UI thread and shows it as the thumbnail.
 */
final class ShareThumbnailLoader implements Runnable {
    private final ShareFragment fragment;
    private final VoiceTrack video;

    ShareThumbnailLoader(ShareFragment fragment, VoiceTrack video) {
        this.fragment = fragment;
        this.video = video;
    }

    @Override
    public void run() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(video.getMergedOutputPath());
            final Bitmap frame = retriever.getFrameAtTime(0);
            // Nothing is posted when no frame was found or the fragment no longer has an activity.
            if (frame != null && fragment.getActivity() != null) {
                fragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fragment.thumbnail.setImageBitmap(frame);
                    }
                });
            }
        } catch (RuntimeException e) {
            // An unreadable file or path only loses the thumbnail. The error is printed, not
            // rethrown.
            e.printStackTrace();
        } finally {
            try {
                // release() runs whatever happened above. Catching Exception also covers any
                // checked exception it declares.
                retriever.release();
            } catch (Exception e) {
                // Nothing left to free.
            }
        }
    }
}
