/*
 * Shows the history of unlocked resources as a pager of ResourceHistoryFragment pages, one per
 * entry in titles. Each page gets its title and base type id as fragment arguments. Selecting a
 * page moves the MyHorizontalScrollView tab bar, and the bar is set up with the pager so the two
 * stay in sync. With one title the bar is hidden.
 */
package com.duowan.groundhog.mctools.activity.wallet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.selbezo.app.widget.CustomViewPager;
import com.selbezo.app.widget.MyHorizontalScrollView;

public class MyWalletResourceHistoryActivity extends BaseActionBarActivity {

	MyHorizontalScrollView topBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_wallet_activity_resource_history);
		initPager();

	}

	private void initPager() {
		setTitleText("已解锁资源");

		// titles and baseTypeIds are parallel arrays indexed by page position, so both must keep
		// the same length.
		final String[] titles = new String[]{"资源"};
		final int[] baseTypeIds = new int[]{-1};

		CustomViewPager pager = (CustomViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int arg) {
				ResourceHistoryFragment f = new ResourceHistoryFragment();
				Bundle bd = new Bundle();
				bd.putInt("baseTypeId", baseTypeIds[arg]);
				bd.putString("title", titles[arg]);
				f.setArguments(bd);
				return f;
			}

			@Override
			public int getCount() {
				return titles.length;
			}
		});

		// current selected TAB
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				topBar.setCurrentItem(arg0);
			}

		});

		pager.setOffscreenPageLimit(4);
		pager.setCanScroll(true);

		topBar = (MyHorizontalScrollView) findViewById(R.id.top_bar);
		topBar.setup(this, titles.length, titles, pager);

		// titles has a single entry, so the bar is hidden and only the one page shows.
		if (titles.length <= 1) {
			topBar.setVisibility(View.GONE);
		}
	}


}
