/*
 * Adds pull-to-refresh to an ExpandableListView. The base class gets a list that is ready for a
 * pull when its first row sits at the top and ready for pull-end when its last row sits at the
 * bottom. The inner list adds its own load-more. Its scroll callback calls its listener once when
 * the last rows come into view, unless a refresh is running, and shows a footer. The caller then
 * has to call onLoadMoreComplete before another load and hideFooterView to hide the footer.
 * Scrolling stays allowed during a refresh.
 */
package com.selbezo.app.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.duowan.groundhog.mctools.R;

/**
 * Pull to refresh expandable list
 * 下拉刷新的可展开列表控件
 */
public class PullToRefreshExpandableListView extends PullToRefreshBase {

    /**
     * This instance, read by the inner list to skip load-more during a refresh. It is only
     * assigned after the super constructor returns.
     */
    PullToRefreshExpandableListView self;

    public PullToRefreshExpandableListView(Context context) {
        super(context);
        // Turns off the base class's swallowing of touches, so the list can still scroll while a
        // refresh runs.
        setDisableScrollingWhileRefreshing(false);
        self = this;
    }

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDisableScrollingWhileRefreshing(false);
        self = this;
    }

    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        MyExpandableListView lv = new MyExpandableListView(context, attrs);
        // Gives the list the platform's list id.
        lv.setId(android.R.id.list);
        return lv;
    }

    @Override
    protected boolean isReadyForPullStart() {
        final MyExpandableListView lv = getrefreshableView();
        // An empty list counts as being at both its top and its end, so a pull works on empty
        // content.
        if (lv.getCount() == 0) {
            return true;
        }
        if (lv.getFirstVisiblePosition() == 0) {
            final View firstVisibleChild = lv.getChildAt(0);
            if (firstVisibleChild != null) {
                // Only the first row counts, and it must not be above the list's top edge.
                return firstVisibleChild.getTop() >= lv.getTop();
            }
        }
        return false;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        final MyExpandableListView lv = getrefreshableView();
        final int count = lv.getCount();
        if (count == 0) {
            return true;
        }
        final int lastVisiblePosition = lv.getLastVisiblePosition();
        if (lastVisiblePosition == count - 1) {
            // getChildAt takes an index among the visible children, so the first visible position
            // is subtracted from the adapter position.
            final View lastVisibleChild = lv.getChildAt(lastVisiblePosition - lv.getFirstVisiblePosition());
            if (lastVisibleChild != null) {
                return lastVisibleChild.getBottom() <= lv.getBottom();
            }
        }
        return false;
    }

    public MyExpandableListView getrefreshableView() {
        return (MyExpandableListView) refreshableView;
    }

    /**
     * Expandable list with a load-more footer: reaching the end calls the load-more listener
     * once, until onLoadMoreComplete is called.
     */
    public class MyExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

        /**
         * True from the load-more call until onLoadMoreComplete. It blocks repeat calls while a
         * load runs.
         */
        private boolean isLoading = false;
        /**
         * The inner list's own listener, set on the list itself. It is a separate field from the
         * one the base class uses for pull-up gestures.
         */
        private OnRefreshListener2 loadMoreListener;
        /**
         * The listener given by outside code. It receives every scroll callback after the list has
         * handled it.
         */
        private AbsListView.OnScrollListener externalScrollListener;
        private LinearLayout footerView;
        private ProgressBar loadMoreProgress;

        public MyExpandableListView(Context context, AttributeSet attrs) {
            super(context, attrs);
            // The list is always its own scroll listener, so the load-more check runs whatever
            // listener outside code sets.
            super.setOnScrollListener(this);
            // Inflated with the list as parent for layout params only; addFooterView attaches it.
            footerView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.load_more_footer, this, false);
            // Hidden until a load starts.
            footerView.setVisibility(View.GONE);
            loadMoreProgress = (ProgressBar) footerView.findViewById(R.id.load_more_progressBar);
            addFooterView(footerView);
        }

        public void setOnLoadMoreListener(OnRefreshListener2 loadMoreListener) {
            this.loadMoreListener = loadMoreListener;
        }

        @Override
        public void setOnScrollListener(AbsListView.OnScrollListener l) {
            // Keeps the caller's listener for forwarding instead of letting it replace the list as
            // the real listener.
            this.externalScrollListener = l;
            super.setOnScrollListener(this);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            try {
                return super.onTouchEvent(event);
            } catch (IndexOutOfBoundsException e) {
                return false;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Nothing to load while every row fits on screen; the counts include the footer row.
            if (loadMoreListener != null && visibleItemCount < totalItemCount
                    && firstVisibleItem + visibleItemCount >= totalItemCount
                    && !isLoading && !self.isRefreshing()) {
                // Set before the call, so a listener that triggers scroll callbacks cannot start a
                // second load.
                isLoading = true;
                footerView.setVisibility(View.VISIBLE);
                loadMoreProgress.setVisibility(View.VISIBLE);
                loadMoreListener.onLoadMore();
            }
            if (externalScrollListener != null) {
                externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (externalScrollListener != null) {
                externalScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        /**
         * The load has finished; the next arrival at the end loads again.
         */
        public void onLoadMoreComplete() {
            // Only clears the flag; the footer stays visible until hideFooterView.
            isLoading = false;
        }

        public void hideFooterView() {
            footerView.setVisibility(View.GONE);
            // The progress bar is made invisible while the footer is gone; the next load shows
            // both again.
            loadMoreProgress.setVisibility(View.INVISIBLE);
        }
    }
}
