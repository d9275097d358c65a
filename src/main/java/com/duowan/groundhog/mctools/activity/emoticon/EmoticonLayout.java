/*
 * A swipeable emoticon panel: setEmoticons lays out every group's pages in one ViewPager, one
 * GridView per page. It also builds a row of group icons (the switcher) and page dots for the
 * current group. A global pager index is mapped back to its group and in-group page by walking the
 * cumulative page counts. On each page change a lock overlay is shown or hidden based on the group
 * name, login, medal, user level or VIP state. While the lock icon is visible, emoticon taps are
 * not passed on. The constructors run initViews, and setEmoticons must be called before the pager
 * has any content.
 */
package com.duowan.groundhog.mctools.activity.emoticon;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.vip.VipPayNeedActivity;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.widget.OptimizedClickView;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;

import java.util.ArrayList;
import java.util.List;

public class EmoticonLayout extends RelativeLayout implements AdapterView.OnItemClickListener {

	private ViewPager pager;
	/**
	 * Group order defines global page numbering: group k's pages follow all pages of the groups
	 * before it.
	 */
	private List<EmoticonGroup> emoticons;
	/**
	 * Global pager index; also selects the grid adapter in onItemClick.
	 */
	private int currentPage;
	private EmoticonGroup currentEmoticon;
	/**
	 * Parallel to gridAdapters: entry i of both lists belongs to global page i.
	 */
	private ArrayList<View> pageViews;
	private List<EmoticonAdapter> gridAdapters;
	private LinearLayout dotsLayout;
	private LinearLayout switcherLayout;
	/**
	 * Group whose dots are currently built; onPageSelected compares it to decide between
	 * rebuilding and moving the highlighted dot.
	 */
	private EmoticonGroup shownEmoticon;
	private TextView lockTip;
	private ImageView lockIcon;
	private OptimizedClickView lockCover;

	private EmoticonListener listener;

	public EmoticonLayout(Context context) {
		super(context);
		initViews();
	}

	public EmoticonLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public EmoticonLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	/**
	 * Order matters: pages are built first, group 0 becomes current before updateSwitcher reads
	 * its id, then the adapter is set. An empty list makes get(0) throw; the exception is
	 * swallowed and the pager gets no adapter.
	 */
	public void setEmoticons(List<EmoticonGroup> emoticons, EmoticonListener listener) {
		try {
			this.emoticons = emoticons;
			this.listener = listener;
			createPages();
			currentEmoticon = this.emoticons.get(0);
			currentEmoticon.showingPageIndex = 0;
			updateSwitcher();
			refreshDots();
			pager.setAdapter(new EmoticonPagerAdapter(pageViews));
		} catch (Exception e) {
		}

	}

	/**
	 * Inflates the layout, attaches it, finds the child views and installs the page listener that
	 * drives the switcher, dots and lock overlay.
	 */
	private void initViews() {
		try {
			View view = LayoutInflater.from(getContext()).inflate(R.layout.emoticon_layout, null);
			if (view == null) {
				return;
			}
			addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			dotsLayout = (LinearLayout) findViewById(R.id.ad_dot);
			switcherLayout = (LinearLayout) findViewById(R.id.emoticon_switcher_view);
			lockTip = (TextView) findViewById(R.id.emoticon_lock_tip);
			lockIcon = (ImageView) findViewById(R.id.emoticon_lock_icon);
			lockCover = (OptimizedClickView) findViewById(R.id.emoticon_lock_cover);
			pager = (ViewPager) findViewById(R.id.pager);
			pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int page) {
					try {
						// currentPage must be set before getCurrentEmoticon, which reads it to
						// find the group.
						currentPage = page;
						currentEmoticon = getCurrentEmoticon();
						Log.i("sss", "currentPageIndex:" + currentPage + ", currentEmoticon:" + currentEmoticon.name
								+ ", currentEmoticon.showingPageIndex:" + currentEmoticon.showingPageIndex);
						// Entering a different group rebuilds the highlight and dots; staying
						// inside one group only moves the highlighted dot.
						if (currentEmoticon.id != shownEmoticon.id) {
							updateSwitcher();
							refreshDots();
						} else {
							updateDots(page);
						}

						MyApplication mma = MyApplication.getInstance();
						if (currentEmoticon.name.equals("MC表情")) {
							lockCover.setOnClickListener(null);
							// Hints are indexed by the page within the group; a null hint means
							// that page has no lock.
							Spanned tip = currentEmoticon.hints.get(currentEmoticon.showingPageIndex);
							if (tip != null) {
								if (mma.isLoggedIn()) {
									String tag = null;
									// The medal id checked depends on whether the build channel
									// equals the debug channel.
									if (NetToolUtil.channel != null && NetToolUtil.channel.equals(NetToolUtil.debugChannel)) {
										tag = "29";
									} else {
										tag = "43";
									}
									// A matching medal or level 6 unlocks every page. Level 5
									// unlocks only global pager index 1, so a level-5 user on
									// index 2 falls through to the locked state.
									if (mma.medalIds != null && mma.medalIds.contains(tag)) {
										lockTip.setText("");
										lockIcon.setVisibility(RelativeLayout.INVISIBLE);
										lockCover.setVisibility(RelativeLayout.GONE);
										setBackgroundColor(0xfffffbe9);
										return;
									}
									// 等级6. 和勋章可以直接看6级表情
									else if (mma.userLevel >= 6) {
										lockTip.setText("");
										lockIcon.setVisibility(RelativeLayout.INVISIBLE);
										lockCover.setVisibility(RelativeLayout.GONE);
										setBackgroundColor(0xfffffbe9);
										return;
									}
									// 等级5. 对应lv5的表情.和勋章能看5级表情
									else if (mma.userLevel >= 5 && mma.userLevel < 6 && page == 1) {
										lockTip.setText("");
										lockIcon.setVisibility(RelativeLayout.INVISIBLE);
										lockCover.setVisibility(RelativeLayout.GONE);
										setBackgroundColor(0xfffffbe9);
										return;
									}
								}
								// Locked state: showLevelHint replaces the tip text, and the lock
								// icon's visibility then makes onItemClick ignore taps.
								lockTip.setText(tip);
								showLevelHint(lockTip, page);
								lockIcon.setVisibility(RelativeLayout.VISIBLE);
								lockCover.setVisibility(RelativeLayout.VISIBLE);
								setBackgroundColor(0xfffde0c6);
							} else {
								setBackgroundColor(0xfffffbe9);
								lockTip.setText("");
								lockIcon.setVisibility(RelativeLayout.INVISIBLE);
								lockCover.setVisibility(RelativeLayout.GONE);
							}

						} else if (currentEmoticon.name.equals("VIP表情") || currentEmoticon.name.equals("VIP表情-1")) {
							// Both VIP group names use the same VIP check.
							showVipLock();
						} else {
							setBackgroundColor(0xfffffbe9);
							lockTip.setText("");
							lockIcon.setVisibility(RelativeLayout.INVISIBLE);
							lockCover.setVisibility(RelativeLayout.GONE);
						}
					} catch (Exception e) {
					}
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageScrollStateChanged(int arg0) {

				}

			});
		} catch (Exception e) {
		}
	}

	/**
	 * Members see the page unlocked and an event is logged. Others get the link text and a cover
	 * whose tap opens the pay screen, logging type 1 if membership has expired and 0 otherwise.
	 */
	private void showVipLock() {
		if (MyApplication.getInstance().isVip()) {
			lockTip.setText("");
			lockIcon.setVisibility(RelativeLayout.INVISIBLE);
			lockCover.setVisibility(RelativeLayout.GONE);
			setBackgroundColor(0xfffffbe9);
			StatisticsUtil.onEvent(getContext().getApplicationContext(), "vip_emoticons_click", "");
		} else {
			setVipLink(lockTip);
			lockIcon.setVisibility(RelativeLayout.VISIBLE);
			lockCover.setVisibility(RelativeLayout.VISIBLE);
			setBackgroundColor(0xfffde0c6);
			lockCover.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), VipPayNeedActivity.class);
					intent.putExtra("EXTRA_INT_VIP_FROM", 3);
					getContext().startActivity(intent);
					int mType = MyApplication.getInstance().isVipExpired() ? 1 : 0;
					StatisticsUtil.onEvent(getContext().getApplicationContext(), "vip_from_emoticons_click/@type:" + mType, "");
				}
			});
		}
	}

	/**
	 * Builds the sentence from plain text, a green underlined clickable span and trailing text.
	 * The link movement method is needed for the span to receive clicks.
	 */
	private void setVipLink(TextView tv) {
        try {
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            tv.setText("当前表情属于锁定状态，您需要成为");
            Spanned lv5Spanned = Html.fromHtml("盒子会员");
            SpannableString spanLv5 = new SpannableString(lv5Spanned);
            spanLv5.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    McLauncherUtil.handleUrlScheme(getContext(), "activity://{\"body\":{\"activity\":\"com.duowan.groundhog.mctools.activity.vip.VipPayNeedActivity\"}}");
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#80c269"));
                    ds.setUnderlineText(true);
                }
            }, 0, spanLv5.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.append(spanLv5);
            tv.append("才可以使用");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Walks the groups, adding page counts, to find the one whose range holds currentPage. It also
	 * stores the in-group index. Example: groups of 1, 3 and 2 pages with currentPage 2 give the
	 * second group (range 1–3) at showingPageIndex 1. Past the last page it returns null.
	 */
	private EmoticonGroup getCurrentEmoticon() {
		int i = 0;
		for (EmoticonGroup group : emoticons) {
			if (currentPage >= i && currentPage < group.pageCount + i) {
				currentEmoticon = group;
				currentEmoticon.showingPageIndex = currentPage - i;
				return currentEmoticon;
			}
			i += group.pageCount;
		}
		return null;
	}

	/**
	 * Only global pages 1 and 2 get a level label (LV5 or LV6) plus a clickable medal link. Any
	 * other page returns after only the opening text is set.
	 */
	private void showLevelHint(TextView tv, int page) {
        try {
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            tv.setText("登录盒子，升级到");
            Spanned lv5Spanned;
            if (page == 1) {
                lv5Spanned = Html.fromHtml("<font color=\"#80c269\">LV5</font>或通过签到取得");
            } else if (page == 2) {
                lv5Spanned = Html.fromHtml("<font color=\"#80c269\">LV6</font>或通过签到取得");
            } else {
                return;
            }
            tv.append(lv5Spanned);
            Spanned medalSpanned = Html.fromHtml("年度勋章");
            SpannableString spanMedal = new SpannableString(medalSpanned);
            spanMedal.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    McLauncherUtil.handleUrlScheme(getContext(), "activity://{\"body\":{\"activity\":\"com.duowan.groundhog.mctools.activity.mycontribute.MedalInfoActivity\",\"after_open\":\"\"},\"extra\":{\"medalId\":43}}");
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#80c269"));
                    ds.setUnderlineText(true);
                }
            }, 0, spanMedal.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.append(spanMedal);
            tv.append("即可解锁");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Clears every dot, then marks the one at the group's in-group index. Groups with a single
	 * page have no dots and are skipped.
	 */
	private void updateDots(int page) {
		if (currentEmoticon == null) {
			return;
		}
		try {
			if (dotsLayout != null) {
				int total = dotsLayout.getChildCount();
				if (total > 0) {
					for (int i = 0; i < total; ++i) {
						ImageView dot = (ImageView) dotsLayout.getChildAt(i);
						dot.setImageResource(R.drawable.dot_nor);
					}
					ImageView dot = (ImageView) dotsLayout.getChildAt(currentEmoticon.showingPageIndex);
					dot.setImageResource(R.drawable.dot_pre);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The icons are created only on the first call, and hidden entirely when there are fewer than
	 * two groups. Later calls only recolor them, assuming child i still matches group i.
	 */
	private void updateSwitcher() {
		final int count = switcherLayout.getChildCount();
		if (count < 1) {
			if (emoticons != null && emoticons.size() > 1) {
				int index = 0;
				for (final EmoticonGroup group : emoticons) {
					ImageView imageView = new ImageView(getContext());
					if (group.id == currentEmoticon.id) {
						imageView.setBackgroundColor(0xfffaedda);
					} else {
						imageView.setBackgroundColor(0x0);
					}

					imageView.setImageResource(group.iconRes);
					imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtil.dip2px(getContext(), 69), LinearLayout.LayoutParams.MATCH_PARENT);
					switcherLayout.addView(imageView, layoutParams);
					// Each icon captures its group's first global page, the running sum of earlier
					// page counts; with groups of 1, 3 and 2 pages these are 0, 1 and 4.
					final int tempIndex = index;
					imageView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							pager.setCurrentItem(tempIndex, false);
							currentEmoticon = group;
							currentEmoticon.showingPageIndex = 0;
							currentPage = tempIndex;
							updateSwitcher();
						}
					});
					index += group.pageCount;
				}
			} else {
				switcherLayout.setVisibility(View.GONE);
			}
		} else {
			try {
				for (int i = 0; i < count; ++i) {
					EmoticonGroup group = emoticons.get(i);
					ImageView imageView = (ImageView) switcherLayout.getChildAt(i);
					if (group.id == currentEmoticon.id) {
						imageView.setBackgroundColor(0xfffaedda);
					} else {
						imageView.setBackgroundColor(0x0);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds one dot per page only for multi-page groups. shownEmoticon is recorded even when no
	 * dots are added.
	 */
	private void refreshDots() {
		dotsLayout.removeAllViews();
		if (currentEmoticon == null) {
			return;
		}
		if (currentEmoticon.pageCount > 1) {
			for (int i = 0; i < currentEmoticon.pageCount; ++i) {
				ImageView imageView = new ImageView(getContext());
				if (i == currentEmoticon.showingPageIndex) {
					imageView.setImageResource(R.drawable.dot_pre);
				} else {
					imageView.setImageResource(R.drawable.dot_nor);
				}
				imageView.setPadding(8, 0, 8, 0);
				dotsLayout.addView(imageView);
			}
		}
		shownEmoticon = currentEmoticon;
	}

	/**
	 * Creates grids group by group and page by page, in the same order getCurrentEmoticon counts
	 * offsets, so the two stay consistent.
	 */
	private void createPages() {
		if (emoticons == null || emoticons.size() < 1) {
			return;
		}

		pageViews = new ArrayList<View>();
		gridAdapters = new ArrayList<EmoticonAdapter>();
		for (EmoticonGroup group : emoticons) {
			for (int i = 0; i < group.pageCount; ++i) {
				View view = LayoutInflater.from(getContext()).inflate(R.layout.emoticon_grid_layout, null);
				GridView grid = (GridView) view.findViewById(R.id.grid);
				EmoticonAdapter adapter = new EmoticonAdapter(getContext(), group, i);
				grid.setAdapter(adapter);
				gridAdapters.add(adapter);
				grid.setOnItemClickListener(this);
				grid.setNumColumns(group.columns);
				grid.setBackgroundColor(0x0);
				grid.setHorizontalSpacing(1);
				grid.setVerticalSpacing(1);
				grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
				grid.setCacheColorHint(0);
				grid.setSelector(new ColorDrawable(0));
				grid.setGravity(Gravity.CENTER);
				pageViews.add(view);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter is picked by global page, relying on gridAdapters being in pager order.
		EmoticonAdapter adapter = gridAdapters.get(currentPage);
		Emoticon emoticon = adapter.getEmoticon(position);
		// The delete key goes to onBackspace even when the page is locked. Cells with no name are
		// ignored.
		if (emoticon.resId == R.drawable.emoticon_delete) {
			listener.onBackspace(true);
		} else if (emoticon.name == null) {
			return;
		} else if (listener != null && lockIcon.getVisibility() != VISIBLE) {
			listener.onEmoticonSelected(currentEmoticon, emoticon);
		}
	}

	/**
	 * Serves the prebuilt page views: instantiateItem attaches the view and returns it as its own
	 * key, which isViewFromObject checks by identity.
	 */
	public class EmoticonPagerAdapter extends PagerAdapter {

		private List<View> pages;

		public EmoticonPagerAdapter(List<View> pages) {
			this.pages = pages;
		}

		@Override
		public int getCount() {
			if (pages != null) {
				return pages.size();
			}
			return 0;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pages.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pages.get(position));
			return pages.get(position);
		}
	}

	public interface EmoticonListener {
		void onEmoticonSelected(EmoticonGroup group, Emoticon emoticon);

		boolean onBackspace(boolean longPress);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Touches inside a visible lock cover also go to the cover's own handler, and normal
		// dispatch still runs afterwards.
		if (lockCover.getVisibility() == View.VISIBLE && McLauncherUtil.isTouchInsideView(ev, lockCover)) {
			lockCover.handleTouch(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 重新检测VIP表情的锁定状态
	 */
	public void checkVipLock() {
		// Matches the exact name "VIP表情", so the "VIP表情-1" group locked in onPageSelected is not
		// rechecked here.
		if (currentEmoticon != null && currentEmoticon.name != null && currentEmoticon.name.equals("VIP表情")) {
			showVipLock();
		}
	}
}
