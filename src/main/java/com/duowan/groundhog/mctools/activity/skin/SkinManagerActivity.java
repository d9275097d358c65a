/*
 * Skin screen built on ResourceManagerActivity, supplying the skin type id, five tab titles and a
 * fragment for each title. Three titles share SkinGroupListFragment, which takes the title; the
 * classify and subject tabs use the shared resource fragments with the skin type code. The menu
 * links to the map, texture and add-on managers.
 */
package com.duowan.groundhog.mctools.activity.skin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.fragment.ResourceClassifyFragment;
import com.duowan.groundhog.mctools.activity.fragment.ResourceSubjectFragment;
import com.duowan.groundhog.mctools.activity.resource.ResourceManagerActivity;
import com.selbezo.app.widget.MyHorizontalScrollView;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.util.StatisticsUtil;

/**
 * 皮肤管理界面：精品/推荐/拓展包为分组皮肤列表，另有分类和专题。
 */
public class SkinManagerActivity extends ResourceManagerActivity {

    /**
     * Each title needs a matching branch in createFragment, where any other title gives null.
     */
    private static final String[] tabTitles = new String[]{"精品", "推荐", "分类", "专题", "拓展包"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tool_resource_main_activity);
        setupTopBar(getResources().getString(R.string.skin_bar_title), findViewById(R.id.edit_list));
        reloadTabs(2);
    }

    @Override
    public void initTopMenu(final View menuView) {
        findViewById(R.id.edit_list_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuView.setVisibility(View.GONE);
                collapseArrow();
                openMapManager();
            }
        });
        // Hidden rather than wired; on the plug-in screen this entry is the one that opens the
        // skin manager.
        findViewById(R.id.edit_list_2).setVisibility(View.GONE);
        findViewById(R.id.edit_list_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuView.setVisibility(View.GONE);
                collapseArrow();
                openTextureManager();
            }
        });
        findViewById(R.id.edit_list_6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuView.setVisibility(View.GONE);
                collapseArrow();
                openAddonManager();
            }
        });
    }

    @Override
    public int getBaseTypeId() {
        // Tells the base class that this screen lists skin resources.
        return McResourceBaseTypeEnums.Skin.getCode();
    }

    @Override
    public String[] getTabNames() {
        return tabTitles;
    }

    @Override
    public void refreshContent() {
        // The tab strip, pager and nav button are looked up each time this runs and handed to the
        // base class.
        setupTabPager((MyHorizontalScrollView) findViewById(R.id.top_bar), (ViewPager) findViewById(R.id.detail_viewpager),
                (ImageButton) findViewById(R.id.navTabbtn));
    }

    @Override
    public Fragment createFragment(String title) {
        // These three titles share one fragment type, which receives the title to tell them apart.
        if (title.equals("精品") || title.equals("推荐") || title.equals("拓展包")) {
            return new SkinGroupListFragment(title, touchCallback);
        } else if (title.equals("分类")) {
            return new ResourceClassifyFragment(McResourceBaseTypeEnums.Skin.getCode(), touchCallback);
        } else if (title.equals("专题")) {
            return new ResourceSubjectFragment(McResourceBaseTypeEnums.Skin.getCode(), 2, touchCallback);
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, before the arrow is collapsed.
        hideMenuAndReload();
        collapseArrow();
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // Only the subject tab logs a click event; putting the constant first means a null title
        // does not throw.
        if ("专题".equals(getTabTitle(position))) {
            StatisticsUtil.onEvent(this, "resource_skin_project_click", null);
        }
    }
}
