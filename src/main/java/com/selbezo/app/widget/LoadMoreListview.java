/*
 * Extends ListView with a footer that shows a progress row and asks a listener for more data when
 * scrolling reaches the bottom. The list registers itself as the framework scroll listener and
 * forwards each callback to any listener set from outside. A load fires once and keeps loadingMore
 * set. The next load can only start after finishLoading hides the footer again.
 */
package com.selbezo.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.duowan.groundhog.mctools.R;

/**
 * 支持加载更多的ListView
 */
public class LoadMoreListview extends ListView implements AbsListView.OnScrollListener {
    private OnScrollListener scrollListener;

    private OnLoadMoreListener loadMoreListener;
    private LayoutInflater inflater;
    private LinearLayout footerView, loadingProgress;// 加载更多
    /**
     * Starts at 0, which is SCROLL_STATE_IDLE, so scroll callbacks caused by layout never start a
     * load before the user scrolls.
     */
    private int scrollState;
    private boolean loadingMore = false;

    public LoadMoreListview(Context context) {
        super(context);
        initView(context);
    }

    public LoadMoreListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoadMoreListview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = (LinearLayout) inflater.inflate(R.layout.load_more_footer, this, false);
        loadingProgress = (LinearLayout) footerView.findViewById(R.id.loading_progress);
        this.addFooterView(footerView);
        // Must go to super, because the override below only stores the outside listener.
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Kept for forwarding; the list itself stays registered with the framework.
        scrollListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IndexOutOfBoundsException e) {
            // swallow index errors raised by the framework's touch handling
            return false;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (loadMoreListener != null) {
            // When everything fits, the whole footer is taken out of layout with GONE, not just
            // the spinner.
            if (visibleItemCount == totalItemCount) {
                loadingProgress.setVisibility(View.INVISIBLE);
                footerView.setVisibility(View.GONE);
                return; // no need to do fling check if there is nothing to scroll
            }
            // check whether the last item has come into view
            boolean loadMore =
            firstVisibleItem + visibleItemCount >= totalItemCount;
            // Example: firstVisibleItem 20, visibleItemCount 8 and totalItemCount 28 give 28 >=
            // 28; if no load is running and the user is scrolling or flinging, the spinner shows
            // and onLoadMore fires.
            if (!loadingMore && loadMore && scrollState != SCROLL_STATE_IDLE) {
                loadingProgress.setVisibility(View.VISIBLE);
                loadingMore = true;
                triggerLoadMore();
            } else if (loadingMore && loadMore && scrollState != SCROLL_STATE_IDLE) {
                footerView.setVisibility(View.VISIBLE);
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
     * Calls the listener directly, without checking or setting loadingMore.
     */
    public void triggerLoadMore() {
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    /**
     * Hides the footer and spinner and allows the next trigger; it must be called after every
     * load.
     */
    public void finishLoading() {
        loadingMore = false;
        footerView.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.INVISIBLE);
    }

    public interface OnLoadMoreListener {
        /**
         * 加载更多
         */
        public void onLoadMore();
    }

}
