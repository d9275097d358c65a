/*
 * Shows a user's favorites as a swipeable set of tabs, for the user id passed in the intent or, by
 * default, the signed-in user. onCreate sets the title, sizes and sets up the tab strip, and
 * attaches TabPagerAdapter to the ViewPager. The adapter builds one fragment per title, each given
 * the same userId. onPageSelected stores the current page for the next-tab button and moves the
 * tab strip to match.
 */
package com.duowan.groundhog.mctools.activity.myfavorite;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.selbezo.app.util.DensityUtil;
import com.selbezo.app.widget.MyHorizontalScrollView;
import com.selbezo.model.enums.McResourceBaseTypeEnums;

public class MyFavoriteActivity extends BaseActionBarActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener {

    private ImageButton navTabButton;
    private DisplayMetrics display;
    /**
     * Width in dp kept free beside the tab strip for the next-tab button; it is also passed to the
     * strip's setup.
     */
    private int tabPadding_dp = 30;
    private MyHorizontalScrollView tabs;
    private int tabCount;
    private int currentPage = 0;
    private long userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_favorite_main_layout);
        setRightIconBackground(R.drawable.ic_more);

        // Without a userId extra the signed-in user is used, so the comparison below then picks
        // the own-favorites title.
        userId = getIntent().getLongExtra("userId", MyApplication.getInstance().getSsoUserId());
        if (userId == MyApplication.getInstance().getSsoUserId()) {
            ( (TextView) this.findViewById(R.id.title)).setText(getResources()
                    .getString(R.string.my_fav));
        } else {
            // For another user the title is that user's name with a suffix added, or a fixed text
            // when no name extra is given.
            String name = getIntent().getStringExtra("userName");
            if (name == null) {
                name = "Ta的收藏";
            } else {
                name = name + "的收藏";
            }
            ( (TextView) this.findViewById(R.id.title)).setText(name);
        }


        display = getResources().getDisplayMetrics();

        TabPagerAdapter tAdapter = new TabPagerAdapter(getSupportFragmentManager());
        final ViewPager pager = (ViewPager) findViewById(R.id.pager);
        tabs = (MyHorizontalScrollView) findViewById(R.id.tabs);
        pager.setAdapter(tAdapter);
        pager.setOnPageChangeListener(this);
        tabCount = tAdapter.titles.length;

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;

        // Tab strip takes the screen width minus the space reserved for the navigation button
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenWidth - DensityUtil.dip2px(this, tabPadding_dp),
                FrameLayout.LayoutParams.MATCH_PARENT);
        // The strip is given the screen width in pixels minus 30 dp converted to pixels.
        tabs.setLayoutParams(layoutParams);
        tabs.setup(this, 5, tAdapter.titles, null, pager, null, tabPadding_dp);


        navTabButton = (ImageButton) findViewById(R.id.navTabbtn);
        navTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // currentPage is at most 8, so this test always passes; from the last tab it asks
                // for page 9, which the ViewPager clamps to the last page.
                if (currentPage < tabCount) {
                    pager.setCurrentItem(currentPage + 1);
                }
            }
        });
        navTabButton.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    class TabPagerAdapter extends FragmentPagerAdapter {

        /**
         * Tab order here must match the branches in getItem: posts, articles, then map, script,
         * texture, skin, addon, expand package and seed.
         */
        private final String[] titles = {getResources().getString(R.string.post),
                getResources().getString(R.string.article),
                McResourceBaseTypeEnums.Map.getName(),
                McResourceBaseTypeEnums.Script.getName(),
                McResourceBaseTypeEnums.Texture.getName(),
                McResourceBaseTypeEnums.Skin.getName(),
                McResourceBaseTypeEnums.Addon.getName(),
                McResourceBaseTypeEnums.ExpandPackage.getName(),
                getResources().getString(R.string.res_seed_name)};

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {


            // Every index from 0 to 8 maps to exactly one fragment even though 8 is tested before
            // 6 and 7; null is returned only for indexes that getCount never allows.
            if (position == 0) {
                return new MyFavoritePostFragment(userId);
            } else if (position == 1) {
                return new FavoriteArticalFragment(userId);
            } else if (position == 2) {
                return new MyFavoriteResFragment(McResourceBaseTypeEnums.Map.getCode(), userId);
            } else if (position == 3) {
                return new MyFavoriteResFragment(McResourceBaseTypeEnums.Script.getCode(), userId);
            } else if (position == 4) {
                return new MyFavoriteResFragment(McResourceBaseTypeEnums.Texture.getCode(), userId);
            } else if (position == 5) {
                return new MyFavoriteResFragment(McResourceBaseTypeEnums.Skin.getCode(), userId);
            } else if (position == 8) {
                return new MyFavoriteResFragment(McResourceBaseTypeEnums.Seed.getCode(), userId);
            } else if (position == 6) {
                return new MyFavoriteResFragment(McResourceBaseTypeEnums.Addon.getCode(), userId);
            } else if (position == 7) {
                return new MyFavoriteResFragment(McResourceBaseTypeEnums.ExpandPackage.getCode(), userId);
            }

            return null;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // currentPage is what the next-tab button adds one to.
        currentPage = position;
        tabs.setCurrentItem(currentPage);
    }

    @Override
    public void onClick(View v) {

    }

}
