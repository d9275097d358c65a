/*
 * Static helpers that fade a view in or out together with an optional 200-pixel slide, built as
 * one AnimationSet of an AlphaAnimation and a TranslateAnimation. The direction code d picks the
 * axis and sign, and any other value only fades. Each overload without a duration uses 500 ms.
 * Listeners set the view's final visibility, because the animation itself does not change it.
 */
package com.duowan.groundhog.mctools.activity.web;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

/**
 * view动画助手
 * 
 */
public class ViewAnimationHelper {

    public static void slideIn(View view, int d) {
        slideIn(view, d, 500);
    }

    // d: 0 从上方移入, 1 从左侧移入, 2 从右侧移入, 3 从下方移入, 其他只做渐显
    public static void slideIn(final View target, int d, int durationMillis) {
        if (target == null) {
            return;
        }
        // Offsets are pixel deltas from the view's own position; sliding in starts at the offset
        // and ends at 0, e.g. d=1 moves from 200 px left to its place.
        float x1 = 0, x2 = 0, y1 = 0, y2 = 0;
        switch (d) {
            case 0:
                y1 = -200;
                break;
            case 1:
                x1 = -200;
                break;
            case 2:
                x1 = 200;
                break;
            case 3:
                y1 = 200;
                break;
            default:
                break;
        }
        // true makes both animations share the set's interpolator, so fade and slide stay in step.
        AnimationSet as = new AnimationSet(true);
        Animation aa = new AlphaAnimation(0, 1);
        aa.setDuration(durationMillis);
        as.addAnimation(aa);
        Animation ta = new TranslateAnimation(x1, x2, y1, y2);
        ta.setDuration(durationMillis);
        as.addAnimation(ta);
        as.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The view is set GONE at the start and only becomes VISIBLE when the animation
                // ends.
                target.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                target.setVisibility(View.VISIBLE);
            }
        });
        // Drops any animation still attached so the new set starts from its first frame.
        target.clearAnimation();
        target.startAnimation(as);
    }

    public static void slideOut(View view, int d) {
        slideOut(view, d, 500);
    }

    // d: 0 向下移出, 1 向右移出, 2 向左移出, 3 向上移出, 其他只做渐隐
    public static void slideOut(final View target, int d, int durationMillis) {
        if (target == null) {
            return;
        }
        // Sliding out starts at 0 and ends at the offset, e.g. d=0 ends 200 px below its place.
        float x1 = 0, x2 = 0, y1 = 0, y2 = 0;
        switch (d) {
            case 0:
                y2 = 200;
                break;
            case 1:
                x2 = 200;
                break;
            case 2:
                x2 = -200;
                break;
            case 3:
                y2 = -200;
                break;
            default:
                break;
        }
        Animation aa = new AlphaAnimation(1, 0);
        aa.setDuration(durationMillis);
        Animation ta = new TranslateAnimation(x1, x2, y1, y2);
        ta.setDuration(durationMillis);
        AnimationSet as = new AnimationSet(true);
        as.addAnimation(aa);
        as.addAnimation(ta);
        as.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                target.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Without fillAfter the view returns to its full-opacity layout position when the
                // animation ends, so it is set GONE to keep it hidden.
                target.setVisibility(View.GONE);
            }
        });
        target.clearAnimation();
        target.startAnimation(as);
    }
}
