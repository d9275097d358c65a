/*
 * Addon screen built on ResourceManagerActivity. It supplies the addon base type code, a fixed
 * list of tab names and a fragment for each tab, and it wires the top menu to switch to the other
 * resource managers. onCreate sets the layout and top bar and then calls reloadTabs(77).
 * refreshContent binds the tab strip, pager and nav button from this layout, and onResume hides
 * the menu and reloads.
 */
package com.duowan.groundhog.mctools.activity.addon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.fragment.ResourceClassifyFragment;
import com.duowan.groundhog.mctools.activity.resource.ResourceManagerActivity;
import com.selbezo.app.widget.MyHorizontalScrollView;
import com.selbezo.model.enums.McResourceBaseStartEnums;
import com.selbezo.model.enums.McResourceBaseTypeEnums;

public class AddonManagerActivity extends ResourceManagerActivity {

    /**
     * The array order is the tab order. createFragment matches these exact strings, so renaming
     * one here without changing it there makes that tab's fragment null.
     */
    private static final String[] tabNames = { "精品", "推荐", "最新", "排行", "分类", "拓展包" };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addon_resource_main);

        setupTopBar(getResources().getString(R.string.addon_bar_title), findViewById(R.id.edit_list));
        reloadTabs(77);
    }

    @Override
    public void initTopMenu(final View topMenu) {
        // Each menu entry hides the menu and collapses the arrow before opening another manager,
        // so the menu is already closed if the user comes back.
        findViewById(R.id.edit_list_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                topMenu.setVisibility(View.GONE);
                collapseArrow();
                openMapManager();
            }
        });

        findViewById(R.id.edit_list_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                topMenu.setVisibility(View.GONE);
                collapseArrow();
                openSkinManager();
            }
        });

        findViewById(R.id.edit_list_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                topMenu.setVisibility(View.GONE);
                collapseArrow();
                openTextureManager();
            }
        });
    }


    @Override
    public int getBaseTypeId() {
        return McResourceBaseTypeEnums.Addon.getCode();
    }

    @Override
    public String[] getTabNames() {
        return tabNames;
    }

    @Override
    public void refreshContent() {
        setupTabPager((MyHorizontalScrollView) findViewById(R.id.top_bar), (ViewPager) findViewById(R.id.detail_viewpager), (ImageButton) findViewById(R.id.navTabbtn));
    }

    @Override
    public Fragment createFragment(String tabName) {
        // These three tabs share AddonTabFragment and are told apart by the tab name passed in.
        if (tabName.equals("精品") || tabName.equals("推荐") || tabName.equals("拓展包")) {
            return new AddonTabFragment(tabName, touchCallback);
        } else if (tabName.equals("最新")) {
            // The "最新" and "排行" tabs both use AddonListFragment. They differ in constructor and in
            // the boolean bundle key, "newest" or "rank".
            Fragment f = new AddonListFragment(McResourceBaseTypeEnums.Addon.getCode(),touchCallback);
            Bundle bundle = new Bundle();
            bundle.putBoolean("newest", true);
            f.setArguments(bundle);
            return f;
        } else if (tabName.equals("排行")) {
            // The fifth string argument carries the code of McResourceBaseStartEnums.dl; the first
            // four are empty.
            Fragment f = new AddonListFragment("", "", "", "", ""+McResourceBaseStartEnums.dl.getCode(), touchCallback);
            Bundle bundle = new Bundle();
            bundle.putBoolean("rank", true);
            f.setArguments(bundle);
            return f;
        } else if (tabName.equals("分类")) {
            return new ResourceClassifyFragment(McResourceBaseTypeEnums.Addon.getCode(), touchCallback);
        } else {
            // Any tab name not matched above yields null.
            return null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideMenuAndReload();
        collapseArrow();
    }

}
