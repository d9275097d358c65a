/*
 * Hosts the reward management screen: a two-page ViewPager (detail fragment at 0, extract fragment
 * at 1) kept in step with a ScrollTabpage tab bar. An action-bar button opens
 * RewardSettingActivity. Tapping a tab moves the pager, and a page change reported to
 * onPageSelected moves the tab highlight, so either control drives the other.
 */
package com.duowan.groundhog.mctools.activity.reward;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.selbezo.app.widget.ScrollTabpage;

/**
 * 投币管理
 */
public class RewardManagerActivity extends BaseActionBarActivity implements ViewPager.OnPageChangeListener{

    private ViewPager viewPager;
    private ScrollTabpage tabBar;
    private RewardPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reward_manager_activity);
        setTitleText("投币管理");
        setReflashButton(" 设 置 ",new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(RewardManagerActivity.this,RewardSettingActivity.class));
            }
        });
        setupViews();
    }

    private void setupViews(){
        viewPager = (ViewPager)findViewById(R.id.reward_viewpager);
        // The adapter creates each fragment on demand through the support fragment manager.
        pagerAdapter = new RewardPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(0);
        // With only two pages, a limit of 2 keeps both fragments alive while switching between
        // them.
        viewPager.setOffscreenPageLimit(2);
        tabBar = (ScrollTabpage) findViewById(R.id.tab_bar);
        tabBar.setOnSelectedListener(new ScrollTabpage.OnTabSelectedListener() {
            @Override
            public void onTabSelected(ScrollTabpage bar, int index) {
                viewPager.setCurrentItem(index);
            }
        });
        // Label order must match the getItem positions (index 0 detail, index 1 extract), and the
        // count of 2 matches getCount.
        tabBar.populateTabs(new String[]{"明细","提现"},2);
    }

    class RewardPagerAdapter extends FragmentPagerAdapter {
        public RewardPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getCount returns 2, so only positions 0 and 1 are ever requested; any other position
            // would get null.
            if (position == 0) {
                RewardDetailFragment fragment = new RewardDetailFragment();

                return fragment;
            }else if(position == 1) {
                RewardExtractFragment fragment = new RewardExtractFragment();

                return fragment;
            }
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * Scroll progress is not needed, so this does nothing.
     */
    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Moves the tab highlight after a swipe or a setCurrentItem call, closing the loop with
        // the tab listener.
        tabBar.setCurrentItemIndex(i);
    }

    /**
     * Scroll state changes need no handling.
     */
    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
