/*
 * Shows star users as a swipeable set of tabs, one list page per tab. onCreate must call loadTabs
 * before initViews, because initViews, the top bar and the adapter all read tabNames.length. Tab
 * names and ids come from the list held by the application object, or else from a JSON string
 * cached in preferences, or else from a single fallback tab with id 0. Each page is a
 * UserFollowListFragment built with its tab's id. Page changes update the shared static
 * currentPage and the scrolling top bar, and with more than five tabs a nav button appears that
 * steps one page forward.
 */
package com.duowan.groundhog.mctools.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selbezo.app.util.DensityUtil;
import com.selbezo.app.widget.CustomViewPager;
import com.selbezo.app.widget.MyHorizontalScrollView;
import com.selbezo.core.prefs.AppPreferences;
import com.selbezo.model.entity.StarUserTabEntity;
import com.selbezo.model.entity.StarUserTabRespone;
import com.selbezo.util.StringUtil;

import java.util.List;

public class StarUserActivity extends BaseActionBarActivity implements
        ViewPager.OnPageChangeListener {

    private CustomViewPager viewPager;
    private StarUserPagerAdapter pagerAdapter;

    private MyHorizontalScrollView topBar;

    private ImageButton navButton;

    /**
     * Static, so the value outlives this instance and is shared by every instance. It is reset in
     * onCreate, updated from onPageSelected and is read by the nav button to step one tab forward.
     */
    public static int currentPage = 0;
    private String[] tabNames = null;
    private int[] tabIds = new int[] {};
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_star_user);
        setTitleText("盒子明星用户");
        context = this;
        // A value left over from an earlier instance would send the nav button to the wrong page,
        // so it is zeroed before any view is set up.
        currentPage = 0;
        // Must run first: it guarantees tabNames is non-null, which initViews dereferences without
        // a check.
        loadTabs();
        initViews();
    }

    private void initViews() {
        topBar = (MyHorizontalScrollView) findViewById(R.id.top_bar);
        // With six or more tabs the top bar is narrowed to the screen width minus 30dp in pixels,
        // which leaves room for the nav button. With five or fewer tabs the button is never looked
        // up and keeps its layout visibility.
        if (tabNames != null && tabNames.length > 5) {
            DisplayMetrics metric = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(metric);
            int width = metric.widthPixels;
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width
                    - DensityUtil.dip2px(context, 30.0F), FrameLayout.LayoutParams.MATCH_PARENT);
            topBar.setLayoutParams(lp);

            navButton = (ImageButton) findViewById(R.id.navTabbtn);
            navButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentPage < tabNames.length)
                        viewPager.setCurrentItem(currentPage + 1);
                }
            });
            navButton.setVisibility(View.VISIBLE);
        }
        viewPager = (CustomViewPager) findViewById(R.id.detail_viewpager);
        // viewPager has to be found before this call, because the top bar is given it here
        // together with the tab count and titles.
        topBar.setup(this, tabNames.length, tabNames, viewPager);

        // The adapter, listener and pager settings are applied only once per instance.
        if (pagerAdapter == null) {
            pagerAdapter = new StarUserPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOnPageChangeListener(this);
            viewPager.setCurrentItem(0);
            // Keeps up to five pages on each side of the current one alive, so swiping across the
            // tabs does not rebuild their fragments.
            viewPager.setOffscreenPageLimit(5);
            viewPager.setCanScroll(true);
        }
    }

    /**
     * Page count and titles come from tabNames, and getItem builds a fragment from the matching
     * tabIds entry. FragmentPagerAdapter calls getItem only when its fragment manager holds no
     * fragment for that position yet.
     */
    class StarUserPagerAdapter extends FragmentPagerAdapter {
        public StarUserPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return createFragment(position);
        }

        @Override
        public int getCount() {
            return tabNames.length;
        }

        public String getTabTitle(int position) {
            return tabNames[position];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getTabTitle(position);
        }
    }

    private void loadTabs(){
        MyApplication app = (MyApplication) this.getApplication();
        List<StarUserTabEntity> tabs = app.starUserTabs;
        // A non-empty list on the application object wins over the cached preference string.
        if(tabs != null && tabs.size()>0){
            setTabs(tabs);
            return;
        }
        // 取本地缓存
        String tabsStr = AppPreferences.getStarTabInfo(this.getApplication());
        if (!StringUtil.isEmpty(tabsStr)) {
            Gson gson = new Gson();
            StarUserTabRespone result = gson.fromJson(tabsStr, new TypeToken<StarUserTabRespone>() {}.getType());
            // A parse result that is null, has no types list, or has an empty list falls back to
            // the single tab with id 0, the same as a missing cache string.
            if(result == null || result.types == null || result.types.size() <= 0){
                this.tabNames = new String[] { "全部" };
                this.tabIds = new int[] { 0 };
                return;
            }
            setTabs(result.types);
        } else {
            this.tabNames = new String[] { "全部" };
            this.tabIds = new int[] { 0 };
        }
    }

    /**
     * Fills the two arrays in one pass with a shared index, so tabNames[i] and tabIds[i] always
     * describe the same tab and both arrays have the list's length.
     */
    private void setTabs(List<StarUserTabEntity> list) {
        this.tabNames = new String[list.size()];
        this.tabIds = new int[list.size()];
        int i = 0;
        for (StarUserTabEntity s : list) {
            tabNames[i] = s.name;
            tabIds[i] = s.id;
            i++;
        }
    }

    private Fragment createFragment(int position) {
        // Position indexes tabIds, so page n lists the users for the id of the tab titled
        // tabNames[n].
        return new UserFollowListFragment(tabIds[position]);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        // Stores the page in the static field read by the nav button, then moves the top bar's
        // highlight to match.
        currentPage = position;
        topBar.setCurrentItem(currentPage);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
