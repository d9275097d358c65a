/*
 * A main-thread Handler drives this ViewPager: startAutoScroll posts a delayed message, and each
 * message moves one page and posts the next. Scrolling repeats every interval until stopAutoScroll
 * removes the pending message. A touch pauses the chain and lifting the finger resumes it.
 * Detaching drops the pending message but keeps isAutoScroll, so reattaching restarts the scroll.
 * At the first and last pages, dispatchTouchEvent decides whether the parent may take the swipe or
 * the pager wraps to the other end.
 */
package com.selbezo.app.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that moves to the next page every interval while auto scroll runs.
 * 自动轮播的ViewPager
 */
public class AutoScrollViewPager extends ViewPager {

    /** A swipe past the first or last page is left to the pager. */
    public static final int SLIDE_BORDER_MODE_NONE = 0;
    /** A swipe past the first or last page jumps to the other end. */
    public static final int SLIDE_BORDER_MODE_CYCLE = 1;
    /** A swipe past the first or last page is handed to the parent. */
    public static final int SLIDE_BORDER_MODE_TO_PARENT = 2;

    private static final int SCROLL_WHAT = 0;

    /**
     * Delay in ms between page moves; a new value applies from the next scheduled message.
     */
    private long interval = 1500;
    private boolean isCycle = true;
    private boolean stopScrollWhenTouch = true;
    private int slideBorderMode = SLIDE_BORDER_MODE_NONE;
    private boolean isBorderAnimation = true;

    private boolean isAutoScroll = false;
    /**
     * Set only when a touch stopped a running scroll, so lifting the finger restarts the scroll
     * only then; a pager stopped by code stays stopped.
     */
    private boolean isStopByTouch = false;
    private float touchX = 0f, downX = 0f;

    /**
     * The main looper keeps setCurrentItem on the UI thread. Rescheduling after every move keeps
     * the chain going without a timer.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SCROLL_WHAT) {
                scrollOnce();
                sendScrollMessage(interval);
            }
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        isAutoScroll = true;
        sendScrollMessage(interval);
    }

    public void stopAutoScroll() {
        isAutoScroll = false;
        handler.removeMessages(SCROLL_WHAT);
    }

    private void sendScrollMessage(long delayTimeInMills) {
        // Removing first keeps at most one message pending, so repeated starts never speed up the
        // scroll.
        handler.removeMessages(SCROLL_WHAT);
        handler.sendEmptyMessageDelayed(SCROLL_WHAT, delayTimeInMills);
    }

    /**
     * Moves one page on; at the last page a cycling pager goes back to the first.
     */
    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        int currentItem = getCurrentItem();
        int totalCount;
        // With no adapter or a single page nothing moves, but the handler still reschedules.
        if (adapter == null || (totalCount = adapter.getCount()) <= 1) {
            return;
        }
        int nextItem = currentItem + 1;
        // Example with 3 pages: from page 2 the next index is 3, so a cycling pager goes to page
        // 0; otherwise it stays on page 2 while messages keep coming.
        if (nextItem >= totalCount) {
            if (isCycle) {
                setCurrentItem(0, isBorderAnimation);
            }
        } else {
            setCurrentItem(nextItem, true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // A touch pauses auto scroll; lifting the finger starts it again.
        if (stopScrollWhenTouch) {
            if (action == MotionEvent.ACTION_DOWN && isAutoScroll) {
                isStopByTouch = true;
                stopAutoScroll();
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isStopByTouch) {
                isStopByTouch = false;
                startAutoScroll();
            }
        }

        if (slideBorderMode == SLIDE_BORDER_MODE_TO_PARENT || slideBorderMode == SLIDE_BORDER_MODE_CYCLE) {
            // touchX follows the latest x and downX holds the x from ACTION_DOWN, so their
            // difference is the swipe so far.
            touchX = ev.getX();
            if (action == MotionEvent.ACTION_DOWN) {
                downX = touchX;
            }
            int currentItem = getCurrentItem();
            PagerAdapter adapter = getAdapter();
            int pageCount = adapter == null ? 0 : adapter.getCount();
            // Swiping right on the first page or left on the last one
            if ((currentItem == 0 && downX <= touchX) || (currentItem == pageCount - 1 && downX >= touchX)) {
                // This lets the parent intercept, so an outer scrolling view takes the swipe past
                // the edge.
                if (slideBorderMode == SLIDE_BORDER_MODE_TO_PARENT) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    // Wrapping happens only on ACTION_UP after real movement, so a tap at an edge
                    // does nothing. pageCount - currentItem - 1 maps the first page to the last
                    // and back: with 5 pages, 0 goes to 4.
                    if (pageCount > 1 && action == MotionEvent.ACTION_UP && Math.abs(downX - touchX) > 0) {
                        setCurrentItem(pageCount - currentItem - 1, isBorderAnimation);
                    }
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return super.dispatchTouchEvent(ev);
            }
        }
        // Away from the edges, or in NONE mode, the pager keeps the gesture from its parent.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dropping the message keeps the pager from moving while off screen; isAutoScroll is kept
        // so onAttachedToWindow can resume.
        handler.removeMessages(SCROLL_WHAT);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isAutoScroll) {
            sendScrollMessage(interval);
        }
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setCycle(boolean isCycle) {
        this.isCycle = isCycle;
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    public void setSlideBorderMode(int slideBorderMode) {
        this.slideBorderMode = slideBorderMode;
    }

    public void setBorderAnimation(boolean isBorderAnimation) {
        this.isBorderAnimation = isBorderAnimation;
    }
}
