package com.selbezo.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.duowan.groundhog.mctools.activity.community.LoadingLayout;

import hajh.ajhdahjs.hahjdjhahja.R;

/**
 * ExpandableListView whose first header row is a pull-to-refresh header: pulled down at the top
 * of the list it shows the pull label, past its own height the release label, and released there
 * it shows the refreshing label and calls the OnRefreshListener until onRefreshComplete.
 */
public class PullToRefreshExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {
    private static final int STATE_PULL = 0;
    private static final int STATE_RELEASE = 1;
    private static final int STATE_REFRESHING = 2;

    private LoadingLayout headerView;
    private int headerHeight;
    private int state = STATE_PULL;
    private float lastDownY = -1;
    private int firstVisibleItem;
    private OnRefreshListener refreshListener;
    private OnScrollListener scrollListener;

    public PullToRefreshExpandableListView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        headerView = new LoadingLayout(context, context.getString(R.string.pull_to_refresh_release_label),
                context.getString(R.string.pull_to_refresh_pull_label),
                context.getString(R.string.pull_to_refresh_refreshing_label));
        headerView.reset();
        headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = headerView.getMeasuredHeight();
        setHeaderPadding(-headerHeight);
        addHeaderView(headerView, null, false);
        super.setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        this.scrollListener = l;
    }

    public boolean isRefreshing() {
        return state == STATE_REFRESHING;
    }

    /**
     * Hides the header again and shows the pull label.
     */
    public void onRefreshComplete() {
        state = STATE_PULL;
        headerView.reset();
        setHeaderPadding(-headerHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastDownY = firstVisibleItem == 0 ? event.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (state == STATE_REFRESHING) {
                    break;
                }
                if (lastDownY < 0 && firstVisibleItem == 0) {
                    lastDownY = event.getY();
                }
                if (lastDownY >= 0) {
                    // The header follows the finger at half its distance.
                    int pulled = (int) ((event.getY() - lastDownY) / 2);
                    if (pulled > 0 && firstVisibleItem == 0) {
                        setHeaderPadding(pulled - headerHeight);
                        if (state == STATE_PULL && pulled > headerHeight) {
                            state = STATE_RELEASE;
                            headerView.setReleaseState();
                        } else if (state == STATE_RELEASE && pulled <= headerHeight) {
                            state = STATE_PULL;
                            headerView.setPullState();
                        }
                        setSelection(0);
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastDownY = -1;
                if (state == STATE_RELEASE) {
                    state = STATE_REFRESHING;
                    setHeaderPadding(0);
                    headerView.setRefreshingState();
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                } else if (state == STATE_PULL) {
                    setHeaderPadding(-headerHeight);
                }
                break;
        }
        try {
            return super.onTouchEvent(event);
        } catch (IndexOutOfBoundsException e) {
            return false;
        }
    }

    private void setHeaderPadding(int top) {
        headerView.setPadding(headerView.getPaddingLeft(), top, headerView.getPaddingRight(), headerView.getPaddingBottom());
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
