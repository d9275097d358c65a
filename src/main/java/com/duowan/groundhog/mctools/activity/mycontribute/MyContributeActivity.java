/*
 * Hosts three contribution fragments in a swipeable pager, linked to a horizontal tab bar.
 * initViews sets up the tab bar with three items over the pager, attaches ContributePagerAdapter
 * and registers this activity as the page-change listener. onPageSelected then keeps the tab
 * highlight in step with swipes. A static field points at the live activity from onCreate until
 * onDestroy.
 */
package com.duowan.groundhog.mctools.activity.mycontribute;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.selbezo.app.widget.CustomViewPager;
import com.selbezo.app.widget.MyHorizontalScrollView;

public class MyContributeActivity extends BaseActionBarActivity implements ViewPager.OnPageChangeListener {

    private CustomViewPager viewPager;
    private MyHorizontalScrollView topBar;
    private ContributePagerAdapter pagerAdapter;

    /**
     * Holds the current activity between onCreate and onDestroy; it is null at other times.
     */
    private static MyContributeActivity instance;

    private TextView floatTips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycontribute_main);
        setTitleText(getResources().getString(R.string.contribute_title));
        instance = this;
        floatTips = (TextView) findViewById(R.id.float_tips);
        initViews();
    }

    public void initViews() {
        viewPager = (CustomViewPager) findViewById(R.id.detail_viewpager);
        topBar = (MyHorizontalScrollView) findViewById(R.id.top_bar);
        // The tab count 3 must match getCount and the cases in getItem.
        topBar.setup(this, 3, new String[] {}, viewPager);
        pagerAdapter = new ContributePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(0);
        // With three pages, a limit of 2 or more keeps every fragment alive after it is first
        // created, so switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setCanScroll(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cleared so that the static field does not keep a destroyed activity reachable.
        instance = null;
        super.onDestroy();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab bar highlight in step with the page shown after a swipe.
        topBar.setCurrentItem(position);
    }

    class ContributePagerAdapter extends FragmentPagerAdapter {
        public ContributePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            BaseLoadingFragment fragment = null;
            switch (position) {
            case 0:
                fragment = new ContributeMainFragment();
                break;
            case 1:
                fragment = new MyContributeStateFragment();
                break;
            case 2:
                fragment = new StudyFragment();
                break;
            default:
                break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must stay in step with the switch in getItem and the tab count passed to
            // topBar.setup.
            return 3;
        }
    }

}
