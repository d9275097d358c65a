/*
 * Horizontally scrolling strip of equal-width text tabs built from a ViewPager's adapter.
 * setViewPager must come before populateTabs, which reads the pager. Page changes, from swipes or
 * tab taps, all go through the pager's change listener, which recolours the tabs and tells the
 * optional tab listener. A tap only moves the pager and does not call the listener directly.
 */
package com.norratia.android.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.media.util.MediaUtils;


/**
 * Row of tabs, one per page of the pager, titled by the adapter's page titles. Tapping a tab shows
 * its page; the tab of the shown page is highlighted.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    public interface OnTabSelectedListener {
        void onTabSelected(int position);
    }

    /**
     * The scroll view's only child, holding the tabs in page order.
     */
    private final LinearLayout strip;
    private ViewPager pager;
    private OnTabSelectedListener tabSelectedListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to the full width when the tabs together are narrower.
        setFillViewport(true);
        strip = new LinearLayout(context);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.tabSelectedListener = listener;
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Each call adds one more page change listener; none is removed here.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                highlight(position);
                if (tabSelectedListener != null) {
                    tabSelectedListener.onTabSelected(position);
                }
            }
        });
        populateTabs();
    }

    /**
     * Builds one tab per page; call again when the adapter's pages change.
     */
    public void populateTabs() {
        // Clears the old tabs so repeated calls do not duplicate them; with no adapter the strip
        // stays empty.
        strip.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        if (adapter == null) {
            return;
        }
        int padding = MediaUtils.dpToPx(12, getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            final int position = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 splits the width evenly among the tabs.
            strip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Colours the current page's tab directly, because no page change event fires for the page
        // already shown.
        highlight(pager.getCurrentItem());
    }

    private void highlight(int position) {
        for (int i = 0; i < strip.getChildCount(); i++) {
            TextView tab = (TextView) strip.getChildAt(i);
            // The child index equals the page position, because tabs are added in adapter order.
            tab.setTextColor(i == position ? MediaUtils.getColorResource("norratiaButtonActive") : Color.GRAY);
        }
    }
}
