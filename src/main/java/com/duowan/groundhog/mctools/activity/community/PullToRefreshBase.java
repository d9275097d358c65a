/*
 * Wraps a scrollable child view in a vertical LinearLayout with a header above it, and lets the
 * user drag the header down from the child's top to start a refresh. Subclasses supply the child
 * and report when it sits at its top or bottom, and the touch handlers use those answers to decide
 * when to take over a downward drag. During a drag the container's own scrollY goes negative to
 * reveal the header, and state moves between pulling (0) and release (1). Lifting the finger past
 * the header height enters refreshing (2) and calls the refresh listener. Any other scroll change
 * goes through smoothScrollTo, which cancels a running animation before posting a new one on the
 * shared handler.
 */
package com.duowan.groundhog.mctools.activity.community;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.duowan.groundhog.mctools.R;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    /**
     * Created by createRefreshableView during construction; subclasses read it to check the
     * child's scroll position.
     */
    T refreshableView;

    String pullLabel;

    String refreshingLabel;

    String releaseLabel;
    /**
     * Label set used by updateLabels(false); these three are fixed strings rather than resources.
     */
    String loadMorePullLabel;
    String loadMoreRefreshingLabel;
    String loadMoreReleaseLabel;
    private int touchSlop;
    /**
     * initialMotionX/Y hold the ACTION_DOWN position and lastMotionY the latest tracked Y; the
     * header offset comes from initialMotionY minus lastMotionY.
     */
    private float initialMotionY, initialMotionX, lastMotionY;
    /**
     * Set once a downward pull is recognized and cleared on UP or CANCEL; while set, this view
     * intercepts and consumes the gesture instead of the child.
     */
    private boolean isBeingDragged = false;
    // 0: pulling, 1: release to refresh, 2 and 3: refreshing
    private int state = 0;

    private LoadingLayout headerLayout;

    /**
     * Measured in init before any layout; used both as the negative top padding that hides the
     * header and as the pull distance past which a release refreshes.
     */
    private int headerHeight;
    /**
     * When true (the default), both touch handlers swallow every event while refreshing, so the
     * child can't scroll.
     */
    private boolean disableScrollingWhileRefreshing = true;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;

    /**
     * The animation in flight, kept so smoothScrollTo can cancel it before starting another.
     */
    private PullToRefreshBase<T>.SmoothScrollRunnable currentSmoothScroll;

    private final Handler handler = new Handler();

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final boolean isRefreshing() {
        return state == 2 || state == 3;
    }

    public final void setDisableScrollingWhileRefreshing(boolean disableScrollingWhileRefreshing) {
        this.disableScrollingWhileRefreshing = disableScrollingWhileRefreshing;
    }

    public final void resetIfNeeded() {
        if (state != 0)
            reset();
    }

    public final void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.refreshListener = onRefreshListener;
    }

    public final void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {

        // Returning true intercepts every event, so the child gets none while a refresh is
        // showing.
        if (isRefreshing() && disableScrollingWhileRefreshing) {
            return true;
        }

        final int action = event.getAction();

        // End of gesture: the drag flag is cleared so the next gesture starts fresh.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {

            isBeingDragged = false;
            return super.onInterceptTouchEvent(event);
        }

        // Once a drag has started, every later event except a new DOWN is taken from the child.
        if (action != MotionEvent.ACTION_DOWN && isBeingDragged) {
            return true;
        }


        switch (action) {
            case MotionEvent.ACTION_MOVE: {

                if (isReadyForPullStart()) {
                    final float y = event.getY(), x = event.getX();
                    final float diff, oppositeDiff, absDiff;

                    diff = y - lastMotionY;
                    oppositeDiff = x - initialMotionX;
                    absDiff = Math.abs(diff);

                    // Example: touchSlop 16, finger 20 px lower than lastMotionY and 5 px sideways
                    // from DOWN; 20 > 16 and 20 > 5, so with the child at its top the drag begins.
                    // An upward move (negative diff) never starts one.
                    if (absDiff > touchSlop && absDiff > Math.abs(oppositeDiff)) {

                         if (diff >= 0.0001f && isReadyForPullDown()) {
                            lastMotionY = y;
                            isBeingDragged = true;
                        }
                    }

                }
                // Independent of the pull check: while the child reports it is at its bottom, each
                // move event calls onLoadMore, so one gesture can call it many times.
                if (isReadyForPullUp()&&loadMoreListener!=null) {
                    loadMoreListener.onLoadMore();
                }

                break;
            }
            case MotionEvent.ACTION_DOWN: {

                if (isReadyForPullStart()) {
                    initialMotionY = lastMotionY = event.getY();
                    initialMotionX = event.getX();
                    isBeingDragged = false;
                }
                break;
            }
        }

        if (isBeingDragged) {
            return isBeingDragged;
        }

        return super.onInterceptTouchEvent(event);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {

        if (isRefreshing() && disableScrollingWhileRefreshing) {
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Returning true for a DOWN at the top claims the rest of the gesture, so later
                // MOVE events reach this handler.
                if (isReadyForPullStart()) {
                    initialMotionY = lastMotionY = event.getY();
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {

                if (isBeingDragged) {
                    isBeingDragged = false;

                    // A release past the header height with a listener present enters refreshing
                    // and keeps the header shown; any other release animates the header back out
                    // of sight.
                    if (state == 1 && refreshListener != null) {
                        setRefreshingInternal(true);
                        refreshListener.checkTouchInside();
                    } else {
                        smoothScrollTo(0);
                    }
                    return true;
                }
                return super.onTouchEvent(event);
            }
            case MotionEvent.ACTION_MOVE: {

                if (isBeingDragged) {
                    lastMotionY = event.getY();
                    updateHeaderOnMove();
                    return true;
                }
                break;
            }
        }

        return super.onTouchEvent(event);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullUp();

    protected abstract boolean isReadyForPullDown();

    /**
     * Height 0 with weight 1 gives the child all the height left after the header.
     */
    protected void addRefreshableView(Context context, T refreshableView) {
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
    }

    /**
     * Back to idle: clears drag and header state, then animates scrollY to 0 so the header hides
     * again.
     */
    protected void reset() {
        state = 0;
        isBeingDragged = false;

        if (null != headerLayout) {
            headerLayout.reset();
        }

        smoothScrollTo(0);
    }

    /**
     * The target -headerHeight exposes exactly the header, given the negative top padding; with
     * doScroll false, only state and header change.
     */
    public void setRefreshingInternal(boolean doScroll) {
        state = 2;

        if (null != headerLayout) {
            headerLayout.setRefreshingState();
        }

        if (doScroll) {
            smoothScrollTo(-headerHeight);
        }
    }

    protected final void setHeaderScroll(int y) {
        scrollTo(0, y);

    }

    /**
     * When already at y, nothing new is posted and the view stays wherever the cancelled animation
     * left it.
     */
    protected final void smoothScrollTo(int y) {
        if (null != currentSmoothScroll) {
            currentSmoothScroll.cancel();
        }

        if (getScrollY() != y) {
            currentSmoothScroll = new SmoothScrollRunnable(handler, getScrollY(), y);
            handler.post(currentSmoothScroll);
        }
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // Called from the constructor, so a subclass's createRefreshableView runs before that
        // subclass's own constructor body and field initializers.
        refreshableView = createRefreshableView(context, attrs);
        addRefreshableView(context, refreshableView);

        pullLabel = context.getString(R.string.pull_to_refresh_pull_label);
        refreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
        releaseLabel = context.getString(R.string.pull_to_refresh_release_label);
        
        loadMorePullLabel = "下拉加载上一页";
        loadMoreRefreshingLabel = "正在加载上一页";
        loadMoreReleaseLabel = "松开加载上一页";

        // Index 0 places the header above the child in the vertical layout.
        headerLayout = new LoadingLayout(context, releaseLabel, pullLabel, refreshingLabel);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(headerLayout, 0, lp);

        // Measured by hand because no layout pass has run yet, and the height is needed right away
        // for the padding.
        measureView(headerLayout);
        headerHeight = headerLayout.getMeasuredHeight();

        // hide the header above the top edge
        setPadding(0, -headerHeight, 0, 0);

    }
    
    public void updateLabels(boolean pull){
    	if(pull){
    		 headerLayout.setLabels(releaseLabel, pullLabel, refreshingLabel);
    	}else {
    		headerLayout.setLabels(loadMoreReleaseLabel, loadMorePullLabel, loadMoreRefreshingLabel);
		}
    }

	private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // A parent spec of 0 is UNSPECIFIED, so this container places no bound on the header's
        // width.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // A fixed positive height is used exactly; otherwise UNSPECIFIED lets the header report
        // its natural height.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }

        child.measure(childWidthSpec, childHeightSpec);
    }

    private boolean updateHeaderOnMove() {
        boolean needUpdate = false;
       int curScrollY= getScrollY();
        // A downward drag makes initialMotionY - lastMotionY negative; min with 0 drops upward
        // travel, and halving moves the header at half the finger's speed. Example: DOWN at 100,
        // finger at 300 gives -200 / 2 = -100.
        final float newScrollYF = Math.min(initialMotionY - lastMotionY, 0) / 2.0f;
        final int newScrollY = Math.round(newScrollYF);
        setHeaderScroll(newScrollY);

        if (newScrollY != 0) {
            // Continuing the example with headerHeight 80: |-100| > 80 switches pulling to
            // release, and moving back to -60 switches it back to pulling.
            if (state == 0 && headerHeight < Math.abs(newScrollY)) {
                state = 1;
                headerLayout.setReleaseState();
                 needUpdate = true;
            } else if (state == 1 && headerHeight >= Math.abs(newScrollY)) {
                state = 0;
                headerLayout.setPullState();
                 needUpdate = true;
            }
        }
       // Returns true when the scroll offset or the state changed.
       if(curScrollY!=newScrollY){
    	   needUpdate = true;
       }
        return needUpdate;
    }

    private boolean isReadyForPullStart() {
        return isReadyForPullDown();
    }

    /**
     * Animates scrollY from fromY to toY over about 190 ms, posting itself again every 16 ms on
     * the given handler.
     */
    final class SmoothScrollRunnable implements Runnable {
        private final Interpolator interpolator;
        private final int fromY;
        private final int toY;
        private final Handler handler;

        private boolean isRunning = true;

        private long startTime = -1;
        private int currentY = -1;

        public SmoothScrollRunnable(Handler handler, int fromY, int toY) {
            this.handler = handler;
            this.fromY = fromY;
            this.toY = toY;
            this.interpolator = new AccelerateDecelerateInterpolator();
        }

        @Override
        public void run() {
            // The first run only records the start time, so the first visible step comes one frame
            // later.
            if (startTime == -1) {
                startTime = System.currentTimeMillis();
            } else {
                // Elapsed time is scaled to 0..1000 over 190 ms. Example: fromY -100, toY 0, 95 ms
                // in gives 500, interpolation 0.5 and deltaY -50, so currentY = -50. From 190 ms
                // on, the fraction is 1 and currentY equals toY, which stops the loop.
                long normalizedTime = (1000 * (System.currentTimeMillis() - startTime)) / 190;
                normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);

                final int deltaY = Math.round((fromY - toY)
                        * interpolator.getInterpolation(normalizedTime / 1000f));
                this.currentY = fromY - deltaY;
                setHeaderScroll(currentY);
            }

            // If we're not at the target Y, keep going...
            if (isRunning && toY != currentY) {
                handler.postDelayed(this, 16);
            }
        }

        /**
         * Clearing isRunning stops a run that is already executing from posting again;
         * removeCallbacks drops a queued frame.
         */
        public void cancel() {
            this.isRunning = false;
            this.handler.removeCallbacks(this);
        }
    }

    public static interface OnRefreshListener {
        public void checkTouchInside();
    }

    public static interface OnLoadMoreListener {
        public void onLoadMore();
    }
}
