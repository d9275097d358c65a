/*
 * Supplies emoticon pages to a ViewPager as EmoticonFragments that share the listener passed in.
 * Because getCount reports one page, only index 0 is requested. Any index other than 0 or 1 would
 * yield null.
 */
package com.duowan.groundhog.mctools.activity.emoticon;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class EmoticonPagerAdapter extends FragmentPagerAdapter {
	EmoticonLayout.EmoticonListener listener;
	public EmoticonPagerAdapter(FragmentManager fm,EmoticonLayout.EmoticonListener listener) {
		super(fm);
		this.listener=listener;
	}
	@Override
	public Fragment getItem(int index) {
		EmoticonFragment fragment = null;
		switch (index) {
		case 0:
			fragment = new EmoticonFragment(0, listener);
			break;
		case 1:
			fragment = new EmoticonFragment(1, listener);
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return 1;
	}
}
