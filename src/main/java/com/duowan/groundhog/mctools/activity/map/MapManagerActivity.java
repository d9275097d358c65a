/*
 * Hosts the map section of the resource browser on top of ResourceManagerActivity, which builds
 * the tab strip and pager from what this class supplies: the map base type, a fixed list of tab
 * titles and one fragment per title. On create it sets the shared layout, wires the top bar and
 * tabs, then asks the data source for version items, which are stored in the static versionItems
 * field. Each resume closes the menu, refreshes the MapDataManager singleton and restores the
 * floating game window.
 */
package com.duowan.groundhog.mctools.activity.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.fragment.ResourceClassifyFragment;
import com.duowan.groundhog.mctools.activity.fragment.ResourceSubjectFragment;
import com.duowan.groundhog.mctools.activity.map.adapter.MapDataManager;
import com.duowan.groundhog.mctools.activity.resource.ResourceManagerActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.widget.MyHorizontalScrollView;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.VersionItems;
import com.selbezo.model.entity.VersionItemsEntity;
import com.selbezo.model.enums.McResourceBaseStartEnums;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.model.enums.McResourceParentTypeEnums;
import com.selbezo.util.StatisticsUtil;

import java.util.List;

public class MapManagerActivity extends ResourceManagerActivity {
    /**
     * The array order is the tab order. createFragment and onPageSelected match on these exact
     * strings, so renaming a title means changing those comparisons as well.
     */
    private static final String[] tabTitles = new String[]{"精品","推荐","最新","排行","分类","专题","拓展包"};
    /**
     * Shared by every instance and replaced only when a version request returns a non-null item
     * list. Until then it keeps whatever an earlier load left there, which may be null.
     */
    public static List<VersionItemsEntity> versionItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout has to be set before setupTopBar and the tab calls, because both look up
        // views by id inside it.
        setContentView(R.layout.tool_resource_main_activity);
        setupTopBar(getResources().getString(R.string.map_download_title), findViewById(R.id.edit_list));
        reloadTabs(77);
        loadVersionItems();
    }

    /**
     * Hides the first menu entry and its divider, and sends three entries to other managers. Each
     * click hides the menu view and collapses the arrow first, so the dropdown is closed before
     * the next screen opens.
     */
    @Override
    public void initTopMenu(final View menuView) {
        (findViewById(R.id.edit_list_1)).setVisibility(View.GONE);
        (findViewById(R.id.edit_list_1_line)).setVisibility(View.GONE);
        (findViewById(R.id.edit_list_2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuView.setVisibility(View.GONE);
                collapseArrow();
                openSkinManager();
            }
        });
        (findViewById(R.id.edit_list_3)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuView.setVisibility(View.GONE);
                collapseArrow();
                openTextureManager();
            }
        });
        (findViewById(R.id.edit_list_6)).setOnClickListener(new View.OnClickListener() {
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
        return McResourceBaseTypeEnums.Map.getCode();
    }


    @Override
    public String[] getTabNames() {
        return tabTitles;
    }

    @Override
    public void refreshContent() {
        // Rebuilds the tab strip and pager from views in the current layout. The casts assume
        // tool_resource_main_activity holds these widget types under these ids.
        setupTabPager((MyHorizontalScrollView) findViewById(R.id.top_bar),
                (ViewPager) findViewById(R.id.detail_viewpager),(ImageButton) findViewById(R.id.navTabbtn));
    }

    @Override
    public Fragment createFragment(String tabTitle) {
        // "精品", "推荐" and "拓展包" share one fragment class, which is given the title to tell them
        // apart. "最新" and "排行" both use MapDetailFragment, and "排行" passes only the dl sort code.
        // Any title not listed here gets null.
        if (tabTitle.equals("精品")|| tabTitle.equals("推荐") || tabTitle.equals("拓展包")){
            return new MapReflashDownloadFragment(tabTitle, touchCallback);
        }else if (tabTitle.equals("最新")){
            return new MapDetailFragment(McResourceBaseTypeEnums.Map.getCode(),touchCallback);
        } else if (tabTitle.equals("排行")){
            return new MapDetailFragment("","","","",McResourceBaseStartEnums.dl.getCode()+"", touchCallback);
        }else if (tabTitle.equals("分类")){
            return new ResourceClassifyFragment(McResourceBaseTypeEnums.Map.getCode(),touchCallback);
        }else if (tabTitle.equals("专题")){
            return new ResourceSubjectFragment(McResourceBaseTypeEnums.Map.getCode(),2,touchCallback);
        }
        return null;
    }




    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every return to the screen, so the menu is closed and the data reloaded
        // even after another manager was opened from the menu.
        hideMenuAndReload();
        collapseArrow();
        MapDataManager.getInstance().refresh();
        GameUtils.resumeFloatWindow(this);
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // Maps the page index back to its tab title. The null checks cover an index that has no
        // title.
        String pageName = getTabTitle(position);
        if (pageName!=null && pageName.equals("专题")){
            StatisticsUtil.onEvent(this,"resource_map_project_click",null);
        }else if (pageName!=null && pageName.equals("工作室")){
            StatisticsUtil.onEvent(this,"resource_map_workroom_click",null);
        }
    }


    private void loadVersionItems() {
        // Both codes are sent as strings. The callback reports itself cancelled once the activity
        // is finishing, and onSuccess2 checks this again because a result can arrive after that
        // point.
        ServiceRegistry.getDataSource().getVersion(String.valueOf(McResourceBaseTypeEnums.Map.getCode()), String.valueOf(McResourceParentTypeEnums.Map.getCode()), new ValueCallback2<VersionItems>() {
            @Override
            public boolean isCancelled() {
                return MapManagerActivity.this.isFinishing();
            }

            @Override
            public void onSuccess2(VersionItems data) {
                if (MapManagerActivity.this.isFinishing()){
                    return;
                }
                if (data!=null && data.getItems()!=null){
                    versionItems = data.getItems();
                }
            }

            // A failed request leaves versionItems as it was.
            @Override
            public void onFailure(int errCode, String msg) {

            }
        });
    }

}
