/*
 * Extends ExpandableListView with a footer progress row that asks a listener for more data when
 * scrolling reaches the bottom. It also has a top bar that collapses when the finger moves up and
 * expands again when the list is pulled back to its top. The list registers itself as its own
 * scroll listener and forwards each callback to any listener set from outside. A load fires once,
 * and finishLoading must be called before the next one can start. A touch-down arms the bar flags,
 * a move can then collapse the bar, and an overscroll at the top can expand it.
 */
package com.selbezo.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.duowan.groundhog.mctools.activity.comment.HeightAnimator;

import com.duowan.groundhog.mctools.R;

/**
 * 支持加载更多的ExpandableListView
 */
public class LoadMoreExpandableListview extends ExpandableListView implements AbsListView.OnScrollListener {
    /**
     * Caller-supplied scroll listener; it receives each callback after the list has handled it,
     * because the list itself stays registered with the framework.
     */
    private OnScrollListener scrollListener;
    private OnLoadMoreListener loadMoreListener;
    private LayoutInflater inflater;
    private LinearLayout footerView;
    private LinearLayout loadingProgress;// 加载更多
    /**
     * Last state from onScrollStateChanged; it starts at 0, which is SCROLL_STATE_IDLE, so scroll
     * callbacks caused by layout before any user scroll never start a load.
     */
    private int scrollState;
    /**
     * True from the moment a load is triggered until finishLoading is called; it blocks further
     * triggers in between.
     */
    private boolean loadingMore = false;
    /**
     * Found on the first touch-down by looking up R.id.top in the root view; that view must be a
     * RelativeLayout or the cast fails.
     */
    private RelativeLayout topBar;
    /**
     * Full height of the top bar, given by setTopHeight; with the default 0, the collapse check
     * only matches a bar that is already at zero height, and expansion targets zero.
     */
    private int topHeight;
    /**
     * Y of the last touch-down, the reference point for the upward move of more than 10 px that
     * collapses the bar.
     */
    private int touchY;
    /**
     * Both flags are armed on every touch-down and cleared together once the bar collapses or
     * expands, so the bar changes at most once per gesture.
     */
    private boolean pendingTopHide;
    private boolean pendingTopShow;
    private GestureDetector gestureDetector;


    public LoadMoreExpandableListview(Context context) {
        super(context);
        initView(context);
    }

    public LoadMoreExpandableListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoadMoreExpandableListview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = (LinearLayout) inflater.inflate(R.layout.load_more_footer, this, false);
        loadingProgress = (LinearLayout) footerView.findViewById(R.id.loading_progress);
        this.addFooterView(footerView);
        // Registers this object with the framework; the overridden setOnScrollListener below only
        // stores the outside listener, so this call must go to super.
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Does not replace the internal registration; the listener only gets the calls forwarded
        // from onScroll and onScrollStateChanged.
        scrollListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (loadMoreListener != null) {
            // When every item, footer included, fits on screen there is no bottom to reach, so the
            // spinner is hidden and no load starts.
            if (visibleItemCount == totalItemCount) {
                loadingProgress.setVisibility(View.GONE);
                return; // no need to do fling check if there is nothing to scroll
            }
            // check whether the last item has come into view
            boolean loadMore =
            firstVisibleItem + visibleItemCount >= totalItemCount;
            // Example: firstVisibleItem 10, visibleItemCount 6 and totalItemCount 16 give 16 >=
            // 16, so during a touch scroll or fling with no load running, the spinner shows and
            // onLoadMore fires once.
            if (!loadingMore && loadMore && scrollState != SCROLL_STATE_IDLE) {
                loadingProgress.setVisibility(View.VISIBLE);
                loadingMore = true;
                triggerLoadMore();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            // Redraws all visible rows once scrolling stops.
            view.invalidateViews();
        }
        this.scrollState = scrollState;
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * Public so a caller can ask for more data directly; unlike the scroll path, it neither checks
     * nor sets loadingMore and does not show the spinner.
     */
    public void triggerLoadMore() {
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    /**
     * Must be called when a load ends, whether it succeeded or not, or no later scroll will
     * trigger another load.
     */
    public void finishLoading() {
        loadingMore = false;
        loadingProgress.setVisibility(View.GONE);
    }

    public interface OnLoadMoreListener {
        /**
         * 加载更多
         */
        public void onLoadMore();
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        if (topBar != null) {
            final int topHeight = topBar.getHeight();
            // Expands the bar only when the list sits at its very top, the bar is fully collapsed,
            // and this gesture has not already changed it.
            if (scrollY <= 0 && getFirstVisiblePosition() == 0 && pendingTopHide) {
                if (topHeight == 0) {
                    HeightAnimator.expand(topBar, this.topHeight);
                    this.invalidate();
                    pendingTopHide = false;
                    pendingTopShow = false;
                }
            }
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Each new gesture records its start Y, resolves the top bar once, and re-arms both flags.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchY = (int) ev.getY();
            if (topBar == null) {
                topBar = (RelativeLayout) getRootView().findViewById(R.id.top);
            }
            pendingTopHide = true;
            pendingTopShow = true;
        }
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            if (topBar != null) {
                final int topHeight = topBar.getHeight();
                if (pendingTopShow) {
                    if (topHeight == this.topHeight) {
                        // Example: touch-down at y 500; a move to y 489 is below 490, so a bar at
                        // its full height collapses to 0.
                        if (ev.getY() < touchY - 10) {
                            HeightAnimator.collapse(topBar, 0);
                            pendingTopShow = false;
                            pendingTopHide = false;
                        }
                    }
                }
            }
        }
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }
        try {
            return super.onTouchEvent(ev);
        } catch (IndexOutOfBoundsException e) {
            // swallow index errors raised by the framework's touch handling
            return false;
        }
    }

    /**
     * Must be set to the bar's full height for collapse and expand to work.
     */
    public void setTopHeight(int topHeight) {
        this.topHeight = topHeight;
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }


}
