/*
 * Skin detail screen, built on ResourceDetailActivity, with two pages: a details fragment and a
 * comment fragment. A tab bar is kept in step with the pager in both directions. mapFragment holds
 * the live comment fragment, so setMapPosition, loadRewardInfo and bindContentView can forward to
 * it; each of them does nothing until that fragment exists.
 */
package com.duowan.groundhog.mctools.activity.skin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.map.CommentFragment;
import com.duowan.groundhog.mctools.activity.resource.ResourceDetailActivity;
import com.selbezo.app.widget.ScrollTabpage;
import com.selbezo.util.StatisticsUtil;

public class SkinDetailActivity extends ResourceDetailActivity implements ViewPager.OnPageChangeListener {
	private ViewPager viewPager;
	private SkinDetailPagerAdapter pagerAdapter;
	private CommentFragment mapFragment;
	private ScrollTabpage tabBar;

	/**
	 * Unless the activity is finishing, switches to the comment page and marks a rating as pending
	 * on the comment fragment.
	 */
	@Override
	protected void bindContentView() {
		if (isFinishing()) {
			return;
		} else {
			if (viewPager != null) {
				viewPager.setCurrentItem(1);
			}
			if (mapFragment != null) {
				mapFragment.setRatingPending();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_fragment_map);
		viewPager = (ViewPager) findViewById(R.id.detail_viewpager);
		pagerAdapter = new SkinDetailPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		viewPager.setCurrentItem(0);
		// A limit of 2 keeps both pages alive, so mapFragment stays attached while the details
		// page is shown.
		viewPager.setOffscreenPageLimit(2);
		tabBar = (ScrollTabpage) findViewById(R.id.tab_bar);
		tabBar.setVisibility(View.GONE);
		tabBar.setOnSelectedListener(new ScrollTabpage.OnTabSelectedListener() {
			@Override
			public void onTabSelected(ScrollTabpage tabpage, int index) {
				viewPager.setCurrentItem(index);
			}
		});

		// The tab bar is hidden while its two tabs are populated and shown again afterwards.
		tabBar.populateTabs(new String[] { "详情介绍", "玩家评论" }, 2);
		tabBar.setVisibility(View.VISIBLE);
		StatisticsUtil.onEvent(this.hostContext, "skin_detail", (String) null);
	}

	public void setMapPosition(int i) {
		if (mapFragment != null) {
			mapFragment.setCommentMode(i);
		}
	}

	public void loadRewardInfo(long userId) {
		if (mapFragment != null) {
			mapFragment.setUserId(userId);
		}
	}



	public void setTagVisible(boolean visible) {
		if (visible) {
			findViewById(R.id.tag_layout).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.tag_layout).setVisibility(View.GONE);
		}
	}

	class SkinDetailPagerAdapter extends FragmentPagerAdapter {
		public SkinDetailPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The FragmentManager can return a restored fragment without calling getItem, so
			// capturing it here keeps mapFragment pointing at the fragment actually shown.
			Object obj = super.instantiateItem(container, position);
			if (obj instanceof CommentFragment) {
				mapFragment = (CommentFragment) obj;
			}
			return obj;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment f = null;
			if (position == 0) {
				f = new SkinDetailFragment(personalWorkId,resourceId, hasDownloaded);
			} else if (position == 1) {

				// Uses resourceId when it is positive, otherwise personalWorkId; for example,
				// resourceId 0 and personalWorkId 57 give "57".
				mapFragment = new CommentFragment(resourceId > 0 ? resourceId + "" : personalWorkId + "",
						2,false);
				f = mapFragment;
			}

			// Only positions 0 and 1 produce a fragment, matching the count of 2.
			return f;
		}

		@Override
		public int getCount() {
			return 2;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// Keeps the tab highlight in step with swipes; tab taps move the pager through
		// onTabSelected.
		tabBar.setCurrentItemIndex(arg0);
	}

}
