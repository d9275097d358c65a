/*
 * Plug-in (script) screen built on ResourceManagerActivity, which calls the overrides here for the
 * tab names, the base type id, the menu wiring and a fragment for each tab title. onCreate sets
 * the layout and top bar, reloads the tabs, then starts two asynchronous loads that fill the
 * static versionList and typeList. Each load is skipped once its list is non-empty, so later
 * instances reuse the data for the rest of the process. A failed load leaves its list unchanged,
 * so the next launch tries again.
 */
package com.duowan.groundhog.mctools.activity.plug;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.fragment.ResourceClassifyFragment;
import com.duowan.groundhog.mctools.activity.fragment.ResourceSubjectFragment;
import com.duowan.groundhog.mctools.activity.resource.ResourceManagerActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.widget.MyHorizontalScrollView;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.McResourceClassifyEntity;
import com.selbezo.model.entity.McResourceClassifyList;
import com.selbezo.model.entity.VersionItems;
import com.selbezo.model.entity.VersionItemsEntity;
import com.selbezo.model.enums.McResourceBaseStartEnums;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.model.enums.McResourceParentTypeEnums;
import com.selbezo.util.StatisticsUtil;

import java.util.List;

/**
 * 插件（Mod）管理界面。versionList / typeList 为版本和分类筛选项，进程内缓存，供列表页的筛选对话框使用。
 */
public class PluginManagerActivity extends ResourceManagerActivity {

    /**
     * Public and static, so readers elsewhere can see null until the first load succeeds.
     */
    public static List<VersionItemsEntity> versionList;
    public static List<McResourceClassifyEntity> typeList;

    /**
     * Each title needs a matching branch in createFragment, where any other title gives null.
     */
    private static final String[] tabTitles = new String[]{"精品", "推荐", "最新", "排行", "分类", "专题", "拓展包"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tool_resource_main_activity);
        setupTopBar(getResources().getString(R.string.plugin_bar_title), findViewById(R.id.edit_list));
        reloadTabs(6);
        loadVersionList();
        loadTypeList();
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
        findViewById(R.id.edit_list_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuView.setVisibility(View.GONE);
                collapseArrow();
                openSkinManager();
            }
        });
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
        // Tells the base class that this screen lists script resources.
        return McResourceBaseTypeEnums.Script.getCode();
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
        // Three titles share one fragment type, which receives the title to tell them apart.
        if (title.equals("精品") || title.equals("推荐") || title.equals("拓展包")) {
            return new MapResourceFragment(title, touchCallback);
        } else if (title.equals("最新")) {
            // The newest tab passes null as the sort key.
            return new PluginDownloadFragment("", "", "", "", null, touchCallback);
        } else if (title.equals("排行")) {
            // The ranking tab sorts by the dl start code and also sets a "rank" flag in the
            // fragment's arguments.
            Fragment f = new PluginDownloadFragment("", "", "", "", McResourceBaseStartEnums.dl.getCode() + "", touchCallback);
            Bundle args = new Bundle();
            args.putBoolean("rank", true);
            f.setArguments(args);
            return f;
        } else if (title.equals("分类")) {
            return new ResourceClassifyFragment(McResourceBaseTypeEnums.Script.getCode(), touchCallback);
        } else if (title.equals("专题")) {
            return new ResourceSubjectFragment(McResourceBaseTypeEnums.Script.getCode(), 2, touchCallback);
        }
        // Any title not listed above gives null.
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
        String title = getTabTitle(position);
        // Putting the constant first keeps a null title from throwing.
        if ("专题".equals(title)) {
            StatisticsUtil.onEvent(this, "resource_mod_project_click", null);
        }
    }

    private void loadVersionList() {
        // The request is skipped only when a non-empty list is cached; a cached empty list
        // triggers a fresh request.
        if (versionList != null && versionList.size() > 0) {
            return;
        }
        ServiceRegistry.getDataSource().getVersion(String.valueOf(McResourceBaseTypeEnums.Script.getCode()),
                String.valueOf(McResourceParentTypeEnums.Script.getCode()), new ValueCallback2<VersionItems>() {
                    @Override
                    public boolean isCancelled() {
                        // Reports the callback as cancelled while this activity is finishing.
                        return isFinishing();
                    }

                    @Override
                    public void onSuccess2(VersionItems data) {
                        // Only a non-null item list replaces the cache; null data keeps whatever
                        // was there before.
                        if (data != null && data.getItems() != null) {
                            versionList = data.getItems();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                    }
                });
    }

    private void loadTypeList() {
        // Same skip-if-cached pattern as loadVersionList, applied to the classification list.
        if (typeList != null && typeList.size() > 0) {
            return;
        }
        ServiceRegistry.getStatsReporter().getResourceClassifyList(McResourceBaseTypeEnums.Script.getCode(), new ValueCallback2<McResourceClassifyList>() {
            @Override
            public boolean isCancelled() {
                return isFinishing();
            }

            @Override
            public void onSuccess2(McResourceClassifyList data) {
                // The cache is replaced only by a non-null type list.
                if (data != null && data.getTypes() != null) {
                    typeList = data.getTypes();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
            }
        });
    }
}
