/*
 * Wraps VfansScrollTabpage so callers receive this class in tab callbacks and can read and change
 * tab labels. populateTabs keeps a copy of the titles, and its length bounds every index lookup.
 */
package com.selbezo.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;

/**
 * 横向滚动TAB页面: the VfansScrollTabpage strip with its own selection listener and tab text
 * access. Tab i is the radio button with id i.
 */
public class ScrollTabpage extends VfansScrollTabpage {

    private String[] titles = new String[0];

    /**
     * tab选中事件
     */
    public interface OnTabSelectedListener {
        void onTabSelected(ScrollTabpage tabpage, int index);
    }

    public ScrollTabpage(Context context) {
        super(context);
    }

    public ScrollTabpage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSelectedListener(final OnTabSelectedListener listener) {
        // The caller's listener is wrapped so it is handed this ScrollTabpage. A null listener
        // still installs a wrapper, which then does nothing.
        super.setOnSelectedListener(new VfansScrollTabpage.OnTabSelectedListener() {
            @Override
            public void onTabSelected(VfansScrollTabpage tabs, int index) {
                if (listener != null) {
                    listener.onTabSelected(ScrollTabpage.this, index);
                }
            }
        });
    }

    /**
     * 设置TAB页面. An empty title list leaves the strip as it is, since no tab could fill it.
     */
    public void populateTabs(String[] titles, int visibleCount) {
        if (titles.length == 0) {
            return;
        }
        // A copy, so later changes to the caller's array do not change the tab count.
        this.titles = titles.clone();
        setTabs(titles, visibleCount);
    }

    public int getTabCount() {
        return titles.length;
    }

    public String getTabText(int index) {
        RadioButton tab = getTab(index);
        return tab == null ? null : tab.getText().toString();
    }

    public void setTabText(int index, String text) {
        RadioButton tab = getTab(index);
        if (tab != null) {
            tab.setText(text);
        }
    }

    private RadioButton getTab(int index) {
        // Indexes outside the populated tabs give null, so getTabText returns null and setTabText
        // does nothing.
        if (index < 0 || index >= titles.length) {
            return null;
        }
        // Looks the tab up by the id equal to its index. A view with that id that is not a
        // RadioButton counts as missing.
        View v = findViewById(index);
        return v instanceof RadioButton ? (RadioButton) v : null;
    }
}
