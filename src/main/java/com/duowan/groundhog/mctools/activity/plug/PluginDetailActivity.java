/*
 * Shows a plugin's detail in a two-page pager, with details first and player comments second, kept
 * in step with a tab bar in both directions. The comment page is a CommentFragment whose reference
 * is held in mapFragment, so other methods can pass it the comment mode, user id and pending
 * rating. bindContentView jumps to the comment page and marks a rating as pending.
 */
package com.duowan.groundhog.mctools.activity.plug;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.map.CommentFragment;
import com.duowan.groundhog.mctools.activity.resource.ResourceDetailActivity;
import com.selbezo.app.widget.ScrollTabpage;
import com.selbezo.util.StatisticsUtil;

public class PluginDetailActivity extends ResourceDetailActivity implements  OnPageChangeListener {
	private ViewPager viewPager;
	private DetailPagerAdapter pagerAdapter;
	private CommentFragment mapFragment;
	private ScrollTabpage tabBar;
	@Override
	protected void bindContentView() {
		// Each step is guarded, since mapFragment stays null until the comment page has been
		// created.
		if(!isFinishing()){
			if(viewPager!=null)
			viewPager.setCurrentItem(1);
			if(mapFragment!=null){
				mapFragment.setRatingPending();
			}
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_fragment_map);
		viewPager = (ViewPager) findViewById(R.id.detail_viewpager);
		pagerAdapter = new DetailPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		viewPager.setCurrentItem(0);
		// A limit of 2 covers both pages, so neither fragment is destroyed when swiping and
		// mapFragment stays usable.
		viewPager.setOffscreenPageLimit(2);

		tabBar = (ScrollTabpage) findViewById(R.id.tab_bar);
		// The bar stays hidden while its listener and tabs are set, then is shown.
		tabBar.setVisibility(View.GONE);
		tabBar.setOnSelectedListener(new ScrollTabpage.OnTabSelectedListener() {
			@Override
			public void onTabSelected(ScrollTabpage tabBar, int index) {
				// Tab taps move the pager; onPageSelected moves the tab back when the page is
				// swiped.
				viewPager.setCurrentItem(index);
			}
		});
		// Labels are in page order: details, then player comments.
		tabBar.populateTabs(new String[] { "详情介绍", "玩家评论" }, 2);
		tabBar.setVisibility(View.VISIBLE);
		StatisticsUtil.onEvent(hostContext, "plugin_detail",null);
	}

	/**
	 * Ignored until the comment page exists.
	 */
	public void setMapIndex(int index) {
		if(mapFragment!=null)
			mapFragment.setCommentMode(index);
	}
	public void loadRewardInfo(long userId){
		if(mapFragment!=null)
			mapFragment.setUserId(userId);
	}
	public void setTagsVisible(boolean visible) {
		if (visible) {
			findViewById(R.id.tag_layout).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.tag_layout).setVisibility(View.GONE);
		}
	}

	class DetailPagerAdapter extends FragmentPagerAdapter {
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// FragmentPagerAdapter reuses a fragment that already exists without calling getItem,
			// for example after the activity is recreated, so the comment fragment is captured
			// here as well.
			Object object = super.instantiateItem(container, position);
			if(object instanceof CommentFragment){
				mapFragment =((CommentFragment)object);
			}
			return object;
		}
        public DetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (position == 0) {
            	fragment = new ResourceDetailFragment(personalWorkId,resourceId,hasDownloaded);
            } else if (position == 1) {
				// The comment thread uses resourceId when it is positive, otherwise
				// personalWorkId, e.g. resourceId 0 and personalWorkId 57 gives "57".
				String nodeId = resourceId > 0 ? resourceId + "" : personalWorkId + "";
            	PluginDetailActivity.this.mapFragment = new CommentFragment(nodeId,2,false);
            	fragment = PluginDetailActivity.this.mapFragment;
            }
            // Positions other than 0 and 1 return null; getCount keeps the pager to those two.
            return fragment;
        }
       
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
	public void onPageSelected(int index) {
		tabBar.setCurrentItemIndex(index);
	}
}
