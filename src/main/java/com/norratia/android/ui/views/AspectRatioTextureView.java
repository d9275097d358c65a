/*
 * TextureView version of the same behaviour: an AspectRatioPreserver adjusts the measure specs
 * once a positive ratio has been set.
 */
package com.norratia.android.ui.views;

import android.content.Context;
import android.view.TextureView;

/**
 * Replay surface that keeps the video's aspect ratio.
 */
public class AspectRatioTextureView extends TextureView {
    private final AspectRatioPreserver preserver = new AspectRatioPreserver(this);

    public AspectRatioTextureView(Context context) {
        super(context);
    }

    public void setAspectRatio(int videoWidth, int videoHeight) {
        preserver.setAspectRatio(videoWidth, videoHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no positive ratio the parent's specs pass through unchanged; otherwise the two
        // specs returned by measure are handed to super.
        if (preserver.getAspectRatio() > 0) {
            int[] specs = preserver.measure(widthMeasureSpec, heightMeasureSpec);
            super.onMeasure(specs[0], specs[1]);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
