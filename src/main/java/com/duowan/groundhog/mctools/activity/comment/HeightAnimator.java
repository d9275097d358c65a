/*
 * Animates a view's height over 300 ms by rewriting its layout height on each frame. expand and
 * collapse both start the same HeightAnimation toward the given height, taking the view's current
 * height as the start.
 */
package com.duowan.groundhog.mctools.activity.comment;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class HeightAnimator {
    public static void expand(final View v, final int height) {

        Animation a = new HeightAnimation(v, height);
        a.setDuration(300);
        v.startAnimation(a);
    }

    public static void collapse(final View v, final int height) {
        Animation a = new HeightAnimation(v, height);
        a.setDuration(300);
        v.startAnimation(a);
    }


    public static class HeightAnimation extends Animation {
        View view;
        int targetHeight;
        int startHeight;
        int heightDelta;

        protected HeightAnimation(View v, int height) {
            view = v;
            targetHeight = height;
            startHeight = v.getHeight();
            heightDelta = targetHeight - startHeight;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Moves linearly from the start height to the target. From 200 to 0 the delta is -200,
            // so at 0.5 the height is 0 + 200 * 0.5 = 100.
            int height = (int) (targetHeight - heightDelta * (1 - interpolatedTime));

            view.getLayoutParams().height = height;

            view.requestLayout();
        }
    }
}
