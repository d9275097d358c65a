/*
 * Animator listener holding a container and one of its children; it detaches the child once the
 * fade animation ends.
 */
package com.norratia.android.ui.helpers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Removes the faded-out view from its container when the fade ends.
 */
final class FadeOutListener extends AnimatorListenerAdapter {
    private final ViewGroup container;
    private final View view;

    FadeOutListener(ViewGroup container, View view) {
        this.container = container;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Removal waits for the end of the animation so the view stays visible while it fades.
        container.removeView(view);
    }
}
