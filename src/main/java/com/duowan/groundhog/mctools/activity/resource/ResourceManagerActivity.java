/*
 * Base screen for browsing one base resource type across several tabs. Subclasses supply the type
 * id, the tab names and one fragment per tab name, and wire the views through setupTopBar and
 * setupTabPager. reloadTabs must run before setupTabPager, because it builds tabNames, which the
 * pager adapter, the tab strip and getTabTitle all read. It drops the recommend, expansion-package
 * and member tabs unless the matching preference config enables this type, and it registers the
 * screen for task state changes. Page changes and touches inside tab fragments collapse the top
 * menu, finished tasks trigger refreshContent, and the open*Manager methods switch to a sibling
 * manager and finish this one.
 */
package com.duowan.groundhog.mctools.activity.resource;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.addon.AddonManagerActivity;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.duowan.groundhog.mctools.activity.callback.TouchCallback;
import com.duowan.groundhog.mctools.activity.codemao.CodemaoMainActivity;
import com.duowan.groundhog.mctools.activity.ResourceSwitcher.OnToggleListener;
import com.duowan.groundhog.mctools.activity.fragment.McResourceSearchActivity;
import com.duowan.groundhog.mctools.activity.map.MapManagerActivity;
import com.duowan.groundhog.mctools.activity.skin.SkinManagerActivity;
import com.duowan.groundhog.mctools.activity.texture.TextureManagerActivity;
import com.selbezo.app.util.DensityUtil;
import com.selbezo.app.widget.CustomViewPager;
import com.selbezo.app.widget.MyHorizontalScrollView;
import com.selbezo.base.BaseApp;
import com.selbezo.core.prefs.AppPreferences;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.util.StatisticsUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 资源管理Activity,具有多个tab结构，并且可显示不同基础类型的资源
 * 子Activity需继承此类，并覆盖createFragment用以创建每一个tab对应的Fragment
 */
public abstract class ResourceManagerActivity extends BaseActionBarActivity implements ViewPager.OnPageChangeListener, BaseApp.OnStateChangedListener {
    private MyHorizontalScrollView tabScroll;
    private ViewPager viewPager;
    private List<String> tabNames;
    private View topBar;
    /**
     * Tab to restore: read from saved state in onCreate and applied to the tab strip at the end of
     * setupTabPager; it defaults to 0.
     */
    private int currentIndex;
    /**
     * 推荐tab配置
     */
    private List<String> recommendTabs;
    /**
     * 拓展包tab配置
     */
    private List<String> expandTabs;
    /**
     * vip资源tab配置
     */
    private List<String> vipTabs;

    /**
     * Given to every tab fragment that implements ResourceTabListener, so a touch inside a tab
     * collapses the top menu.
     */
    protected TouchCallback touchCallback = new TouchCallback() {
        @Override
        public void onTouched() {
            hideMenuAndReload();
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the tab strip's index is saved, and nothing is saved before setupTabPager has run.
        if (tabScroll != null) {
            outState.putInt("currentIndex", tabScroll.getCurrentIndex());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt("currentIndex", 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addStateListener call in reloadTabs.
        MyApplication.getInstance().removeStateListener(this);
    }

    /**
     * Indexes the filtered tabNames, so it throws if reloadTabs has not run or the index is past
     * the last tab.
     */
    public String getTabTitle(int index) {
        return tabNames.get(index);
    }

    public abstract int getBaseTypeId();

    public abstract Fragment createFragment(String tabName);

    public abstract String[] getTabNames();

    /**
     * Called from onStateChanged when a task of the reported type is done.
     */
    public abstract void refreshContent();

    /**
     * 根据全局配置重新刷新tab显示
     */
    public final void reloadTabs(int currentTabIndex) {
        // reload external tab names
        tabNames = new ArrayList<String>();
        // Starts again from the subclass's full list on each call and removes the optional tabs
        // the config does not enable, so the indexes of later tabs shift down.
        tabNames.addAll(Arrays.asList(getTabNames()));
        recommendTabs = new ArrayList<String>();
        final String recommendTabStr = AppPreferences.getRecommendTabConfig(getApplicationContext());
        parseTabList(recommendTabStr, recommendTabs);
        // Example: with a recommend config of [4-1],[7-0], a type 4 screen keeps its 推荐 tab, while
        // a type 7 screen, or any unlisted type, loses it.
        if (tabNames.contains("推荐") && !recommendTabs.contains(String.valueOf(getBaseTypeId()))) {
            tabNames.remove("推荐");
        }
        expandTabs = new ArrayList<String>();
        final String expandTabStr = AppPreferences.getExpandPackageConfig(getApplicationContext());
        parseTabList(expandTabStr, expandTabs);
        if (tabNames.contains("拓展包") && !expandTabs.contains(String.valueOf(getBaseTypeId()))) {
            tabNames.remove("拓展包");
        }
        vipTabs = new ArrayList<String>();
        final String vipTabStr = AppPreferences.getVipResourceConfig(getApplicationContext());
        parseTabList(vipTabStr, vipTabs);
        if (tabNames.contains("会员") && !vipTabs.contains(String.valueOf(getBaseTypeId()))) {
            tabNames.remove("会员");
        }
        // onDestroy removes this listener.
        MyApplication.getInstance().addStateListener(this);
    }

    /**
     * Splits on commas, trims each entry, and for each [id-status] entry whose status is 1 appends
     * the id. Entries without brackets or without exactly one dash are ignored, and a null config
     * adds nothing. The id inside the brackets is not trimmed, so it must match the type id string
     * exactly. Example: "[2-1], [5-0],[9-1]" yields 2 and 9.
     */
    private void parseTabList(final String tabConfStr, List<String> tabs) {
        if (tabConfStr != null) {
            String[] tabConf = tabConfStr.split(",");
            for (String confStr : tabConf) {
                confStr = confStr.trim();
                if (confStr.startsWith("[") && confStr.endsWith("]")) {
                    String[] tabId2Status = confStr.substring(1, confStr.length() - 1).split("-");
                    if (tabId2Status.length == 2 && tabId2Status[1].trim().equals("1"))
                        tabs.add(tabId2Status[0]);
                }
            }

        }
    }

    /**
     * 子类可实现该方法，用于显示一些其它选项（需包含在定义好的topbar里面）
     *
     * @param topBar 显示topbar的控件
     */
    public void initTopMenu(View topBar) {

    }

    /**
     * 设置Actionbar的标题、右上角按钮逻辑.
     *
     * @param title    Actionbar Title
     * @param topBar   下拉菜单view对象，初始化资源类型逻辑
     */
    public void setupTopBar(String title, View topBar) {
        // hideMenuAndReload reads this field, so this method must run before any page change or
        // tab touch.
        this.topBar = topBar;
        setTitleText(title);
        setArrowListener(new OnToggleListener() {
            @Override
            public void onCollapse() {
                ResourceManagerActivity.this.topBar.setVisibility(View.GONE);
            }

            @Override
            public void onExpand() {
                ResourceManagerActivity.this.topBar.setVisibility(View.VISIBLE);
            }
        });
        // Slot 0 is always search, opened with this screen's base type. Slot 1 gets the code
        // editor entry only on the script screen and only when preferences do not disable it.
        setRightIconAt(0, R.drawable.white_search_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ResourceManagerActivity.this, McResourceSearchActivity.class);
                intent.putExtra("baseTypeId", getBaseTypeId());
                startActivity(intent);
            }
        });
        if (getBaseTypeId() == McResourceBaseTypeEnums.Script.getCode() && !AppPreferences.isCodemaoDisabled(this)) {
            setRightIconAt(1, R.drawable.ic_codemao, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ResourceManagerActivity.this, CodemaoMainActivity.class);
                    startActivity(intent);
                }
            });
        }
        // Runs after the title and icons are set, so subclasses can add their own options into the
        // same top bar.
        initTopMenu(topBar);
    }

    /**
     * 打开地图管理页面.
     */
    public void openMapManager() {
        // Each open* method clears a new-item marker, logs an entry event, switches with a fade
        // and finishes this screen, so managers replace each other instead of stacking.
        AppPreferences.setMapNewsPoint(this, false);
        StatisticsUtil.onEvent(this, "map_download_entrane", null);
        startActivity(new Intent(this, MapManagerActivity.class));
        overridePendingTransition(R.anim.faded_in, R.anim.faded_out);
        finish();
    }

    /**
     * 打开模组管理页面.
     */
    public void openAddonManager() {
        AppPreferences.setMapNewsPoint(this, false);
        StatisticsUtil.onEvent(this, "addon_download_entrane", null);
        startActivity(new Intent(this, AddonManagerActivity.class));
        overridePendingTransition(R.anim.faded_in, R.anim.faded_out);
        finish();
    }

    /**
     * 打开皮肤管理页面.
     */
    public void openSkinManager() {
        AppPreferences.setSkinNewsPoint(this, false);
        StatisticsUtil.onEvent(this, "skin_download_entrane", null);
        startActivity(new Intent(this, SkinManagerActivity.class));
        overridePendingTransition(R.anim.faded_in, R.anim.faded_out);
        finish();
    }

    /**
     * 打开贴图管理页面.
     */
    public void openTextureManager() {
        AppPreferences.setTextureNews(this, false);
        StatisticsUtil.onEvent(this, "texture_download_entrane", null);
        startActivity(new Intent(this, TextureManagerActivity.class));
        overridePendingTransition(R.anim.faded_in, R.anim.faded_out);
        finish();
    }

    public void selectRecommendTab() {
        // Acts only when the tab at position 1 is titled 推荐.
        if (viewPager != null && "推荐".equals(getTabTitle(1))) {
            viewPager.setCurrentItem(1);
        }
    }

    public boolean isRecommendSelected() {
        // Returns true when the tab at position 1 is 推荐, whichever page is currently shown.
        if (viewPager != null && "推荐".equals(getTabTitle(1))) {
            return true;
        } else {
            return false;
        }
    }

    public void hideMenuAndReload() {
        topBar.setVisibility(View.GONE);
        collapseArrow();
    }

    /**
     * 初始化tab对应的ViewPager.
     */
    public void setupTabPager(MyHorizontalScrollView tabScroll, ViewPager pager, ImageButton expandMoreBtn) {
        this.tabScroll = tabScroll;
        this.viewPager = pager;
        // Extra offset passed to the tab strip: 0 normally, and 30 when the expand button is
        // shown.
        int slop = 0;

        if (expandMoreBtn != null) {
            DisplayMetrics dm = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;

            // Narrows the tab strip to the screen width minus 30 dp to leave room for the expand
            // button. Example: a 1080 px screen at density 3 gives 1080 - 90 = 990 px.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width - DensityUtil.dip2px(this, 30),
                    FrameLayout.LayoutParams.MATCH_PARENT);
            tabScroll.setLayoutParams(params);

            expandMoreBtn.setVisibility(View.VISIBLE);
            slop = 30;
            expandMoreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moves forward one tab per tap.
                    int current = viewPager.getCurrentItem();
                    if (current < tabNames.size()) {
                        viewPager.setCurrentItem(current + 1);
                    }
                }
            });
        }

        pager.setOnPageChangeListener(this);
        pager.setCurrentItem(0);
        // Keeps every tab's fragment alive once it is created, so switching tabs does not recreate
        // it.
        pager.setOffscreenPageLimit(tabNames.size());
        if (pager instanceof CustomViewPager) {
            ((CustomViewPager) pager).setCanScroll(true);
        }
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int index) {
                // Fragments are created by tab name, not by position, so a subclass's
                // createFragment still works when optional tabs are removed.
                return createFragment(getTabTitle(index));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // instantiateItem also runs when the fragment manager hands back an existing
                // fragment, so the touch callback is attached again after recreation.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                attachListener(fragment, position);
                return fragment;
            }

            @Override
            public int getCount() {
                return tabNames.size();
            }

        });
        tabScroll.setVisibility(View.VISIBLE);
        // The strip gets the tab count capped at five, the names in pager order, the pager and the
        // slop.
        tabScroll.setup(this, Math.min(5, tabNames.size()), tabNames.toArray(new String[tabNames.size()]), null, pager, null, slop);
        // Restores the saved tab only after the adapter exists.
        tabScroll.setCurrentItem(currentIndex);
    }

    /**
     * 提供机会给子类将viewpager的每个fragement监听加入到父类的event dispatch, 默认只监听实现了ResourceTabListener的Fragment.
     */
    public void attachListener(Fragment fragment, int currentIndex) {
        if (fragment instanceof ResourceTabListener) {
            ResourceTabListener l = (ResourceTabListener) fragment;
            l.setArgs(touchCallback);
        }
    }

    @Override
    public void onStateChanged(int taskType, int id, int status) {
        // Refreshes only when isTaskDone(0, taskType) is true; the id and the status are not used.
        if (MyApplication.getInstance().isTaskDone(0, taskType))
            refreshContent();
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageSelected(int position) {
        // Any page change, by swipe or by tap, collapses the top menu and keeps the tab strip
        // highlight in step with the pager.
        this.hideMenuAndReload();
        tabScroll.setCurrentItem(position);
    }
}
