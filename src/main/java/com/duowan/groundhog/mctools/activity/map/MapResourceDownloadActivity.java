/*
 * Shows a list of maps, either search results or a group's maps, chosen by the "type" extra. With
 * type 1 it builds a two-page pager tied to the top tab bar: one page has no sort code and the
 * other uses the dl sort code, and onPageSelected keeps the bar in step with the pager. Any other
 * type hides the tab bar and adds a single MapDetailFragment into the fragment container, built
 * from the title, search text and groupId. Each resume refreshes the MapDataManager singleton.
 */
package com.duowan.groundhog.mctools.activity.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.duowan.groundhog.mctools.activity.map.adapter.MapDataManager;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.widget.CustomViewPager;
import com.selbezo.app.widget.MyHorizontalScrollView;
import com.selbezo.model.enums.McResourceBaseStartEnums;
import com.selbezo.util.StringUtil;

public class MapResourceDownloadActivity extends BaseActionBarActivity implements ViewPager.OnPageChangeListener {
    private MyHorizontalScrollView topBar;
    private CustomViewPager viewPager;
    private MapDownloadPagerAdapter pagerAdapter;
    private String[] searchTitles;
    private int type;
    private String searchContent;
    private String groupId;
    private String  title;
    private MapResourceDownloadActivity self;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tool_resource_main_activity);
        topBar = (MyHorizontalScrollView) findViewById(R.id.top_bar);
        // Callers may send type as an int or as a string. getIntExtra returns the -1 default when
        // the extra holds a String, so the string is then parsed. For example, "1" gives 1, while
        // a missing or unparseable value stays -1 and takes the single-list branch.
        type = getIntent().getIntExtra("type", -1);
        if (type == -1) {
            type = StringUtil.parseIntOrDefault(getIntent().getStringExtra("type"), -1);
        }
        searchContent = getIntent().getStringExtra("searchContent");
        groupId = getIntent().getStringExtra("groupId");
        title = getIntent().getStringExtra("title");
        setTitleText(title);
        // The tab titles come from one comma-separated string resource, which is split into the
        // array the top bar displays.
        searchTitles = getResources().getString(R.string.map_search_title).split(",");
        self = this;
        if (type == 1) {
            viewPager = (CustomViewPager) findViewById(R.id.detail_viewpager);
            topBar.setup(this,2, searchTitles, viewPager);
            pagerAdapter = new MapDownloadPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOnPageChangeListener(this);
            viewPager.setCurrentItem(0);
            // A limit of 2 keeps both pages alive, so swiping back does not rebuild the other
            // list.
            viewPager.setOffscreenPageLimit(2);
            viewPager.setCanScroll(true);
        }else{
            // Integer.valueOf throws NumberFormatException for a non-numeric groupId. The catch
            // then skips the remaining steps, so the tab bar stays shown and no fragment is added.
            try {
                if (groupId!=null) {
                    hide();
                    GameUtils.reportResourceStat(self, 1,Integer.valueOf(groupId), 110, 1,null);
                }
                topBar.setVisibility(View.GONE);
                findViewById(R.id.fragment).setVisibility(View.VISIBLE);
                Fragment mapReflashDownloadFragment = new MapDetailFragment("", "",  title, searchContent, null, groupId);
                getSupportFragmentManager().beginTransaction().add(R.id.fragment, mapReflashDownloadFragment).commit();
                // This fragment is not in a pager, so it is marked visible by hand, as the pager
                // would otherwise do for its current page.
                mapReflashDownloadFragment.setUserVisibleHint(true);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MapDataManager.getInstance().refresh();
    }

    @Override
    public void onPageSelected(int position) {
        // Records the page and moves the top bar's highlight, so swiping and tapping a tab always
        // show the same page.
        currentPage = position;
        topBar.setCurrentItem(position);
    }
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) { }
    @Override
    public void onPageScrollStateChanged(int arg0) { }

    private int currentPage = 0;


    class MapDownloadPagerAdapter extends FragmentPagerAdapter {
        public MapDownloadPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int i) {
            // Index 0 passes a null sort code and true, and index 1 passes the dl sort code and
            // false. getCount limits indexes to 0 and 1, so the null fallback is never returned.
            Fragment fragment = null;
            if (i ==0)

                return new MapDetailFragment(searchContent,"",title,"",null,true);
            else if (i ==1)
                return new MapDetailFragment(searchContent,"",title,"",McResourceBaseStartEnums.dl.getCode()+"",false);
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

}
