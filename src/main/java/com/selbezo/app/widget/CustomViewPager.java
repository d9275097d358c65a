/*
 * A ViewPager whose swiping stays off until setCanScroll(true), which both touch methods check.
 * When the current entry of MyApplication.tabList is titled "直播", setStopMove(true) blocks
 * interception even if scrolling is enabled.
 */
package com.selbezo.app.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.duowan.groundhog.mctools.MyApplication;

/**
 * 可以手动设置是否能滑动的ViewPager
 * 
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomViewPager(Context context) {
		super(context);
	}

	public void setCanScroll(boolean scroll) {
		this.canScroll = scroll;
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!this.canScroll) {
			return false;
		}
		// An IllegalArgumentException from the base touch handling is logged, and the event counts
		// as unhandled.
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return false;
	}


	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(item, smoothScroll);

	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item);
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int currentItem = getCurrentItem();
		// The tab check runs only when tabList has an entry for the current page; otherwise the
		// common path below decides.
		if(MyApplication.tabList!=null&&MyApplication.tabList.size()>0&&MyApplication.tabList.size() > currentItem) {
			if (!MyApplication.tabList.get(currentItem).getTitle().equals("直播")) {
				if (!this.canScroll) {
					return false;
				}
				// On other tabs a caught exception falls through to the code below, which tries
				// interception once more and catches only IllegalArgumentException.
				try {
					return super.onInterceptTouchEvent(ev);
				} catch (IllegalArgumentException | IllegalStateException e) {
					e.printStackTrace();
				}
			} else if(stopMove){
				return false;
			}
		}
		if (!this.canScroll) {
			return false;
		}
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return false;
	}

	public void setStopMove(boolean stopMove) {
		this.stopMove = stopMove;
	}

	/**
	 * Defaults to false, so a new pager ignores swipes until this is enabled.
	 */
	private boolean canScroll = false;
	private boolean stopMove = false;
}
