/*
 * Hosts two list fragments in a ViewPager under a two-tab bar and keeps tab and page selection in
 * step both ways: tapping a tab moves the pager, and onPageSelected moves the tab highlight after
 * a swipe. The "newest" intent extra, true by default, picks the starting page: 0 for
 * WorkshopWorkListFragment, 1 for WorkRoomWorkListFragment. initViews must run before
 * setCurrentItem, because it creates the pager and sets its adapter.
 */
package com.duowan.groundhog.mctools.activity.workshop;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.selbezo.app.widget.ScrollTabpage;

public class WorkRoomWorkListActivity extends BaseActionBarActivity implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private WorkListPagerAdapter pagerAdapter;
    private ScrollTabpage tabBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workroom_list);
        setTitleText("工作室作品");

        // If the extra is missing, the default of true opens page 0.
        boolean isNewest = getIntent().getBooleanExtra("newest", true);
        initViews();

        if (isNewest) {
            viewPager.setCurrentItem(0);
        } else {
            viewPager.setCurrentItem(1);
        }

    }

    public void initViews() {
        viewPager = (ViewPager) findViewById(R.id.detail_viewpager);
        tabBar = (ScrollTabpage) findViewById(R.id.tab_bar);
        tabBar.setOnSelectedListener(new ScrollTabpage.OnTabSelectedListener() {
            @Override
            public void onTabSelected(ScrollTabpage tabpage, int idx) {
                viewPager.setCurrentItem(idx);
            }
        });
        // The label order matches adapter positions 0 and 1.
        tabBar.populateTabs(new String[]{"最新", "排行"}, 2);

        pagerAdapter = new WorkListPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        // A limit of 2 with only two pages means neither page's fragment is dropped when the user
        // switches tabs.
        viewPager.setOffscreenPageLimit(2);
    }

    class WorkListPagerAdapter extends FragmentPagerAdapter {
        public WorkListPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions other than 0 and 1 would return null, but getCount of 2 means the pager
            // never asks for them.
            BaseLoadingFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new WorkshopWorkListFragment();
                    break;
                case 1:
                    fragment = new WorkRoomWorkListFragment();
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int index) {
        // Keeps the tab bar highlight in step with pages reached by swiping.
        tabBar.setCurrentItemIndex(index);
    }
}
