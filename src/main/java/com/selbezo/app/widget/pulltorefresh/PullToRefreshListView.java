/*
 * Wraps a ListView in the pull-to-refresh base and adds a load-more footer to it. The base gets
 * the inner list from createRefreshableView, and it asks isReadyForPullStart and isReadyForPullEnd
 * whether a pull may begin; the answer comes from where the first or last child sits. The inner
 * MyListView listens to its own scroll events. When the end is reached it shows the footer and
 * calls the OnLoadMoreListener, either during the scroll or once scrolling stops, and then it
 * forwards each event to any listener set from outside. The caller must call resetLoading after
 * each load, because isLoading blocks further loads until then.
 */
package com.selbezo.app.widget.pulltorefresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.duowan.groundhog.mctools.R;

/**
 * Pull to refresh list view
 * 下拉刷新列表控件
 */
public class PullToRefreshListView extends PullToRefreshBase {

    /**
     * Points to this outer view. Both constructors set it, and the inner list reads it to skip
     * loading more while a refresh is running.
     */
    PullToRefreshListView self;

    public PullToRefreshListView(Context context) {
        super(context);
        setDisableScrollingWhileRefreshing(false);
        self = this;
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDisableScrollingWhileRefreshing(false);
        self = this;
    }

    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        return createListView(context, attrs);
    }

    /**
     * Gives the list the platform's standard list id, android.R.id.list.
     */
    protected final MyListView createListView(Context context, AttributeSet attrs) {
        MyListView lv = new MyListView(context, attrs);
        lv.setId(android.R.id.list);
        return lv;
    }

    /**
     * A pull from the top may start only when the list is empty or its first row is fully in place
     * at the top.
     */
    @Override
    protected boolean isReadyForPullStart() {
        return isFirstItemVisible();
    }

    /**
     * A pull from the bottom may start only when the list is empty or its last row is fully shown.
     */
    @Override
    protected boolean isReadyForPullEnd() {
        return isLastItemVisible();
    }

    /**
     * List view with a load-more footer that is shown when the end of the list is reached.
     */
    public class MyListView extends ListView implements AbsListView.OnScrollListener {

        /**
         * True from the moment a load starts until resetLoading runs; while it is true, neither
         * scroll path starts another load.
         */
        private boolean isLoading = false;
        private OnLoadMoreListener loadMoreListener;
        /**
         * Listener passed to setOnScrollListener; it gets every event after this list has handled
         * it.
         */
        private AbsListView.OnScrollListener externalScrollListener;
        /**
         * When true, a load starts inside onScroll as soon as the end is visible; when false, it
         * starts only after scrolling comes to rest at the end.
         */
        private boolean quickLoadMore = false;
        private LinearLayout footerView;
        private ProgressBar loadMoreProgress;
        /**
         * Counts saved by onScroll for onScrollStateChanged, which compares them to decide whether
         * the end was reached.
         */
        private int totalItemCount;
        private int lastVisibleItem;

        public MyListView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initFooter(context);
        }

        /**
         * 设置加载更多监听
         */
        public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
            this.loadMoreListener = loadMoreListener;
        }

        /**
         * An IndexOutOfBoundsException from the framework here is dropped, and the node info is
         * left as far as it was filled.
         */
        @Override
        public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
            try {
                super.onInitializeAccessibilityNodeInfo(info);
            } catch (IndexOutOfBoundsException e) {
            }
        }

        /**
         * When the list is pulled past its top while showing row 0, parents are asked not to take
         * over the touch. onTouchEvent clears that request at the start of each event, so it lasts
         * only until the next one.
         */
        @SuppressLint("NewApi")
        @Override
        protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
            if (scrollY <= 0) {
                if (getFirstVisiblePosition() == 0 ) {
                    requestDisallowInterceptTouchEvent(true);
                }
            }
            super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            requestDisallowInterceptTouchEvent(false);
            // An IndexOutOfBoundsException while handling the event is dropped, and the event is
            // reported as not consumed.
            try {
                return super.onTouchEvent(event);
            } catch (IndexOutOfBoundsException e) {
                return false;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            if (loadMoreListener != null) {
                // All rows fit on screen, so there is nothing further to reach: the progress bar
                // is hidden and no load starts.
                if (visibleItemCount == totalItemCount) {
                    loadMoreProgress.setVisibility(View.INVISIBLE);
                    // Saved counts are made unequal so that scroll-idle does not start a load.
                    this.lastVisibleItem = -1;
                    this.totalItemCount = totalItemCount;
                    return;
                }

                // One past the last visible position. For example, first 10 with 5 visible gives
                // 15, which equals a total of 15 exactly when the last row is shown.
                this.lastVisibleItem = firstVisibleItem + visibleItemCount;
                this.totalItemCount = totalItemCount;

                if (this.quickLoadMore) {
                    boolean loadMore = this.lastVisibleItem >= totalItemCount;

                    // No loading more while a refresh is running
                    if (!this.isLoading && loadMore && !self.isRefreshing()) {
                        // Init the footer
                        this.footerView.setVisibility(View.VISIBLE);
                        this.loadMoreProgress.setVisibility(View.VISIBLE);

                        // Set before the listener is called, so the flag is already up if the
                        // listener's work causes further scroll events.
                        this.isLoading = true;
                        triggerLoadMore();
                    }
                }
            }

            if (this.externalScrollListener != null) {
                externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }

        public void setQuickLoadMore(boolean quickLoadMore) {
            this.quickLoadMore = quickLoadMore;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            // In the default mode the load waits until scrolling goes idle with the saved counts
            // equal, meaning the last row was visible at the last onScroll.
            if (!this.quickLoadMore) {
                if (this.totalItemCount == this.lastVisibleItem && scrollState == SCROLL_STATE_IDLE) {

                    // No loading more while a refresh is running
                    if (loadMoreListener != null && !this.isLoading && !self.isRefreshing()) {
                        this.footerView.setVisibility(View.VISIBLE);
                        this.loadMoreProgress.setVisibility(View.VISIBLE);
                        this.isLoading = true;
                        triggerLoadMore();
                    }
                }
            }

            if (this.externalScrollListener != null) {
                externalScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        /**
         * Can also be called directly. That path shows the footer and calls the listener without
         * setting isLoading, and it does nothing when no listener is set.
         */
        public void triggerLoadMore() {
            // Notify loader
            if (loadMoreListener != null) {
                this.footerView.setVisibility(View.VISIBLE);
                loadMoreListener.onLoadMore();
            }
        }

        /**
         * Notify the loading more operation has finished
         */
        public void resetLoading() {
            // The loader must call this when it is done; until then isLoading stays true and no
            // further load starts.
            this.isLoading = false;
            this.hideFooter();
        }

        public void hideFooter() {
            this.footerView.setVisibility(View.GONE);
            this.loadMoreProgress.setVisibility(View.INVISIBLE);
        }

        public void hideProgress() {
            // Takes only the progress bar out of layout and leaves the footer's own visibility
            // unchanged.
            this.loadMoreProgress.setVisibility(View.GONE);
        }

        /**
         * Registers this list as its own scroll listener through super, bypassing the override
         * below. It then inflates the footer hidden and adds it as a footer view.
         */
        private void initFooter(Context context) {
            super.setOnScrollListener(this);

            // Inflate the default footer view
            this.footerView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.load_more_footer, this, false);
            this.footerView.setVisibility(View.GONE);
            this.loadMoreProgress = (ProgressBar) this.footerView.findViewById(R.id.load_more_progressBar);
            addFooterView(this.footerView);
        }

        @Override
        public void setOnScrollListener(AbsListView.OnScrollListener l) {
            // Set the external scroll listener
            this.externalScrollListener = l;
            // Registers this list again rather than l, so its load-more logic keeps receiving
            // events and forwards them to l.
            super.setOnScrollListener(this);
        }
    }

    /**
     * 加载更多监听接口
     */
    public interface OnLoadMoreListener {
        /**
         * On load more.
         */
        void onLoadMore();
    }

    /**
     * An empty list counts as at the top; otherwise row 0 must be the first visible row and its
     * child's top must be at or below the list's top.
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

    private boolean isLastItemVisible() {
        final int count = getrefreshableView().getCount();
        final int lastVisiblePosition = getrefreshableView().getLastVisiblePosition();

        if (count == 0) {
            return true;
        } else {
            final int lastItemPosition = count - 1;
            if (lastVisiblePosition == lastItemPosition) {
                // Child views are indexed from the first visible row; for example, with rows 8 to
                // 12 visible, the last row is child 4.
                final int childIndex = lastVisiblePosition - getrefreshableView().getFirstVisiblePosition();
                final View lastVisibleChild = getrefreshableView().getChildAt(childIndex);
                if (null != lastVisibleChild) {
                    return lastVisibleChild.getBottom() <= getrefreshableView().getBottom();
                }
            }
        }
        return false;
    }

    /**
     * Casts the base's refreshableView, which createRefreshableView makes a MyListView.
     */
    public MyListView getrefreshableView() {
        return (MyListView) refreshableView;
    }
}
