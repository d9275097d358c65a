/*
 * ViewPager whose swipe paging is off by default and can be switched on with setCanScroll. Both
 * touch entry points check the same flag, while setCurrentItem keeps working, so pages can still
 * be changed from code.
 */
package com.selbezo.app.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class McViewPager extends ViewPager {
    /**
     * False by default, so a new pager ignores swipes until setCanScroll(true) is called.
     */
    private boolean scrollEnabled =false;
    public McViewPager(Context context) {
        super(context);
    }

    public McViewPager(Context context, AttributeSet set){
        super(context, set);
    }

    public void setCanScroll(boolean canScroll){
        scrollEnabled =canScroll;
    }
    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false while disabled consumes nothing, so the touches go back to the parent.
        if(scrollEnabled){
            return super.onTouchEvent(ev);
        }else{
            return false;
        }

    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item,smoothScroll);
    }
    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepts while disabled, leaving touches to the page's children.
        if(scrollEnabled){
            return super.onInterceptTouchEvent(ev);
        }else{
            return false;
        }

    }
}
