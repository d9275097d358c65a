/*
 * ExpandableListView that shows all its rows at full height and never scrolls on its own, for
 * placement inside another scrolling container. Measuring passes an unbounded AT_MOST height, and
 * touch dispatch drops move events.
 */
package com.selbezo.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

public class MyExpandableListView extends ExpandableListView {

    public MyExpandableListView(Context context) {
        super(context);
    }

    public MyExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 拦截MOVE事件，列表自身不滚动
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Only moves are swallowed; down and up events still reach super, so taps on groups and
        // children keep working.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.dispatchTouchEvent(ev);

    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /**
         * 使用最大的AT_MOST高度测量，使列表展开显示全部内容
         */
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        // The size is shifted right by 2 because a MeasureSpec keeps its mode in the top two bits,
        // which makes this the largest size it can hold.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
