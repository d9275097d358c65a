/*
 * Reads its mode and search values from the starting intent and picks one of two layouts. Type 1
 * shows a two-page pager linked to the horizontal tab bar, whose pages are list fragments built
 * from the category id and attribute. Any other type hides the bar and adds a single list fragment
 * to the fragment container. Pager page changes are passed to the tab bar, so the highlighted tab
 * follows swipes.
 */
package com.duowan.groundhog.mctools.activity.addon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.widget.CustomViewPager;
import com.selbezo.app.widget.MyHorizontalScrollView;
import com.selbezo.model.enums.McResourceBaseStartEnums;
import com.selbezo.util.StringUtil;

/**
 * Add-On 分类列表。type 1（分类）：最新与下载最多两页，searchContent 为分类id、attributeId 为属性；
 * 其他 type：按 searchContent 搜索的列表。
 */
public class AddonClassfyListActivity extends BaseActionBarActivity implements ViewPager.OnPageChangeListener {

    private MyHorizontalScrollView topBar;
    private String searchContent;
    private String attributeId;
    private String groupId;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tool_resource_main_activity);
        int type = getIntent().getIntExtra("type", -1);
        // The type may arrive as an int or as a string. A missing or unparsable value stays -1 and
        // falls into the single-list branch.
        if (type == -1) {
            type = StringUtil.parseIntOrDefault(getIntent().getStringExtra("type"), -1);
        }
        searchContent = getIntent().getStringExtra("searchContent");
        attributeId = getIntent().getStringExtra("attributeId");
        groupId = getIntent().getStringExtra("groupId");
        title = getIntent().getStringExtra("title");
        setTitleText(title);
        topBar = (MyHorizontalScrollView) findViewById(R.id.top_bar);
        if (type == 1) {
            findViewById(R.id.fragment).setVisibility(View.GONE);
            CustomViewPager viewPager = (CustomViewPager) findViewById(R.id.detail_viewpager);
            // The tab titles come from one comma-separated string resource, and two tabs are set
            // up to match getCount.
            topBar.setup(this, 2, getResources().getString(R.string.map_search_title).split(","), viewPager);
            viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
            viewPager.setOnPageChangeListener(this);
            viewPager.setCurrentItem(0);
            // A limit of 2 keeps both pages alive while switching.
            viewPager.setOffscreenPageLimit(2);
            viewPager.setCanScroll(true);
        } else {
            if (groupId != null) {
                hide();
                // The group id is parsed with 0 as the fallback, so a non-numeric id is still
                // reported, as id 0.
                GameUtils.reportResourceStat(this, 1, StringUtil.parseLongOrDefault(groupId, 0L), 110, 1, null);
            }
            topBar.setVisibility(View.GONE);
            findViewById(R.id.fragment).setVisibility(View.VISIBLE);
            Fragment f = new AddonListFragment("", "", title, searchContent, null, false);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment, f).commit();
            // Set by hand because no pager manages this fragment's visibility.
            f.setUserVisibleHint(true);
        }
    }

    class PagerAdapter extends FragmentPagerAdapter {

        PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Null extras become empty strings before they reach the fragments.
            String typeId = searchContent == null ? "" : searchContent;
            String attr = attributeId == null ? "" : attributeId;
            if (position == 0) {
                return new AddonListFragment(typeId, attr, title, "", null, true);
            }
            // Page 0 passes true and no order code. Page 1 passes false and the download enum's
            // code as text.
            return new AddonListFragment(typeId, attr, title, "", "" + McResourceBaseStartEnums.dl.getCode(), false);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        topBar.setCurrentItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
