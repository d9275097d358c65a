/*
 * Shows two swipeable pages, a studio list and a hot-studio ranking, under a tab bar, and keeps
 * the tab bar and the pager pointing at the same index. A tab tap moves the pager, and a swipe
 * reports back through onPageSelected to move the tab highlight. The action-bar right icon opens
 * the studio search screen.
 */
package com.duowan.groundhog.mctools.activity.workshop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.selbezo.app.widget.ScrollTabpage;
import com.selbezo.app.widget.ScrollTabpage.OnTabSelectedListener;

public class WorkRoomListActivity extends BaseActionBarActivity implements OnPageChangeListener {

    private ViewPager viewPager;
    private ScrollTabpage tabBar;
    private WorkRoomListPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workroom_list);
        setTitleText("盒子工作室");
        initViews();
    }

    /**
     * Order matters here: the tab listener and the pager listener both reference viewPager and
     * tabBar, so both views are looked up before either listener is attached.
     */
    public void initViews() {
        initSearchButton();
        viewPager = (ViewPager) findViewById(R.id.detail_viewpager);
        tabBar = (ScrollTabpage) findViewById(R.id.tab_bar);
        tabBar.setOnSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabSelected(ScrollTabpage tabpage, int index) {
                viewPager.setCurrentItem(index);
            }
        });
        // Tab titles are matched to pages by index, so this order must stay in line with the
        // positions in getItem: 0 is the studio list and 1 is the ranking.
        tabBar.populateTabs(new String[] {"工作室列表", "热门工作室排行"}, 2);
        pagerAdapter = new WorkRoomListPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The activity itself is the pager's page-change listener. Only onPageSelected does any
        // work.
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(0);
        // With only two pages, a limit of 2 keeps both fragments attached once they are created,
        // so switching tabs does not rebuild either page.
        viewPager.setOffscreenPageLimit(2);

    }

    private void initSearchButton() {
        setRightIcon(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(WorkRoomListActivity.this, WorkRoomSearchActivity.class);
                startActivity(intent);
            }
        });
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
    public void onPageScrollStateChanged(int arg0) {}

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {}

    @Override
    public void onPageSelected(int i) {
        // Called after a swipe or a tab-driven setCurrentItem, so the tab highlight follows
        // whichever page is showing.
        tabBar.setCurrentItemIndex(i);
    }

    class WorkRoomListPagerAdapter extends FragmentPagerAdapter {

        public WorkRoomListPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BaseLoadingFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new WorkRoomListFragment();
                    break;
                case 1:
                    fragment = new HotWorkRoomRankFragment();
                    break;
                // Any position other than 0 or 1 yields null. The fixed count of 2 keeps the pager
                // from asking for such positions.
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

}
