/*
 * Base activity that finishes itself on a rightward swipe. dispatchTouchEvent sees every touch
 * before the views do and feeds it to a lazily obtained VelocityTracker. It records the down point
 * and, on release, checks the travel and speed against dp-based thresholds before passing the
 * event on. Subclasses can set contentBounds to keep a screen area from starting the gesture.
 */
package com.duowan.groundhog.mctools.activity.common;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.selbezo.util.DisplayUtil;
import com.umeng.message.PushAgent;

/**
 * 手势返回基类,通过右滑手势关闭Activity
 * 
 */
public class GestureBackBaseActivity extends Activity {
	/**
	 * These are static, so each onCreate replaces the defaults with values converted from dp for
	 * the current display, and all instances share them.
	 */
	private static int minFlingVelocity = 2000;
	private static int minSwipeDistance = 100;
	private static int swipeDistanceLarge = 300;
	private static int maxVerticalDrift = 90;

	private float downRawX;
	private float downRawY;
	private float upRawX;
	private float upRawY;

	public boolean touchInsideContent;
	/**
	 * Must be in screen coordinates, since it is compared with raw touch points; null means no
	 * area is excluded.
	 */
	public Rect contentBounds;

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		trackVelocity(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downRawX = event.getRawX();
			downRawY = event.getRawY();
			checkTouchInside();
			break;
		case MotionEvent.ACTION_UP:
			if (!touchInsideContent) {// 忽略点击内容区域的滑动事件
				upRawX = event.getRawX();
				upRawY = event.getRawY();
				int deltaX = (int) (upRawX - downRawX);
				int deltaY = (int) (upRawY - downRawY);
				int velocityY = getAbsVelocityY();
				int velocityX = getAbsVelocityX();
				// If 50 dp converts to 100 px and 30 dp to 60 px, a release 150 px right and 20 px
				// down, at 800 px/s across and 100 px/s down, passes: 150 > 100, 800 > 100, 150 >
				// 20 and 20 < 60.
				if (deltaX > 0 && ((velocityX > minFlingVelocity && deltaX > minSwipeDistance) || deltaX > minSwipeDistance)
						&& velocityX > velocityY && Math.abs(deltaX) > Math.abs(deltaY) && Math.abs(deltaY) < maxVerticalDrift) {
					finish();
				}
			}
			// Recycled on every release, so the next gesture starts with a fresh tracker.
			releaseVelocityTracker();
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	private void checkTouchInside() {
		if (contentBounds != null && downRawX >= contentBounds.left && downRawX <= contentBounds.right && downRawY >= contentBounds.top && downRawY <= contentBounds.bottom) {
			touchInsideContent = true;
		} else {
			touchInsideContent = false;
		}
	}

	private VelocityTracker velocityTracker;

	private void trackVelocity(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
	}

	private void releaseVelocityTracker() {
		velocityTracker.recycle();
		velocityTracker = null;
	}

	private int getAbsVelocityY() {
		velocityTracker.computeCurrentVelocity(1000);
		return Math.abs((int) velocityTracker.getYVelocity());
	}

	private int getAbsVelocityX() {
		velocityTracker.computeCurrentVelocity(1000);
		return Math.abs((int) velocityTracker.getXVelocity());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		minSwipeDistance = DisplayUtil.dip2px(this, 50);
		swipeDistanceLarge = DisplayUtil.dip2px(this, 150);
		maxVerticalDrift = DisplayUtil.dip2px(this, 30);
		minFlingVelocity = DisplayUtil.dip2px(this, 1000);

		PushAgent.getInstance(this).onAppStart();
	}
}
