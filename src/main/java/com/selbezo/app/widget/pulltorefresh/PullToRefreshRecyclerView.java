/*
 * Wraps a RecyclerView in the pull-to-refresh base so it can be pulled down from the top but never
 * up from the bottom. The base gets the inner MyRecyclerView from createRefreshableView and calls
 * isReadyForPullStart, which checks that the first item sits at the top. MyRecyclerView adds
 * ListView-like getCount and getFirstVisiblePosition for that check, and its touch handling
 * decides when parent views may take over a gesture.
 */
package com.selbezo.app.widget.pulltorefresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

public class PullToRefreshRecyclerView extends PullToRefreshBase {

    PullToRefreshRecyclerView self;

    public PullToRefreshRecyclerView(Context context) {
        super(context);
        setDisableScrollingWhileRefreshing(false);
        self = this;
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDisableScrollingWhileRefreshing(false);
        self = this;
    }

    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        return createRecyclerView(context, attrs);
    }

    protected final MyRecyclerView createRecyclerView(Context context, AttributeSet attrs) {
        MyRecyclerView lv = new MyRecyclerView(context, attrs);
        lv.setId(android.R.id.list);
        return lv;
    }

    @Override
    protected boolean isReadyForPullStart() {
        return isFirstItemVisible();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        // Pulling from the bottom is never allowed, whatever the scroll position.
        return false;
    }

    public class MyRecyclerView extends RecyclerView {

        public MyRecyclerView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        /**
         * Init function for constructors
         *
         * @param context
         */
        private void init(Context context) {

        }

        @Override
        public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
            try {
                super.onInitializeAccessibilityNodeInfo(info);
            } catch (IndexOutOfBoundsException e) {
            }
        }

        @SuppressLint("NewApi")
        @Override
        protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
            final LayoutManager layoutManager = getLayoutManager();
            // Defaults to 1, so with a layout manager that is not a LinearLayoutManager the
            // request below is never made.
            int firstVisibleItem = 1;
            if (layoutManager instanceof LinearLayoutManager) {
                firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
            }
            // Asks parents not to intercept only when the view is pulled past the top with item 0
            // fully visible; onTouchEvent clears that request at each event.
            if (scrollY <= 0) {
                if (firstVisibleItem == 0 ) {
                    requestDisallowInterceptTouchEvent(true);
                }
            }
            super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            requestDisallowInterceptTouchEvent(false);
            try {
                // An IndexOutOfBoundsException while handling the event is dropped, and the event
                // is reported as not consumed.
                return super.onTouchEvent(event);
            } catch (IndexOutOfBoundsException e) {
                return false;
            }
        }

        public int getCount() {
            // Zero when no adapter is set, which isFirstItemVisible treats as ready to pull.
            return getAdapter() == null ? 0 : getAdapter().getItemCount();
        }

        public int getFirstVisiblePosition() {
            // Requires a LinearLayoutManager or a subclass of it; any other layout manager makes
            // the cast throw ClassCastException.
            return ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
        }
    }

    /**
     * Same test as the list version: an empty view counts as at the top, otherwise item 0 must be
     * first and its child's top at or below the view's own top.
     */
    private boolean isFirstItemVisible() {
        final int count = getrefreshableView().getCount();

        if (count == 0) {
            return true;
        } else {
            if (getrefreshableView().getFirstVisiblePosition() == 0) {
                final View firstVisibleChild = getrefreshableView().getChildAt(0);
                if (null != firstVisibleChild) {
                    return firstVisibleChild.getTop() >= getrefreshableView().getTop();
                }
            }
        }

        return false;
    }

    public MyRecyclerView getrefreshableView() {
        return (MyRecyclerView) refreshableView;
    }
}
