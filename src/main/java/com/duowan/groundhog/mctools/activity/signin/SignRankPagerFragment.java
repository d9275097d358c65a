/*
 * Shows the consecutive and total sign-in rankings as two swipeable pages under a two-title top
 * bar; selecting a page moves the bar's highlight to match. Pages are cached by position in the
 * fragments map, which is filled both when a page is built and whenever the pager instantiates
 * one. This lets refreshAll reach the page instances actually on screen. The map is created in
 * onActivityCreated, which must run before refreshAll.
 */
package com.duowan.groundhog.mctools.activity.signin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.selbezo.app.widget.CustomViewPager;
import com.selbezo.app.widget.MyHorizontalScrollView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SignRankPagerFragment extends BaseLoadingFragment  implements ViewPager.OnPageChangeListener{

    private CustomViewPager viewPager;
    private String[] titles;
    private MyHorizontalScrollView topBar;
    private Map<Integer,Fragment> fragments;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_signin_rank, container, false);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getView().setBackgroundColor(0xFF00FFFF);
        fragments=new  HashMap<Integer,Fragment>();
        viewPager = (CustomViewPager) getView().findViewById(R.id.sign_rank_viewpager);
        titles = new String[] { getResources().getString(R.string.con_sign_txt),getResources().getString(R.string.total_sign_txt) };

        topBar = (MyHorizontalScrollView) getView().findViewById(R.id.top_bar);
        topBar.setup(getActivity(), 2, titles, viewPager);
        SignRankPagerAdapter pagerAdapter = new SignRankPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeps both pages alive, so both rankings load when the pager starts and stay loaded
        // while swiping.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(0);
        viewPager.setCanScroll(true);
        viewPager.setOnPageChangeListener(this);
    }
    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int index) {
        topBar.setCurrentItem(index);
    }


    class SignRankPagerAdapter extends FragmentPagerAdapter {
        public SignRankPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Return the Fragment associated with a specified position.
         */
        @Override
        public Fragment getItem(int position) {
            // Reuses a cached page, or builds one with position 0 as ranking type 1 and position 1
            // as type 2. getCount returns 2, so no other position is requested.
            Fragment fragment = fragments.get(position);
            if (fragment == null) {
                switch (position) {
                case 0:
                    fragment = new SignRankListFragment(1);
                    
                    break;
                case 1:
                    fragment = new SignRankListFragment(2);
                    break;
                }
                fragments.put(position, fragment);
            }
            return fragment;
        }
        /**
         * Return the number of views available.
         */
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The fragment manager may hand back an existing page instead of calling getItem;
            // recording the result here keeps the map pointing at the live instance.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }
    }

    /**
     * Reloads every rank page that has been created.
     */
    public void refreshAll() {
        // Visits every cached page and skips null entries, so only pages that exist reload their
        // own rank-list data.
        Iterator iterator = fragments.keySet().iterator();
        while (iterator.hasNext()) {
            SignRankListFragment fragment =(SignRankListFragment) fragments.get(iterator.next());
            if(fragment!=null){
                fragment.refreshList();
            }
        }
    }

}
