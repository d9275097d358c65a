/*
 * Builds a tabbed headline screen: when the lazy-load hook fires, tab definitions are read from a
 * cached file in app storage or else a bundled asset, parsed with Gson, filtered, and stored in
 * the shared MyApplication.headlineTabs list. That shared list is copied into this fragment's
 * tabs, which drive both the scrolling top bar and a FragmentPagerAdapter whose pages
 * createTabFragment picks per tab. Page selection keeps the top bar in step and sends a statistics
 * event. The tab list survives recreation through the instance-state bundle under "topBarList".
 */
package com.duowan.groundhog.mctools.activity.headlines;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.LazyLoadFragment;
import com.duowan.groundhog.mctools.activity.video.VideoHeadlinesFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selbezo.app.util.DensityUtil;
import com.selbezo.app.widget.CustomViewPager;
import com.selbezo.app.widget.MyHorizontalScrollView;
import com.selbezo.core.prefs.AppPreferences;
import com.selbezo.model.entity.HeadLineNewsTabs;
import com.selbezo.model.entity.HeadLineNewsTabsRespone;
import com.selbezo.model.enums.McResourceHeadlineBarTypeEnums;
import com.selbezo.model.enums.McResourceHeadlineUmengEnums;
import com.selbezo.pesdk.util.McInstallInfoUtil;
import com.selbezo.util.FileUtils;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HeadlinesFragment extends LazyLoadFragment implements ViewPager.OnPageChangeListener{

    private final String tag = "HeadlinesFragment";
    private CustomViewPager viewPager;
    /**
     * Static, so it is shared by every instance; only onPageSelected writes it.
     */
    public static int currentPage;
    private HeadlinesPagerAdapter pagerAdapter;
    private ImageButton navButton;
    /**
     * Page count reported by the adapter; only loadTabs sets it, so tabs restored from saved state
     * alone do not change it.
     */
    private int tabCount;
    public List<HeadLineNewsTabs> tabs = new ArrayList<HeadLineNewsTabs>();
    private MyHorizontalScrollView topBar;
    private Activity activity;
    /**
     * Width trimmed from the top bar and also passed on to topBar.setup.
     */
    private int topBarMarginDp = 30;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tool_resource_main_activity, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = this.getActivity();
        topBar = (MyHorizontalScrollView) getView().findViewById(R.id.top_bar);
        topBar.setVisibility(View.VISIBLE);
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int px = metrics.widthPixels;
        // The top bar width is the screen width minus 30dp in pixels, e.g. a 1080px screen at
        // density 3 gives 1080 - 90 = 990px.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(px - DensityUtil.dip2px(activity, topBarMarginDp), FrameLayout.LayoutParams.MATCH_PARENT);
        topBar.setLayoutParams(params);
        viewPager = (CustomViewPager) getView().findViewById(R.id.detail_viewpager);
        if (savedInstanceState != null) {
            try {
                // Restores only into an empty list, so a retained list is not doubled.
                if (tabs.size() == 0) {
                    List<HeadLineNewsTabs> items = (List<HeadLineNewsTabs>) savedInstanceState.getSerializable("topBarList");
                    if (items != null && items.size() > 0) {
                        tabs.addAll(items);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        navButton = (ImageButton) getView().findViewById(R.id.navTabbtn);
        navButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Moves the pager forward by one page each click.
                if(viewPager.getCurrentItem()<tabCount){
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
            }
        });
        navButton.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean loadData(boolean ishasShow) {
        // Builds the pager only when ishasShow is false; the method returns true either way.
        if(!ishasShow)
            setupViewPager();
        return true;
    }

    private void setupViewPager() {
        loadTabs();
        // The adapter is created once; on later calls loadTabs has already refreshed tabs and
        // notified the existing adapter.
        if(pagerAdapter==null) {
            pagerAdapter =new HeadlinesPagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOnPageChangeListener(this);
            viewPager.setCurrentItem(0);
            // loadTabs ran first, so the limit equals the current tab count and every page stays
            // alive once created.
            viewPager.setOffscreenPageLimit(tabs.size());
            viewPager.setCanScroll(true);
        }
        HeadlineNavigator.getInstance().getScripts();
    }



    public void loadTabs() {
        try {
            String filePath = activity.getFilesDir().getPath() + File.separator + "headline_tabs";
            String cachedTopBar = FileUtils.readFileLines(new File(filePath));
            // Parsing happens only while the shared list is empty; otherwise the tabs already held
            // in MyApplication are reused as they are.
            if (MyApplication.headlineTabs.size() == 0) {
                if (StringUtil.isEmpty(cachedTopBar)) {
                    // no cached tab list: fall back to the bundled asset
                    InputStream in = null;
                    try {
                        in = activity.getResources().getAssets().open("headlines_bar.txt");
                        // The whole asset is read into a buffer sized by available() and decoded
                        // with the platform default charset.
                        byte buffer[] = new byte[in.available()];
                        in.read(buffer);
                        in.close();
                        cachedTopBar = new String(buffer);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (in != null) {
                            in.close();
                        }
                    }
                }
                Gson gs = new Gson();
                try {
                    // Installed version code of the game package, compared against each tab's
                    // minimum below.
                    int versionCode = McInstallInfoUtil.getVersionCode(activity, "com.mojang.minecraftpe");
                    if (!StringUtil.isEmpty(cachedTopBar)) {
                        HeadLineNewsTabsRespone tabsRespone = gs.fromJson(cachedTopBar, new TypeToken<HeadLineNewsTabsRespone>() {
                        }.getType());
                        // The shared list is replaced only when the parsed response has at least
                        // one item; otherwise it stays empty and no tabs are shown.
                        if (tabsRespone != null && tabsRespone.getNewsTabs().getItem().size() > 0) {

                            MyApplication.headlineTabs.clear();
                            for (HeadLineNewsTabs item : tabsRespone.getNewsTabs().getItem()) {
                                // A tab is kept when its show flag is 1 and it either has no
                                // version code or the installed version is strictly greater, e.g.
                                // tab 100 with installed 100 is dropped, with installed 101 it is
                                // kept.
                                if(item.getShow() == 1 && (item.getVersionCode() == null  ||  versionCode> item.getVersionCode())) {
                                    MyApplication.headlineTabs.add(item);
                                }
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (MyApplication.headlineTabs.size() > 0) {
                // drop the "mh" and "zb" tabs when the preference check fails
                if(!AppPreferences.isAppsRecommendAllowed(activity)) {
                    // Matches are collected first and removed afterwards, since removing while
                    // iterating the list would throw ConcurrentModificationException; the removal
                    // changes the shared list itself.
                    List<HeadLineNewsTabs> removeHeadLineNewnTabs=new ArrayList<HeadLineNewsTabs>();
                    for(HeadLineNewsTabs item:MyApplication.headlineTabs){
                        if(item.getCode().equals("mh")) {
                            removeHeadLineNewnTabs.add(item);
                        }else if(item.getCode().equals("zb")){
                            removeHeadLineNewnTabs.add(item);
                        }
                    }
                    for(HeadLineNewsTabs item:removeHeadLineNewnTabs){
                        MyApplication.headlineTabs.remove(item);
                    }
                }
                tabs.clear();
                tabs.addAll(MyApplication.headlineTabs);
                tabCount =tabs.size();
                // At most five tabs are laid out across the bar, e.g. 8 tabs give 5 and 3 tabs
                // give 3.
                int tabShowCount = (tabs.size()<5) ? tabs.size():5;
                if (tabShowCount > 0) {
                    topBar.setup(activity, tabShowCount, null,  tabs, viewPager, null, topBarMarginDp);
                }
            }
            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reads the enclosing fragment's tabs and tabCount on every call, so notifyDataSetChanged
     * picks up a reloaded list.
     */
    class HeadlinesPagerAdapter extends FragmentPagerAdapter {
        public HeadlinesPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            return createTabFragment(position);
        }
        @Override
        public int getCount() {
            return tabCount;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return getTabTitle(position);
        }
        /**
         * Returns "" when the list is empty or the position is out of range, since the exception
         * is caught.
         */
        public String getTabTitle(int position) {
            try {
                if (tabs != null && tabs.size() > 0) {
                    return tabs.get(position).getTitle();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return "";
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (tabs.size() > 0) {
            // The cast holds because tabs is an ArrayList; nothing is saved for an empty list.
            outState.putSerializable("topBarList",(Serializable) tabs);
        }
        super.onSaveInstanceState(outState);
    }



    /**
     * Picks the page type by tab. The "sp" code takes precedence over the type field. An unmatched
     * type returns an empty page.
     */
    public Fragment createTabFragment(int position) {
        if (tabs.size() > 0) {
            // The "sp" code is checked before the type field.
            final HeadLineNewsTabs tab = tabs.get(position);
            if(tab.getCode().equals("sp")){
                // The video page receives the tab's banner URL rather than its url.
                return VideoHeadlinesFragment.newInstance(tab.getBannerUrl());
            }else if (tab.getType() == McResourceHeadlineBarTypeEnums.Artical.getCode()) {
                return new HeadlinesListFragment2(tab.getUrl());
            } else if (tab.getType() == McResourceHeadlineBarTypeEnums.Banner.getCode()) {
                return new HeadlinesListFragment(tab.getUrl(),tab.getBannerUrl(),tab.getCode());
            } else if (tab.getType() == McResourceHeadlineBarTypeEnums.Project.getCode()) {
                return new HeadlinesListFragment3(tab.getUrl());
            } else if (tab.getType() == McResourceHeadlineBarTypeEnums.Web.getCode()) {
                return new HeadlinesWebFragment(tab.getUrl(),tab.getBannerUrl(),false,viewPager);
            } else if (tab.getType() == McResourceHeadlineBarTypeEnums.Comic.getCode()) {
                return HeadlinesComicFragment.newInstance(tab.getUrl());
            }
        }
        return new Fragment();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Stored before the top bar is moved, so both refer to the same page.
        currentPage = position;
        topBar.setCurrentItem(currentPage);
        // The tab title is mapped to a statistics name; the event is sent only if that mapping is
        // non-empty, e.g. a name "x" sends "headline_x_click".
        String name = McResourceHeadlineUmengEnums.getTitle(pagerAdapter.getTabTitle(currentPage));
        if(!StringUtil.isEmpty(name)) {
            StatisticsUtil.onEvent(activity, "headline_"+name+"_click", null);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

}
