/*
 * SurfaceView that hands its measuring to an AspectRatioPreserver once a positive ratio is known.
 * It is shown or hidden by alpha rather than by visibility.
 */
package com.norratia.android.ui.views;

import android.content.Context;
import android.view.SurfaceView;

/**
 * Video surface that keeps the video's aspect ratio; hidden (transparent) until playback starts.
 */
public class AspectRatioSurfaceView extends SurfaceView {
    private final AspectRatioPreserver preserver = new AspectRatioPreserver(this);

    public AspectRatioSurfaceView(Context context) {
        super(context);
    }

    public void setAspectRatio(int videoWidth, int videoHeight) {
        preserver.setAspectRatio(videoWidth, videoHeight);
    }

    public void show() {
        // Alpha is used instead of visibility because a SurfaceView releases its surface when not
        // visible; this way it stays laid out and its surface is kept while transparent.
        setAlpha(1f);
    }

    public void hide() {
        setAlpha(0f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Until setAspectRatio gives the preserver a positive ratio, the view measures like a
        // plain SurfaceView.
        if (preserver.getAspectRatio() > 0) {
            int[] specs = preserver.measure(widthMeasureSpec, heightMeasureSpec);
            super.onMeasure(specs[0], specs[1]);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
