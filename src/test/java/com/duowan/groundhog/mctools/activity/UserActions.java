/*
 * Simulates user gestures on a Robolectric screen: a synthetic drag down a list, and a tap that
 * finds a visible text and passes the click up to whatever would receive it. Searches skip hidden
 * views and views on pager pages beside the current one, since those pages are laid out but not on
 * screen.
 */
package com.duowan.groundhog.mctools.activity;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.selbezo.app.widget.pulltorefresh.PullToRefreshListView;

/** What a user does on a screen: pull a list down, tap a text. */
public final class UserActions {
    private UserActions() {
    }

    /** A finger dragging the list down from its top and letting go. */
    public static void pull(View list) {
        long t = SystemClock.uptimeMillis();
        // All events share one down time. Moves are stamped y ms later and step 50 px from y 60 to
        // 610, and the release comes at 700 ms, a 600 px drag from y 10.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 610; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 610, 0));
    }

    /** The pull-to-refresh list on screen (pages beside the current one are off screen). */
    public static PullToRefreshListView shownList(View v) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof PullToRefreshListView && onScreen(v)) {
            return (PullToRefreshListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                PullToRefreshListView found = shownList(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the shown text as a user does: the nearest clickable view or list row around it gets the click. */
    public static void clickText(Activity activity, String text) {
        View v = findText(activity.getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError(text + " not shown");
        }
        // Climbs until it reaches a clickable view, a row directly inside an AdapterView, or a
        // view with no View parent.
        while (!v.isClickable() && !(v.getParent() instanceof AdapterView) && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        // A row that is not clickable itself is clicked through its list, which passes the row's
        // position and item id to the list's item-click listener.
        if (!v.isClickable() && v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
    }

    public static View findText(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        // The text must match exactly, not just contain the string; contentEquals compares
        // characters against any CharSequence, so styled text matches too.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && onScreen(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Not on a pager page beside the current one (pagers here do not run their scroll animation). */
    static boolean onScreen(View v) {
        for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
            if (c.getParent() instanceof ViewPager) {
                ViewPager pager = (ViewPager) c.getParent();
                // A page's left edge sits at its index times width plus margin. Example: width
                // 360, margin 0, current item 1 puts the shown page at left 360, and a child at
                // any other left is off screen.
                if (c.getLeft() != pager.getCurrentItem() * (pager.getWidth() + pager.getPageMargin())) {
                    return false;
                }
            }
        }
        return true;
    }
}
