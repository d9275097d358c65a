package com.duowan.groundhog.mctools.activity.community;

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
 * Pull-to-refresh around a ListView that also loads the next page through a footer when idle at
 * the list end.
 */
public class PullToRefreshListView extends PullToRefreshBase {

    @Override
	protected View createRefreshableView(Context context, AttributeSet attrs) {
		return init(context, attrs);
	}

	public PullToRefreshListView(Context context) {
		super(context);
		// Scrolling stays allowed while refreshing, so the list keeps working during a refresh.
		setDisableScrollingWhileRefreshing(false);
		// Lets the inner list read the refresh state; it is set after the super constructor, so it
		// is null while the super constructor runs.
		self=this;
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDisableScrollingWhileRefreshing(false);
		self=this;
	}

    PullToRefreshListView self;
    protected final MyListView init(Context context, AttributeSet attrs) {
    	MyListView myListView = new MyListView(context,attrs);
    	// The list gets the standard android list id.
    	myListView.setId(android.R.id.list);
    	return myListView;
    }

    @Override
    protected boolean isReadyForPullDown() {
        return isFirstItemVisible();
    }

    @Override
    protected boolean isReadyForPullUp() {
        return isLastItemVisible();
    }

    private boolean isFirstItemVisible() {
        boolean result = false;
        ListView refreshableView = (ListView) this.refreshableView;
		int count=refreshableView.getCount();
		// An empty list counts as both at the top and at the bottom, so a pull can start with no
		// items.
		if(count==0){
			return true;
		}
        int firstVisiblePosition = refreshableView.getFirstVisiblePosition();
        if ((0 == firstVisiblePosition)) {
            View firstElement = refreshableView.getChildAt(0);

            if (null != firstElement) {
                // The first row counts as visible only when its top is not above the list top. A
                // row cut off partway does not count.
                result = firstElement.getTop() >= refreshableView.getTop();
            }
        }
        return result;
    }

    private boolean isLastItemVisible() {
        boolean result = false;
        ListView refreshableView = (ListView) this.refreshableView;
		int count=refreshableView.getCount();
		if(count==0){
			return true;
		}
        final int lastItemPosition = count - 1;
        final int lastVisiblePosition = refreshableView.getLastVisiblePosition();
        if ((lastItemPosition == lastVisiblePosition)) {
            // getChildAt takes an index among visible children, so the adapter position is made
            // relative to the first visible position.
            final int index = lastVisiblePosition - refreshableView.getFirstVisiblePosition();
            final View lastVisibleChild = refreshableView.getChildAt(index);
            if (lastVisibleChild != null) {
                result = lastVisibleChild.getBottom() <= refreshableView.getBottom();
            }
        }
        return result;
    }

	public MyListView getrefreshableView() {
		return (MyListView)refreshableView;
	}

	public interface ListLoadMoreListener{
		public void releaseVelocityTracker();
	}
	/**
     * ListView with a footer holding a progress bar; asks its listener for more data when the user
     * scrolls to the end of the list while idle.
     */
    public class MyListView extends ListView implements AbsListView.OnScrollListener {

    	private ListLoadMoreListener loadMoreListener;

        /** footer that holds the loading progress bar, so that we can hide or show it at will */
        private LinearLayout footerView;
        private ProgressBar footerProgressBar;

        /** keep the original external listener, so that it can be notified of scroll events */
        private OnScrollListener onScrollListener;

        /** bool used for informing ourselves that we auto requested a new page of data */
        private boolean isLoading = false;

        /**
         * total number of items, needed to know if we should request new data for the user (if he has reached the end of
         * the current list of items)
         */
        private int totalItemCount;

        /** last visible items index, needed to know when the user has reached the end of the list */
        private int lastVisibleItem;

		public MyListView(Context context, AttributeSet attrs) {
			super(context, attrs);
	        initFooter(context);
		}
		
		public void setOnLoadMoreListener(ListLoadMoreListener loadMoreListener){
			this.loadMoreListener=loadMoreListener;
		}
		
		
		
		  @Override
		  public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
			  // Index errors from the base accessibility setup are swallowed instead of crashing.
			  try{
		    super.onInitializeAccessibilityNodeInfo(info);
			  }catch (IndexOutOfBoundsException e) {
			}
		  }
		 
		
		@SuppressLint("NewApi")
		@Override
		protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
			// When overscrolling at the top of the first item, the parent is asked not to
			// intercept, keeping the gesture in the list.
			if(scrollY <= 0){
				if(getFirstVisiblePosition()==0){
					requestDisallowInterceptTouchEvent(true);
				}
				
			}
			super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			// Clears any earlier do-not-intercept request at the start of each touch so the parent
			// can take over pulls again.
			requestDisallowInterceptTouchEvent(false);
			try{
				return super.onTouchEvent(ev);
			}catch (IndexOutOfBoundsException e) {
				return false;
			}
			
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			 if (loadMoreListener != null) {
		            // When everything fits on screen there is no end to scroll to, so the spinner
		            // is hidden and the saved counts are made unequal so that scroll-idle starts no load.
		            if (visibleItemCount == totalItemCount) {
		                footerProgressBar.setVisibility(View.INVISIBLE);
		                this.lastVisibleItem = -1;
		                this.totalItemCount = totalItemCount;
		                return;
		            }
		 
		            // This is one past the last visible index, so it equals the total count
		            // exactly when the last item (footer included) is on screen.
		            this.lastVisibleItem = firstVisibleItem + visibleItemCount;
		            this.totalItemCount = totalItemCount;
		        }
		        if (onScrollListener != null) {
		            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		        }		
			
		}
		
		 /**
	     * If the list is idle at its end and nothing is loading or refreshing, we display the loading animation and
	     * ask our listener for new data.
	     */
	    @Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
	        // Loads only when idle at the end, with no load running and no refresh, so a fling
	        // does not trigger it and loads never overlap.
	        if ((this.totalItemCount == this.lastVisibleItem) && scrollState == SCROLL_STATE_IDLE) {
	            
	            if (!isLoading&&!self.isRefreshing()) {
	                footerView.setVisibility(View.VISIBLE);
	                footerProgressBar.setVisibility(View.VISIBLE);
	                // Stays true until onLoadComplete is called; until then no further auto-load
	                // is started.
	                this.isLoading = true;
	                loadMore();
	                
	            }
	        }
	        if (onScrollListener != null) {
	            onScrollListener.onScrollStateChanged(view, scrollState);
	        }
	    }
	    /**
	     * Tell our listener that we need to load more data.
	     */
	    public void loadMore() {
	        if (loadMoreListener != null) {
	        	footerView.setVisibility(View.VISIBLE);
	        	loadMoreListener.releaseVelocityTracker();
	        }
	    }
	    
	    /**
	     * Marks the current load as finished and hides the loading footer.
	     */
	    public void onLoadComplete() {
	        this.isLoading = false;
	        hideFooter();
	    }
	    /**
	     * Hides the footer and its progress bar.
	     */
	    public void hideFooter() {
	    	 footerView.setVisibility(View.GONE);
	         footerProgressBar.setVisibility(View.INVISIBLE);
	    }

	    /**
	     * Installs this view as its own scroll listener, to keep the number of items and last visible item index
	     * available, and adds the hidden loading footer.
	     * 
	     * @param context
	     *            the current context
	     */
	    private void initFooter(Context context) {
	        // Registers through the super call so the user-facing setter does not replace the
	        // stored outer listener.
	        super.setOnScrollListener(this);
	        
	        LayoutInflater inflater = LayoutInflater.from(context);
	        footerView = (LinearLayout) inflater.inflate(R.layout.load_more_footer, this, false);
	        footerView.setVisibility(View.GONE);
	        footerProgressBar = (ProgressBar) footerView.findViewById(R.id.load_more_progressBar);
	        this.addFooterView(footerView);
	    }
        /**
         * Keeps the given listener to forward events to, while this list stays the real scroll
         * listener so load-more tracking continues.
         */
        public void setOnScrollListener(OnScrollListener listener) {
            this.onScrollListener = listener;
            super.setOnScrollListener(this);
        }
	}
}
