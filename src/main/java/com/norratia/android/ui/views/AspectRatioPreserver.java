package com.norratia.android.ui.views;

import android.view.View;
import android.view.View.MeasureSpec;

/**
 * AspectRatioPreserver calculates the layout measurements of a view that preserves its aspect ratio
 * as it would be used as a delegate helper inside the view's onMeasure override.
 */
public class AspectRatioPreserver
{
    private View view;
    /**
     * Negative means no ratio; measure() then returns 0 by 0.
     */
    private double aspectRatio = -1.0;

    /**
     * Create an AspectRatioPreserver to preserve the aspect ratio of a view and storing the view which will
     * be calling this helper to execute layout changes.
     *
     * @param view must not be null
     */
    public AspectRatioPreserver(View view) {
        this.view = view;
    }

    /**
     * Get the aspect ratio (width / height) of the view being considered. A positive value is a ratio of
     * width to height; a negative value means no ratio is set.
     *
     * @return the aspect ratio of the view
     */
    public double getAspectRatio() {
        return this.aspectRatio;
    }

    /**
     * Calculate the measurements for a call to onMeasure using measure specs from onMeasure while
     * preserving the aspect ratio. If no ratio is set, both measurements will be exactly 0.
     *
     * @param widthMeasureSpec inserting into this function must be from a valid onMeasure call
     * @param heightMeasureSpec inserting into this function must be from a valid onMeasure call
     *
     * @return a two-element array of measure specs corresponding to widthMeasureSpec and heightMeasureSpec
     */
    public int[] measure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if (this.aspectRatio > 0) {
            // Height is derived from the width first; width shrinks only if that height would be
            // too tall. Example: width 400, ratio 2.0 gives height 200.
            int newHeight = (int) (((double) width) / this.aspectRatio);
            // A height size of 0, as with an unspecified spec, is treated as unbounded, so the
            // derived height is used.
            if (newHeight <= height || height <= 0) {
                // Adjust the height to fill the width of the view and preserve the aspect ratio
                height = newHeight;
            } else {
                // Adjust the width to fill the height of the view and preserve the aspect ratio
                width = (int) (((double) height) * this.aspectRatio);
            }
        } else {
            width = 0;
            height = 0;
        }

        int[] measureSpecs = new int[2];
        // Both results are EXACTLY specs, so the view takes these sizes whatever mode the input
        // specs had.
        measureSpecs[0] = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        measureSpecs[1] = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        return measureSpecs;
    }

    /**
     * Set the aspect ratio (width / height) and request a new layout of the view. A non-positive height
     * clears the ratio.
     */
    public void setAspectRatio(int videoWidth, int videoHeight) {
        // A zero or negative width with a positive height gives a ratio of 0 or less, which also
        // counts as no ratio.
        if (videoHeight > 0) {
            this.aspectRatio = ((double) videoWidth) / ((double) videoHeight);
        } else {
            this.aspectRatio =  -1.0;
        }
        view.requestLayout();
    }
}
