/*
 * Wraps a subclass-made scrollable view in a vertical layout whose top padding hides a
 * LoadingLayout header above the top edge. Touch handling is split in two. onInterceptTouchEvent
 * watches child gestures and takes over a downward drag that begins at the top of the content, and
 * it fires the load-more listener on an upward move at the end. onTouchEvent then moves the whole
 * layout with scrollTo through pullEvent, where a negative scrollY reveals the header. state moves
 * from pull to release when the pull passes the header height. On release it moves to refreshing,
 * or the layout springs back with SmoothScrollRunnable. onRefreshComplete returns to the pull
 * state.
 */
package com.selbezo.app.widget.pulltorefresh;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.activity.community.LoadingLayout;

import com.duowan.groundhog.mctools.R;

/**
 * Pull to refresh base: a vertical layout holding a loading header (hidden above the top edge by
 * a negative top padding), a tip line and the refreshable view made by the subclass.
 * Dragging down while the view is at its top pulls the header in; releasing past the header
 * height starts a refresh and calls the OnRefreshListener. A pull up at the end of the view calls
 * the load-more listener once per gesture.
 * 下拉刷新控件基类
 */
public abstract class PullToRefreshBase extends LinearLayout {

    // 0: idle or pulling, 1: release to refresh, 2: refreshing
    private static final int STATE_PULL = 0;
    private static final int STATE_RELEASE = 1;
    /**
     * While in this state the header stays scrolled into view until onRefreshComplete calls reset.
     */
    private static final int STATE_REFRESHING = 2;

    /**
     * Set in init, during this class's constructor, so it is already assigned when a subclass
     * constructor body runs.
     */
    protected View refreshableView;

    private LoadingLayout headerLayout;
    private TextView tipView;
    /**
     * Header height measured once in init. It is the pull distance, after halving, that arms a
     * release, and the scroll target while refreshing.
     */
    private int headerHeight;

    private int touchSlop;
    /**
     * Down position of the gesture. initialMotionY is the origin for the pull distance;
     * lastMotionY is the latest finger Y and also the reference for the slop check in intercept.
     */
    private float initialMotionY, initialMotionX, lastMotionY;
    /**
     * Set once a pull has begun; from then on intercept claims every event and onTouchEvent moves
     * the header.
     */
    private boolean isBeingDragged = false;
    /**
     * Limits load-more to one call per gesture; it is cleared on each ACTION_DOWN in intercept.
     */
    private boolean loadMoreFired = false;
    private int state = STATE_PULL;

    /**
     * When true, both touch methods consume every event during a refresh, so the content cannot be
     * scrolled or touched.
     */
    private boolean disableScrollingWhileRefreshing = true;
    /**
     * Only blocks the user starting a pull; setRefreshing ignores it.
     */
    private boolean canRefresh = true;

    private OnRefreshListener refreshListener;
    private OnRefreshListener2 loadMoreListener;

    /**
     * The spring animation currently running, kept so a new smoothScrollTo can cancel it and two
     * animations never move the scroll together.
     */
    private SmoothScrollRunnable currentSmoothScroll;
    /**
     * Created on the thread that builds the view; it runs the scroll animation and the tip hiding.
     */
    private final Handler handler = new Handler();

    /**
     * Hides the tip line; posted by showHeaderTip and replaced by each later call.
     */
    private final Runnable hideTipTask = new Runnable() {
        @Override
        public void run() {
            tipView.setVisibility(View.GONE);
        }
    };

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Called from init while this class's constructor runs, before the subclass's fields are
     * initialised, so it must not rely on them.
     */
    protected abstract View createRefreshableView(Context context, AttributeSet attrs);

    /**
     * True when the refreshable view shows its first row at the top, so a pull down may start.
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * True when the refreshable view shows its last row at the bottom, so a pull up asks for
     * more.
     */
    protected abstract boolean isReadyForPullEnd();

    public final boolean isRefreshing() {
        return state == STATE_REFRESHING;
    }

    public final void setDisableScrollingWhileRefreshing(boolean disableScrollingWhileRefreshing) {
        this.disableScrollingWhileRefreshing = disableScrollingWhileRefreshing;
    }

    /**
     * false turns pulling off; setRefreshing still works.
     */
    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    public final void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public final void setOnLoadMoreListener(OnRefreshListener2 listener) {
        this.loadMoreListener = listener;
    }

    /**
     * Shows the refreshing header and calls the refresh listener, as a released pull does. Does
     * nothing while a refresh is running.
     */
    public final void setRefreshing() {
        if (isRefreshing()) {
            return;
        }
        // Scrolls the header fully in with state refreshing before calling the listener, so a
        // listener that finishes at once and calls onRefreshComplete sees the refreshing state.
        setRefreshingInternal(true);
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * Ends the refresh: the header springs back and shows the pull label again.
     */
    public final void onRefreshComplete() {
        // Resets only when there is something to undo, either a non-pull state or a header still
        // showing. Otherwise nothing happens.
        if (state != STATE_PULL || getScrollY() != 0) {
            reset();
        }
    }

    /**
     * Shows a one-line tip above the list for the given time in milliseconds.
     */
    public void showHeaderTip(CharSequence tip, int duration) {
        // Removing the pending hide first stops an earlier tip's timer from cutting this tip
        // short.
        handler.removeCallbacks(hideTipTask);
        tipView.setText(tip);
        tipView.setVisibility(View.VISIBLE);
        handler.postDelayed(hideTipTask, duration);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true here sends the whole gesture to onTouchEvent, which swallows it too, so
        // no child gets touches during a refresh.
        if (isRefreshing() && disableScrollingWhileRefreshing) {
            return true;
        }
        final int action = event.getAction();
        // An ended gesture clears the drag flag and is never claimed here.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            isBeingDragged = false;
            return false;
        }
        // Once a pull is claimed, every later event of the gesture goes straight to onTouchEvent.
        if (action != MotionEvent.ACTION_DOWN && isBeingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                initialMotionY = lastMotionY = event.getY();
                initialMotionX = event.getX();
                isBeingDragged = false;
                // A new gesture may fire load-more again.
                loadMoreFired = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                final float y = event.getY();
                final float diff = y - lastMotionY;
                final float absDiff = Math.abs(diff);
                // Only mostly vertical moves past the touch slop count; the rest stay with the
                // child.
                if (absDiff > touchSlop && absDiff > Math.abs(event.getX() - initialMotionX)) {
                    // A downward move at the top of the content claims the gesture. lastMotionY
                    // moves to this point, but the pull distance is still measured from
                    // initialMotionY.
                    if (diff > 0 && canRefresh && !isRefreshing() && isReadyForPullStart()) {
                        lastMotionY = y;
                        isBeingDragged = true;
                    } else if (diff < 0 && !loadMoreFired && loadMoreListener != null && isReadyForPullEnd()) {
                        loadMoreFired = true;
                        loadMoreListener.onLoadMore();
                    }
                }
                break;
            }
        }
        return isBeingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (isRefreshing() && disableScrollingWhileRefreshing) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down is consumed only when a pull could start, which is what makes the later
                // moves reach this method.
                if (canRefresh && isReadyForPullStart()) {
                    initialMotionY = lastMotionY = event.getY();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                // A touch this view took itself (e.g. on an empty list) starts a pull here.
                if (!isBeingDragged && canRefresh && !isRefreshing()
                        && event.getY() - initialMotionY > touchSlop && isReadyForPullStart()) {
                    isBeingDragged = true;
                }
                if (isBeingDragged) {
                    lastMotionY = event.getY();
                    // Moves the header to the new finger position and updates the pull or release
                    // state.
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (isBeingDragged) {
                    isBeingDragged = false;
                    // A cancel is handled like a release, so a cancelled gesture past the
                    // threshold also starts a refresh.
                    if (state == STATE_RELEASE) {
                        setRefreshing();
                    } else {
                        // A pull that never reached the threshold springs back to 0 with no
                        // refresh.
                        smoothScrollTo(0);
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    protected void addRefreshableView(Context context, View refreshableView) {
        // Zero height with weight 1 makes the view fill whatever height the header and tip leave.
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
    }

    protected void reset() {
        // Besides going back to the pull state, it clears a drag that may still be running and
        // restores the header's look before springing back.
        state = STATE_PULL;
        isBeingDragged = false;
        headerLayout.reset();
        smoothScrollTo(0);
    }

    /**
     * Puts the header in its refreshing look without calling the listener; with doScroll the
     * header scrolls fully into view.
     */
    protected void setRefreshingInternal(boolean doScroll) {
        state = STATE_REFRESHING;
        headerLayout.setRefreshingState();
        if (doScroll) {
            // Scrolling to minus the header height undoes exactly the negative top padding, so the
            // whole header is visible.
            smoothScrollTo(-headerHeight);
        }
    }

    protected final void setHeaderScroll(int y) {
        // Only the layout's scroll changes; the children keep their positions inside it.
        scrollTo(0, y);
    }

    protected final void smoothScrollTo(int y) {
        // Cancelling the old animation first stops a spring-back and a scroll-in from fighting
        // over the scroll position.
        if (currentSmoothScroll != null) {
            currentSmoothScroll.cancel();
        }
        // When the layout is already at y, no animation is posted, and the cancelled one stays
        // cancelled.
        if (getScrollY() != y) {
            currentSmoothScroll = new SmoothScrollRunnable(getScrollY(), y);
            handler.post(currentSmoothScroll);
        }
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        // Platform minimum distance for a move to count as a drag; both touch methods compare
        // against it.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        headerLayout = new LoadingLayout(context, context.getString(R.string.pull_to_refresh_release_label),
                context.getString(R.string.pull_to_refresh_pull_label),
                context.getString(R.string.pull_to_refresh_refreshing_label));
        headerLayout.reset();
        addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The header has not been laid out yet, so it is measured by hand to get the height that
        // the padding and thresholds need.
        measureView(headerLayout);
        // Taken once here; later changes to the header's content don't update it.
        headerHeight = headerLayout.getMeasuredHeight();

        tipView = new TextView(context);
        tipView.setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        tipView.setPadding(padding, padding, padding, padding);
        tipView.setVisibility(View.GONE);
        addView(tipView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The child order is header, tip, then the refreshable view, which is what makes the tip
        // appear between header and content.
        refreshableView = createRefreshableView(context, attrs);
        addRefreshableView(context, refreshableView);

        // hide the header above the top edge
        setPadding(0, -headerHeight, 0, 0);
    }

    /**
     * Measures a view that has not been laid out yet. Its width is unspecified, and its height is
     * exact only for a fixed positive height; otherwise it is unspecified, which gives the natural
     * height.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int childHeightSpec = p.height > 0 ? MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * The header follows the finger at half its distance; past the header height it flips to
     * the release look, and back under it to the pull look.
     */
    private void pullEvent() {
        // The header follows at half the finger distance, and moving above the start point clamps
        // to 0. For example, with initialMotionY 100 and lastMotionY 400 the scroll is -150, so a
        // header 120 px high flips to release.
        final int newScrollY = Math.round(Math.min(initialMotionY - lastMotionY, 0) / 2.0f);
        setHeaderScroll(newScrollY);
        // At scroll 0 the state is kept as it is.
        if (newScrollY != 0) {
            if (state == STATE_PULL && headerHeight < Math.abs(newScrollY)) {
                state = STATE_RELEASE;
                headerLayout.setReleaseState();
            } else if (state == STATE_RELEASE && headerHeight >= Math.abs(newScrollY)) {
                state = STATE_PULL;
                headerLayout.setPullState();
            }
        }
    }

    /**
     * Animates the scroll from fromY to toY over 190 ms with ease in and ease out, reposting
     * itself on the handler about every 16 ms.
     */
    final class SmoothScrollRunnable implements Runnable {
        private static final int DURATION = 190;
        private final Interpolator interpolator = new AccelerateDecelerateInterpolator();
        private final int fromY;
        private final int toY;
        private boolean isRunning = true;
        /**
         * A value of -1 marks the first run, which only records the start time; the scroll begins
         * moving on the second run.
         */
        private long startTime = -1;
        private int currentY = -1;

        SmoothScrollRunnable(int fromY, int toY) {
            this.fromY = fromY;
            this.toY = toY;
        }

        @Override
        public void run() {
            if (startTime == -1) {
                startTime = System.currentTimeMillis();
            } else {
                // Maps elapsed time onto 0 to 1000, clamped. For example, 95 ms gives 500, which
                // the interpolator turns into 0.5, so a move from -150 to 0 stands at -75.
                long normalizedTime = (1000 * (System.currentTimeMillis() - startTime)) / DURATION;
                normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);
                final int deltaY = Math.round((fromY - toY) * interpolator.getInterpolation(normalizedTime / 1000f));
                currentY = fromY - deltaY;
                setHeaderScroll(currentY);
            }
            // Stops once the target is reached or after cancel; otherwise the next step runs 16 ms
            // later.
            if (isRunning && toY != currentY) {
                handler.postDelayed(this, 16);
            }
        }

        public void cancel() {
            isRunning = false;
            // Also removes a repost that is already queued, so a cancelled run never fires again.
            handler.removeCallbacks(this);
        }
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * A refresh listener that also takes load-more calls (setOnLoadMoreListener here and on the
     * expandable list); onLoadMore does nothing unless implemented.
     */
    public interface OnRefreshListener2 extends OnRefreshListener {
        default void onLoadMore() {
        }
    }
}
