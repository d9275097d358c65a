/*
 * Shows a horizontally scrolling tab strip where a chosen number of tabs share the view width,
 * with a short underline indicator below the selected tab. init builds a vertical container that
 * holds a RadioGroup of tabs above a thin indicator view. setTabs fills the group with one
 * RadioButton per title and uses each tab's index as its id. A change of checked button, whether
 * from a touch or from setCurrentItemIndex, animates the indicator, scrolls the strip and then
 * tells the OnTabSelectedListener. updateLayout derives the tab, group and indicator sizes from
 * the view width and runs on size changes, on bounds changes and from setTabs once the view has a
 * width.
 */
package com.selbezo.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.duowan.groundhog.mctools.R;

/**
 * 可设置可视数目的横向滚动TAB页面
 *
 */
public class VfansScrollTabpage extends HorizontalScrollView {

    /**
     * Holds one RadioButton per tab, and each button's id is its index, so the checked id is also
     * the selected tab position.
     */
    private RadioGroup radioGroup;
    private View indicator;
    /**
     * Number of tabs that share the view width; setTabs lowers it to the title count when it is
     * larger.
     */
    private int visibleCount = 5;
    private int tabCount;
    /**
     * Pixel width of one tab, set by updateLayout; it is 0 until the first layout, so indicator
     * offsets computed before then are 0.
     */
    private int tabWidth;
    private int tabGap;
    /**
     * Current x translation of the indicator in pixels, used as the start point of the next slide
     * animation.
     */
    private int indicatorOffset = 0;
    private int separatorVerticalMargin;
    private int indicatorHorizontalMargin;
    private OnTabSelectedListener listener;
    private LinearLayout container;

    /**
     * tab选中事件
     *
     */
    public interface OnTabSelectedListener {
        public void onTabSelected(VfansScrollTabpage tabs, int index);
    }

    public VfansScrollTabpage(Context context) {
        super(context);
        init(context);
    }

    public VfansScrollTabpage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VfansScrollTabpage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 设置选中监听
     */
    public void setOnSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Rounds to the nearest pixel: at density 1.5, 1 dp gives 1.5 + 0.5 = 2.0, so 2 px.
     */
    private int dpToPx(float dp) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 初始化
     */
    private void init(Context context) {
        this.setHorizontalScrollBarEnabled(false);

        tabGap = dpToPx(1f);
        separatorVerticalMargin = dpToPx(8f);
        indicatorHorizontalMargin = dpToPx(8f);

        // The container wraps its content horizontally, so it can grow wider than this view, and
        // that extra width is what the strip scrolls over.
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        this.addView(container, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

        radioGroup = new RadioGroup(context);
        radioGroup.setOrientation(LinearLayout.HORIZONTAL);
        container.addView(radioGroup, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        indicator = new View(context);
        indicator.setBackgroundColor(this.getResources().getColor(R.color.tab_indicator_color));
        // This 10 x 3 dp size is only a placeholder until updateLayout sets the real indicator
        // size.
        container.addView(indicator, dpToPx(10f), dpToPx(3f));

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The indicator moves before the listener is told, so the listener sees the strip
                // already heading to the new tab.
                moveIndicator(checkedId);
                if (listener != null)
                    listener.onTabSelected(VfansScrollTabpage.this, checkedId);
            }
        });
    }

    /**
     * 设置TAB页面
     * 
     * @param titles tab文本
     * @param visibleCount 可视tab数量
     */
    public void setTabs(String[] titles, int visibleCount) {
        // Caps the visible count at the number of titles: with 3 titles and a requested 5, each
        // tab takes a third of the width.
        if (visibleCount > titles.length) {
            this.visibleCount = titles.length;
        } else {
            this.visibleCount = visibleCount;
        }
        // Drops the old buttons so the new ids start again at 0 and match the new titles.
        radioGroup.removeAllViews();
        tabCount = titles.length;
        for (int i = 0; i < tabCount; i++) {
            RadioButton radioButton = new RadioButton(getContext());
            radioButton.setId(i);
            radioButton.setChecked(i == 0);

            // BG
            radioButton.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
            radioButton.setPadding(0, 0, 0, 0);
            radioButton.setGravity(Gravity.CENTER);

            // TEXT
            radioButton.setText(titles[i]);
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
            radioButton.setTextColor(-4286343);

            radioGroup.addView(radioButton);
        }
        // Before the first layout the width is 0 and the split would give no usable width, so
        // sizing waits for onSizeChanged.
        if (getWidth() > 0)
            updateLayout();
    }

    /**
     * 获取当前选中项
     */
    public int getCurrentItemIndex() {
        // RadioGroup reports -1 when nothing is checked, which onLayout uses to skip moving the
        // indicator.
        return radioGroup.getCheckedRadioButtonId();
    }

    /**
     * 设置选中项
     */
    public void setCurrentItemIndex(int index) {
        // Clicking a RadioButton that is already checked leaves it checked, so the change
        // listener, and with it the OnTabSelectedListener, does not fire again.
        View v = radioGroup.findViewById(index);
        if (v != null && v instanceof RadioButton)
            v.performClick();
    }

    /**
     * 移动指示器
     */
    private void moveIndicator(final int checkedId) {
        // Slides from the old offset to the new tab's left edge; with 98 px tabs and 2 px gaps,
        // index 3 gives (98 + 2) * 3 = 300 px. Fill-after keeps the view drawn at the end
        // position, because the animation does not move its layout position.
        TranslateAnimation translateAnimation = new TranslateAnimation(indicatorOffset, (tabWidth + tabGap) * checkedId, 0, 0);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        translateAnimation.setInterpolator(linearInterpolator);
        translateAnimation.setDuration(100);
        translateAnimation.setFillAfter(true);
        indicator.startAnimation(translateAnimation);
        indicatorOffset = (tabWidth + tabGap) * checkedId;

        // Scrolls so that the tab left of the selected one stays visible: index 3 targets 300 -
        // 100 = 200 px, and index 0 would go below 0, so it is held at 0.
        final int target = indicatorOffset - tabWidth - tabGap < 0 ? 0 : indicatorOffset - tabWidth - tabGap;
        // Posting the scroll lets any pending layout of the strip finish before it runs.
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(target, 0);
            }
        });
    }

    /**
     * 重新布局
     */
    private void updateLayout() {

        int all = getWidth();
        if (visibleCount <= 0)
            return;
        // Split the view width into visibleCount tabs with visibleCount - 1 gaps between them; 500
        // px, 5 tabs and a 2 px gap give 98 px per tab. A visibleCount of 0 leaves the layout as is.
        tabWidth = (all - (visibleCount - 1) * tabGap) / visibleCount;
        // The group spans every tab plus the gaps between them: 7 tabs of 98 px with 2 px gaps
        // give 686 + 12 = 698 px.
        int radioGroupWidth = tabWidth * tabCount + tabGap * (tabCount - 1);
        // radioGroup布局参数
        LinearLayout.LayoutParams radioGroupParams = new LinearLayout.LayoutParams(radioGroupWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        radioGroupParams.weight = 1;
        radioGroup.setLayoutParams(radioGroupParams);

        // 单选项布局参数
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(tabWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        // 分割线布局参数
        LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(tabGap, ViewGroup.LayoutParams.MATCH_PARENT);
        separatorParams.topMargin = separatorVerticalMargin;
        separatorParams.bottomMargin = separatorVerticalMargin;

        // 布局RadioGroup
        for (int i = 0; i < radioGroup.getChildCount(); ++i) {
            View v = radioGroup.getChildAt(i);
            if (v instanceof RadioButton) {
                // All buttons share one params object, so each one gets the same width and full
                // height.
                v.setLayoutParams(buttonParams);
            } else {
                // Any child that is not a RadioButton gets the gap-wide separator params, inset by
                // 8 dp at the top and bottom.
                v.setLayoutParams(separatorParams);
            }
        }

        // The indicator is 8 dp narrower than a tab on each side, and its left margin centres it
        // under tab 0; the animation's translation then moves it under later tabs.
        LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(tabWidth - indicatorHorizontalMargin * 2, dpToPx(3f));
        indicatorParams.leftMargin = indicatorHorizontalMargin;
        indicatorParams.rightMargin = indicatorHorizontalMargin;
        indicatorParams.bottomMargin = dpToPx(3.5f);
        indicator.setLayoutParams(indicatorParams);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // When the bounds change, the tab width may change too, so the layout is redone and the
        // indicator is sent back to the checked tab's new offset.
        if (changed) {
            updateLayout();
            int checkId = getCurrentItemIndex();
            if (checkId >= 0)
                moveIndicator(checkId);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The layout is recomputed before super is notified, so the new widths are in place for
        // the layout pass this change starts.
        updateLayout();
        super.onSizeChanged(w, h, oldw, oldh);
    }

}
