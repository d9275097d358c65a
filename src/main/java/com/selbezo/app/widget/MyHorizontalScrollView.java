/*
 * Builds a horizontally scrolling row of radio-button tabs with a sliding cursor under the
 * selected tab, an optional divider and optional arrow drawables between tabs. Constructors read
 * styling from XML attributes or defaults and create the container, tab group, divider and cursor.
 * A setup call must follow to supply the tab count, the titles or tab entities, the pager and an
 * optional callback; it then lays out the tabs. Checking a tab moves the cursor, scrolls the bar
 * when there are enough tabs, and either passes the index to the callback as text or switches the
 * pager.
 */
package com.selbezo.app.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.selbezo.model.entity.HeadLineNewsTabs;
import com.selbezo.util.ArgsCallback;

import java.util.List;

public class MyHorizontalScrollView extends HorizontalScrollView {
	private Context context;
	private RadioGroup tabGroup;
	private ViewPager pager;
	/**
	 * Divisor for itemWidth, so it must be nonzero when setup runs; it may differ from the number
	 * of tabs actually added.
	 */
	private int tabCount;
	/**
	 * 游标的左边距
	 */
	private int cursorOffset;
	/**
	 * 游标高度
	 */
	private int cursorHeight;
	/**
	 * 单个TAB宽度
	 */
	private int itemWidth;
	private int screenWidth;
	private View cursor;
	private View divider;
	private LayoutInflater inflater;
	private List<HeadLineNewsTabs> tabs;
	private int textColor;
	private int arrowWidth;
	private int arrowHeight;
	private int dividerColor;
	private int backgroundColor;
	private int currentIndex = 0;
	private ArgsCallback tabListener;

	private int cursorResId;
	private int cursorColor;
	private int arrowResId;
	private Drawable arrowDrawable;
	/**
	 * Left offset in pixels where the cursor animation last ended; the next animation starts from
	 * here.
	 */
	private int currentX;
	/**
	 * Scroll x that places the tab before the selected one at the left edge; moveCursor sets it
	 * and scrollRunnable reads it.
	 */
	private int targetScroll;
	private String[] titles;
	private int indicatorWidth;
	private int indicatorHeight;
	private int barHeight;
	private ColorStateList textColors;
	private RelativeLayout container;
	/**
	 * Width in dp taken away from the screen width before the rest is split among the tabs.
	 */
	private int reservedWidth = 0;// dp

	public void setup(Activity activity, int tabCount, String[] titles,
			ViewPager pager) {
		// Resolves to the overload taking a ViewPager and an ArgsCallback, which passes a null tab
		// list, so the titles supply the tabs and the pager is switched on selection.
		setup(activity, tabCount, titles, pager, null);
	}

	public void setup(Activity activity, int tabCount, String[] titles,
			List<HeadLineNewsTabs> list, ViewPager pager, ArgsCallback tabListner) {
		this.context = activity;
		inflater = LayoutInflater.from(context);
		this.titles = titles;
		this.tabCount = tabCount;
		this.pager = pager;
		this.tabListener = tabListner;
		this.tabs = list;
		// Each call appends another set of tabs to tabGroup, so setup runs once per view.
		this.layoutTabs();
	}

	public void setup(Activity activity, int tabCount, String[] titles,
			List<HeadLineNewsTabs> list, ViewPager pager,
			ArgsCallback tabListner, int width) {
		this.context = activity;
		inflater = LayoutInflater.from(context);
		this.titles = titles;
		this.tabCount = tabCount;
		this.pager = pager;
		this.tabListener = tabListner;
		this.tabs = list;
		// The only overload that sets reservedWidth; the others keep its earlier value, which is 0
		// by default.
		this.reservedWidth = width;
		this.layoutTabs();
	}

	public void setup(Activity activity, int tabCount, String[] titles,
			ViewPager pager, ArgsCallback tabListner) {
		setup(activity, tabCount, titles, null, pager, tabListner);
	}

	public MyHorizontalScrollView(Context context) {
		super(context);
		initAttributes(context, null);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}

	public int dpToPx(float dp) {
		DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();
		// Rounds to the nearest pixel; for example, 0.5 dp at density 3 gives 1.5 + 0.5 = 2.
		return (int) (dp * (displayMetrics.density) + 0.5f);
	}

	public void initAttributes(Context context, AttributeSet attrs) {
		this.context = context;
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Full display width in pixels; the tab widths and the default divider width come from it.
		this.screenWidth = wm.getDefaultDisplay().getWidth();
		if (attrs != null) {
			TypedArray attributes = context.obtainStyledAttributes(attrs,
					R.styleable.MyHorizontalScrollView);
			// Attributes are read by position in the MyHorizontalScrollView styleable; -1 marks a
			// missing cursor or arrow resource.
			cursorResId = attributes.getResourceId(1, -1);
			arrowResId = attributes.getResourceId(3, -1);
			backgroundColor = attributes
					.getColor(0,
							Color.parseColor("#F2F2F2"));
			cursorColor = attributes.getColor(2, getResources()
							.getColor(R.color.green));
			// A divider is created below only when this is not -1, which is also the value used
			// when the attribute is absent.
			dividerColor = attributes.getColor(6, -1);
			indicatorWidth = (int) attributes.getDimension(7,
					screenWidth);
			indicatorHeight = (int) attributes.getDimension(8,
					dpToPx(0.5f));

			arrowHeight = (int) attributes.getDimension(5,
					dpToPx(25));
			arrowWidth = (int) attributes.getDimension(4,
					dpToPx(0.5f));
			barHeight = (int) attributes.getDimension(9,
					dpToPx(38));

			textColor = attributes.getColor(10, getResources()
							.getColor(R.color.commend_text));
			textColors = attributes
					.getColorStateList(11);
			// Falls back to the shared color state list when the attribute is missing.
			if (textColors == null) {
				textColors = getResources().getColorStateList(
						R.color.checkbox_horizotal_color);
			}
			attributes.recycle();
		} else {
			// Without attributes, no cursor image and no arrow are used, so the cursor becomes a
			// colored bar.
			cursorResId = -1;
			arrowResId = -1;
			backgroundColor = getResources().getColor(R.color.white);
			cursorColor = Color.parseColor("#80C26A");
			dividerColor = Color.parseColor("#eee0c9");
			textColors = getResources().getColorStateList(
					R.color.checkbox_horizotal_color);
			indicatorWidth = screenWidth;
			indicatorHeight = dpToPx(0.5f);
			arrowHeight = dpToPx(25);
			arrowWidth = dpToPx(0.5f);
			barHeight = dpToPx(38);
		}
		RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, barHeight);
		container=new RelativeLayout(context);
		tabGroup = new RadioGroup(context);
		// This background is replaced below whenever backgroundColor is not -1.
		tabGroup.setBackgroundColor(textColor);
		tabGroup.setOrientation(RadioGroup.HORIZONTAL);
		tabGroup.setLayoutParams(lp);
		container.addView(tabGroup);
		addView(container);
		if (dividerColor != -1) {
			divider = new View(context);
			divider.setBackgroundColor(dividerColor);
			RelativeLayout.LayoutParams dlp = new RelativeLayout.LayoutParams(
					indicatorWidth, indicatorHeight);
			dlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
					RelativeLayout.CENTER_HORIZONTAL);
			divider.setLayoutParams(dlp);
			container.addView(divider);
		}
		// The cursor is built only once: an ImageView with the given resource when one exists,
		// otherwise a 3 dp bar in cursorColor.
		if (this.cursor == null) {
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
					RelativeLayout.CENTER_HORIZONTAL);
			if (cursorResId != -1) {
				this.cursor = new ImageView(context);
				this.cursor.setBackgroundResource(cursorResId);
				((ImageView) cursor).setScaleType(ImageView.ScaleType.CENTER);

				this.cursor.setLayoutParams(lp1);
			} else if (cursorColor != -1) {
				cursorHeight = dpToPx(3);
				this.cursor = new TextView(context);
				this.cursor.setBackgroundColor(cursorColor);
				this.cursor.setLayoutParams(lp1);
			}
			container.addView(this.cursor);
		}
		// A failure to load the arrow is only logged, and the tabs are then built without arrows.
		try {
			if (arrowResId != -1) {
				this.arrowDrawable = this.getResources().getDrawable(
						arrowResId);
				if (arrowDrawable != null) {
					// Bounds are needed because addTab uses setCompoundDrawables, which draws with
					// the drawable's own bounds.
					arrowDrawable.setBounds(0, 0, arrowWidth, arrowHeight);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// When a background color is set, the tab group fills the container and takes that color,
		// replacing the bar-height params set above.
		if(backgroundColor!=-1){
			
			this.tabGroup.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
			this.tabGroup.setBackgroundColor(backgroundColor);
		}
	}

	private void layoutTabs() {
		// Example: a 1080 px screen, reservedWidth 40 dp at density 3 (120 px) and tabCount 4 give
		// (1080 - 120) / 4 = 240 px per tab.
		this.itemWidth = (screenWidth - dpToPx(reservedWidth)) / tabCount;
		this.layoutCursor();
		addTabs();
		// The listener is attached after addTabs, so checking the first tab during creation
		// neither calls tabListener nor moves the pager.
		this.tabGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// checkedId is used as a child index, which works because addTab gives
						// each button its index as id.
						if (tabGroup.getChildAt(checkedId) != null) {
							lastIndex = currentIndex;
							currentIndex = checkedId;
							moveCursor(checkedId);
							if (tabListener != null) {
								// The callback gets the index as a decimal string, for example
								// "2"; the pager is switched only when no callback is set.
								tabListener.handle(currentIndex + "");
							} else {
								pager.setCurrentItem(currentIndex);
							}
						}

					}
				});
	}

	private void layoutCursor() {
		if (this.cursor instanceof ImageView) {
			final int cursorWidth = cursor.getMeasuredWidth();
			// An image cursor keeps its own width and is centered under the tab by a left margin
			// of half the spare width; for example, itemWidth 240 and a 60 px image give (240 -
			// 60) / 2 = 90.
			cursorOffset = (itemWidth - cursorWidth) / 2;
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cursor
					.getLayoutParams();
			lp.leftMargin = cursorOffset;
			cursor.setLayoutParams(lp);
		} else {
			// A plain bar cursor spans the whole tab width and uses cursorHeight, which is 3 dp
			// for the colored bar.
			cursorOffset = 0;
			ViewGroup.LayoutParams lp = cursor.getLayoutParams();
			lp.width = itemWidth;
			if (cursorHeight > -1) {
				lp.height = cursorHeight;
			}
			cursor.setLayoutParams(lp);
		}
	}

	private void addTabs() {
		// A non-empty tab list takes precedence over titles, and the arrow rule in addTab counts
		// against that list's size.
		if (tabs != null && tabs.size() > 0) {
			for (int i = 0; i < tabs.size(); i++) {
				addTab(i, tabs.get(i).getTitle(), tabs.size());
			}
		} else if (titles != null) {
			for (int i = 0; i < titles.length; i++) {
				addTab(i, titles[i], titles.length);
			}
		}
	}

	public void setTabText(int index, String text) {
		if (tabGroup != null && tabGroup.getChildCount() > 0) {
			RadioButton rb = (RadioButton) tabGroup.getChildAt(index);
			rb.setText(text);
		}

	}

	/**
	 * Gives each button its index as id, which onCheckedChanged relies on; only the first tab
	 * starts checked.
	 */
	public void addTab(int index, String title, int size) {
		RadioButton rb = new RadioButton(context);
		rb.setTextColor(textColors);
		rb.setGravity(Gravity.CENTER);
		rb.setTextSize(14f);
		rb.setBackgroundColor(backgroundColor);
		rb.setButtonDrawable(android.R.color.transparent);
		rb.setCompoundDrawables(null, null, null, null);
		rb.setChecked(index == 0 ? true : false);
		rb.setText(title);
		rb.setId(index);
		rb.setLayoutParams(new FrameLayout.LayoutParams(itemWidth,
				FrameLayout.LayoutParams.MATCH_PARENT));
		// Every tab except the last gets the arrow on its right, with 5 dp of vertical padding.
		if (arrowDrawable != null && index < size - 1) {
			rb.setPadding(0, dpToPx(5), 0, dpToPx(5));
			rb.setCompoundDrawables(null, null, arrowDrawable, null);
		} else {
			rb.setPadding(0, 0, 0, 0);
		}
		tabGroup.addView(rb);
	}

	/**
	 * Replaces the tab's right-hand drawable, including any arrow, with a small red dot raised 3
	 * dp by its negative top bound, and widens the horizontal padding to 40 dp on each side.
	 */
	public void setRedPointItem(int index) {
		if (tabGroup != null && tabGroup.getChildAt(index) != null) {
			RadioButton v = (RadioButton) tabGroup.getChildAt(index);
			Drawable redPoint = getResources().getDrawable(
					R.drawable.message_red);
			redPoint.setBounds(0, -dpToPx(3f), dpToPx(8f), dpToPx(5f));
			v.setPadding(dpToPx(40f), 0, dpToPx(40f), 0);
			v.setCompoundDrawables(null, null, redPoint, null);
		}
	}

	/**
	 * Removes every compound drawable, so an arrow set by addTab is removed as well.
	 */
	public void clearTabDrawable(int index) {
		if (tabGroup != null && tabGroup.getChildAt(index) != null) {
			RadioButton v = (RadioButton) tabGroup.getChildAt(index);
			v.setCompoundDrawables(null, null, null, null);
		}
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	/**
	 * Index that was checked before the latest change; it is compared with currentIndex to tell
	 * the scroll direction.
	 */
	private int lastIndex;
	private Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			// With fewer than 5 tabs, the bar never scrolls on its own.
			if (tabCount < 5) {
				return;
			}
			// Example with 6 tabs and itemWidth 200: moving from tab 2 to tab 3 is rightward and 3
			// >= 2, so the bar scrolls to 600 - 200 = 400; moving from tab 1 to tab 0 is leftward
			// and 0 - 1 < 0, so it stays put.
			if (lastIndex < currentIndex) {// 右滚动
				if (currentIndex >= 2) {
					smoothScrollTo(targetScroll, 0);
				}
			} else {// 左滚动
				if (tabCount - currentIndex >= 2 && currentIndex - 1 >= 0) {
					smoothScrollTo(targetScroll, 0);
				}
			}
		}
	};

	/**
	 * Sets currentIndex before clicking, so onCheckedChanged then records lastIndex equal to
	 * currentIndex and scrollRunnable takes its left-scroll branch; an index equal to the current
	 * one does nothing.
	 */
	public void setCurrentItem(int index) {
		if (currentIndex != index) {
			currentIndex = index;
			if (tabGroup.getChildAt(index) != null) {
				((RadioButton) tabGroup.getChildAt(index)).performClick();
			}
		}
	}

	private void moveCursor(int index) {
		// Animates from where the last animation ended to the new tab's left edge; fill-after
		// keeps the cursor there, because the animation does not move its layout position.
		TranslateAnimation ta = new TranslateAnimation(currentX, itemWidth
				* index, 0, 0);
		ta.setInterpolator(new LinearInterpolator());
		ta.setDuration(100);
		ta.setFillAfter(true);
		this.cursor.startAnimation(ta);
		currentX = itemWidth * index;
		// One tab width back, so the previous tab stays visible at the left after the scroll.
		targetScroll = currentX - itemWidth;
		// Posted so the scroll runs after the current event has been handled.
		post(scrollRunnable);
	}
}
