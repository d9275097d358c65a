/*
 * ListView that watches for a downward pull starting at the top of its content. onTouchEvent
 * tracks the pull distance, dispatchDraw draws it as a centred bar that widens with the pull, and
 * releasing at or past maxPullDistance calls onRefresh once. Every touch is still passed on to
 * ListView, so scrolling and clicks work as usual. It also offers grid-style accessors that map
 * onto a single column and the divider height.
 */
package com.norratia.android.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import app.media.util.MediaUtils;

import com.norratia.android.ui.adapter.KeyboardAdjustListener;

/**
 * The SDK's scrolling list of videos, users and comments, with header and footer rows. Pulling it
 * down past the maximum pull distance while it shows its top and refreshing is allowed calls the
 * listener; the pull progress is drawn as a bar at the pull bar margin. Items are laid out one
 * per row, so the column count is always 1.
 */
public class PullToRefreshGridView extends ListView {
    public interface PullToRefreshListener {
        void onRefresh(PullToRefreshGridView view);
    }

    /**
     * Pull tracking runs only while this is set and refreshable is true.
     */
    private PullToRefreshListener pullToRefreshListener;
    private boolean refreshable = false;
    /**
     * Defaults to 80 dp in pixels, set in init.
     */
    private int maxPullDistance;
    private int pullBarTopMargin = 0;
    /**
     * Y where the pull began, or -1 while no pull is being tracked.
     */
    private float pullStartY = -1;
    /**
     * Pixels pulled down from pullStartY; never negative.
     */
    private float pullDistance = 0;
    private final Paint pullBarPaint = new Paint();

    public PullToRefreshGridView(Context context) {
        super(context);
        init();
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        maxPullDistance = MediaUtils.dpToPx(80, getContext());
        pullBarPaint.setColor(MediaUtils.getColorResource("norratiaButtonActive"));
        // Removes the drawn row dividers.
        setDivider(null);
    }

    public void setPullToRefreshListener(PullToRefreshListener listener) {
        this.pullToRefreshListener = listener;
    }

    public void setRefreshable(boolean refreshable) {
        this.refreshable = refreshable;
        // Turning refreshing off drops any pull in progress and clears its bar.
        if (!refreshable) {
            resetPull();
        }
    }

    public void setMaxPullDistance(int distance) {
        // Zero and negative values are ignored, which also keeps the division in dispatchDraw from
        // using zero.
        if (distance > 0) {
            this.maxPullDistance = distance;
        }
    }

    public void setPullBarTopMargin(int margin) {
        this.pullBarTopMargin = margin;
    }

    /**
     * Moves the list up when the soft keyboard covers its bottom.
     */
    public void initKeyboardTranslator() {
        getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardAdjustListener(this));
    }

    public int getHeaderViewCount() {
        // Same value as ListView's getHeaderViewsCount, under a grid-style name.
        return getHeaderViewsCount();
    }

    public int getNumColumns() {
        return 1;
    }

    /**
     * Rows hold one item each; other counts are not laid out.
     */
    public void setNumColumns(int numColumns) {
    }

    public int getVerticalSpacing() {
        // Vertical spacing maps onto the divider height.
        return getDividerHeight();
    }

    public void setVerticalSpacing(int spacing) {
        setDividerHeight(spacing);
    }

    private boolean atTop() {
        // At the top means the first item is shown and its top edge has not scrolled above the top
        // padding; an empty list also counts.
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    private void resetPull() {
        pullStartY = -1;
        pullDistance = 0;
        invalidate();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshable && pullToRefreshListener != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A touch that starts away from the top begins no pull, though the move case
                    // can still start one later.
                    pullStartY = atTop() ? event.getY() : -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Lets a gesture that scrolls back up to the top start a pull from the point
                    // where the top was reached.
                    if (pullStartY < 0 && atTop()) {
                        pullStartY = event.getY();
                    }
                    if (pullStartY >= 0) {
                        // Moving back above the start clamps the distance to 0 and hides the bar;
                        // the start point is kept so the pull can resume.
                        pullDistance = Math.max(0, event.getY() - pullStartY);
                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Worked out before resetPull clears the values. With maxPullDistance 240 px,
                    // a release after 250 px refreshes and one after 200 px does not.
                    boolean pulled = pullStartY >= 0 && pullDistance >= maxPullDistance;
                    resetPull();
                    if (pulled) {
                        pullToRefreshListener.onRefresh(this);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    resetPull();
                    break;
            }
        }
        // The list still scrolls and handles clicks whatever the pull state.
        return super.onTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The bar is drawn after the children so it sits on top of the rows.
        super.dispatchDraw(canvas);
        if (pullDistance > 0) {
            // e.g. 120 of 240 px gives a ratio of 0.5 and a bar half the view's width, centred;
            // pulls beyond the maximum are capped at the full width.
            float ratio = Math.min(1f, pullDistance / maxPullDistance);
            float barWidth = getWidth() * ratio;
            float left = (getWidth() - barWidth) / 2;
            // The bar is 3 dp tall and starts pullBarTopMargin pixels below the top edge.
            canvas.drawRect(left, pullBarTopMargin, left + barWidth, pullBarTopMargin + MediaUtils.dpToPx(3, getContext()), pullBarPaint);
        }
    }
}
