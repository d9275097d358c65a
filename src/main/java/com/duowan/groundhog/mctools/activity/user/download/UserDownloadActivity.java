/*
 * Shows one user's download history in four swipeable tabs, one per resource type (map, texture,
 * skin, addon), each tab a UserDownloadFragment. onCreate reads the user id, user name and
 * starting tab index from the launching intent, then links the custom tab bar and the pager in
 * both directions. The tab bar gets the pager through setup, and the pager reports page changes
 * back through onPageSelected. The length of tabTitles sets the tab count, the adapter's page
 * count and the pager's offscreen limit.
 */
package com.duowan.groundhog.mctools.activity.user.download;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.selbezo.app.widget.CustomViewPager;
import com.selbezo.app.widget.MyHorizontalScrollView;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.util.StringUtil;

public class UserDownloadActivity extends BaseActionBarActivity implements ViewPager.OnPageChangeListener {

    /**
     * Filled from the intent in onCreate before the adapter is built, so getItem never unboxes a
     * null value.
     */
    private Long userId = null;
    /**
     * 显示viewpager
     */
    private CustomViewPager viewPager;
    /**
     * topbar自定义ScrollView
     */
    private MyHorizontalScrollView tabBar;
    /**
     * tab标题
     */
    private String[] tabTitles = null;
    /**
     * viewpager适配器
     */
    private DownloadPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order of these titles must match the position-to-type switch in
        // DownloadPagerAdapter.getItem: 0 map, 1 texture, 2 skin, 3 addon.
        tabTitles = new String[] { getResources().getString(R.string.label_map),
                getResources().getString(R.string.label_texture), getResources().getString(R.string.label_skin),
                getResources().getString(R.string.label_addon) };
        setContentView(R.layout.tool_resource_main_activity);
        // Becomes -1 when the intent carries no "userId" extra.
        userId = getIntent().getLongExtra("userId", -1l);
        String userName = getIntent().getStringExtra("userName");
        if (StringUtil.isEmpty(userName)) {
            setTitleText("下载记录");
        } else {
            setTitleText(String.format(getString(R.string.userdownload_title), userName));
        }
        tabBar = (MyHorizontalScrollView)findViewById(R.id.top_bar);
        tabBar.setVisibility(View.VISIBLE);
        viewPager = (CustomViewPager)findViewById(R.id.detail_viewpager);
        // 设置tabbar和viewpager，并关联tabbar和viewPager
        tabBar.setup(this, tabTitles.length, tabTitles, viewPager);

        adapter = new DownloadPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);// 设置onpagechangelistener
        // Runs after setAdapter so the requested index refers to a real page; without an "index"
        // extra the first tab (map) opens.
        viewPager.setCurrentItem(getIntent().getIntExtra("index", 0));// 显示传入的index，默认第一个
        // With a limit equal to the tab count (4), fragments already created stay alive while
        // swiping and are not rebuilt.
        viewPager.setOffscreenPageLimit(tabTitles.length);// 不滑动的时候也要显示相邻的view
        viewPager.setCanScroll(true);

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Keeps the tab bar highlight in step with the page reached by swiping.
     */
    @Override
    public void onPageSelected(int arg0) {
        // 根据滑动页面设置tabbar
        tabBar.setCurrentItem(arg0);
    }

    class DownloadPagerAdapter extends FragmentPagerAdapter {

        public DownloadPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int positon) {
            int resourceType = 0;
            // Turns the pager position into the type code the fragment sends to the server;
            // getCount allows only positions 0 to 3.
            switch (positon) {
            case 0:
                resourceType = McResourceBaseTypeEnums.Map.getCode();
                break;
            case 1:
                resourceType = McResourceBaseTypeEnums.Texture.getCode();
                break;
            case 2:
                resourceType = McResourceBaseTypeEnums.Skin.getCode();
                break;
            case 3:
                resourceType = McResourceBaseTypeEnums.Addon.getCode();
                break;
            default:
                break;
            }
            // The fragment keeps the user and the type in its arguments, so a fragment recreated
            // by the system through the no-arg constructor still has them.
            return new UserDownloadFragment(userId, resourceType);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }
    }

}
