/*
 * Slides a header view up and down as a list scrolls, and shows it fully whenever a pager moves.
 * onScroll follows one visible row as an anchor and adds that row's movement since the last
 * callback to the header's translationY, clamped between -slideDistance and 0. When the list goes
 * idle, settle snaps the header fully shown or fully hidden.
 */
package com.norratia.android.ui.adapter;

import android.view.View;
import android.widget.AbsListView;

import android.support.v4.view.ViewPager;

public final class HeaderScrollSlider implements 
	ViewPager.OnPageChangeListener, 
	AbsListView.OnScrollListener {
	private View headerView;
	private int slideDistance;
	
	public HeaderScrollSlider(View headerView, int slideDistance) {
		this.headerView = headerView;
		this.slideDistance = slideDistance;
	}
	
	public void setHeaderView(View headerView) {
		this.headerView = headerView;
	}
	
	public void setSlideDistance(int slideDistance) {
		this.slideDistance = slideDistance;
	}
	
	/**
	 * A value of -1 means the list had no children at the last onScroll; since -1 is not 0, going
	 * idle still settles the header.
	 */
	private int firstVisibleItem = -1;
	private int firstChildTop = 0;
	
	private int anchorTop = 0;
	private int anchorPosition = 0;	
	/**
	 * Null until a list with children scrolls, and again after the anchor leaves view; the next
	 * onScroll then picks the middle child as the new anchor without moving the header.
	 */
	private View anchorView = null;
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (view.getChildCount() > 0) {
			this.firstVisibleItem = firstVisibleItem;
			this.firstChildTop = view.getChildAt(0).getTop();
		} else {
			this.firstVisibleItem = -1;
			this.firstChildTop = 0;
		}
		
		if (this.anchorView == null) {
			if (view.getChildCount() > 0) {
				this.anchorView = view.getChildAt(view.getChildCount() / 2);
				this.anchorTop = anchorView.getTop();
				this.anchorPosition = view.getPositionForView(this.anchorView);
			}
		} else {
			// The position check catches a row that was recycled for another item, whose top would
			// otherwise read as a false jump.
			boolean isAnchorStillInView = (anchorView.getParent() == view && view.getPositionForView(anchorView) == anchorPosition);
			
			if (isAnchorStillInView) {
				int currAnchorTop = this.anchorView.getTop();
				int translationChange = currAnchorTop - this.anchorTop;
				
				float headerTranslationY = this.headerView.getTranslationY() + translationChange;
				
				// Keep the header from scrolling on when we hit the top of the list.
				if (this.firstVisibleItem == 0) {
					headerTranslationY = Math.max(headerTranslationY, this.firstChildTop);
				}
				
				// Example with slideDistance 100: a translation of -30 and an anchor that moved up
				// 20 give -50, which stays inside [-100, 0]; at the top of the list with a first
				// child top of -10, the result becomes -10 instead.
				headerTranslationY = Math.max(Math.min(headerTranslationY, 0), -this.slideDistance);
				
				this.headerView.setTranslationY(headerTranslationY);
				this.anchorTop = currAnchorTop;
			} else {
				this.anchorView = null;
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// At the top of the list the header is left where the top clamp put it, so it lines up
		// with the first row.
		if (scrollState == SCROLL_STATE_IDLE && this.firstVisibleItem != 0) {
			settle();
		}
	}
	
	public void restoreHeader() {
		headerView.setTranslationY(0);
	}
	
	public void hideHeader() {
		headerView.setTranslationY(-this.slideDistance);
	}
	
	public void settle() {
		float translation = Math.abs(headerView.getTranslationY());
		// Past half the distance the header hides; for example, -60 with a distance of 100 gives
		// 60 > 50.
		if (translation > (this.slideDistance / 2.0f)) {
			hideHeader();
		} else {
			restoreHeader();
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Any pager movement shows the header fully.
		restoreHeader();
	}

	@Override
	public void onPageSelected(int position) {
		
	}
}
