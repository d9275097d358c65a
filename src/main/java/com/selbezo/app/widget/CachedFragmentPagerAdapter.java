/*
 * Keeps a position-to-fragment map alongside the state pager adapter so callers can reach the live
 * fragment for a page. An entry is added each time a page is instantiated and removed when that
 * page is destroyed.
 */
package com.selbezo.app.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.HashMap;

public abstract class CachedFragmentPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Holds only the pages that are currently instantiated; a position missing here makes
     * getCachedFragment return null.
     */
    private HashMap<Integer, Fragment> fragments = new HashMap<>();

    public CachedFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        fragments.remove(position);
    }

    public Fragment getCachedFragment(int position) {
        if (fragments.containsKey(position)) {
            return fragments.get(position);
        }
        return null;
    }

}
