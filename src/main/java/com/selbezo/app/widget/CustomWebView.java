/*
 * A WebView that forwards every scroll position change to one optional ScrollChangeListener after
 * the base class has handled it. The listener receives the new and old horizontal and vertical
 * offsets.
 */
package com.selbezo.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CustomWebView extends WebView{

	public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public CustomWebView(Context context) {
		super(context);
	}
	
	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// 滚动位置变化时通知监听器
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if(null!=scrollListener){
			scrollListener.onScrollChanged2(l, t, oldl, oldt);
		}
	}
	
	public interface ScrollChangeListener{
		void onScrollChanged2(int l2, int t2, int oldl2, int oldt2);
	}
	
	/**
	 * Holds a single listener, so a new one replaces the old, and null stops the calls.
	 */
	public void setOnCustomScroolChangeListener(ScrollChangeListener listener){
        scrollListener=listener;
    }
	ScrollChangeListener scrollListener;

}
