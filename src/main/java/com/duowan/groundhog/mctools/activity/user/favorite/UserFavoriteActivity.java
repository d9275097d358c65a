/*
 * Shows one user's favorites in two tabs, resources and articles, with a PagerSlidingTabStrip
 * bound to a ViewPager. onCreate reads the user id and name from the intent and puts the name into
 * the title. It then attaches the adapter, binds the strip to the pager and styles the strip. Both
 * tab fragments receive the same user id. The page-change and click callbacks are empty.
 */
package com.duowan.groundhog.mctools.activity.user.favorite;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.duowan.groundhog.mctools.mcfloat.PagerSlidingTabStrip;

public class UserFavoriteActivity extends BaseActionBarActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private DisplayMetrics metrics;

    private Long userId=null;
    private String userName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Becomes -1 when the intent carries no "userId" extra.
        userId = getIntent().getLongExtra("userId", -1);
        userName = getIntent().getStringExtra("userName");
        setContentView(R.layout.my_favorite_main_layout);

        ((TextView) findViewById(R.id.title)).setText(String.format(getString(R.string.userfav_title), userName));
        setRightIconBackground(R.drawable.ic_more);
        metrics = getResources().getDisplayMetrics();
        viewPager = (ViewPager) findViewById(R.id.pager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        // The adapter is attached before the strip is bound to the pager.
        viewPager.setAdapter(new FavoritePagerAdapter(getSupportFragmentManager()));
        tabStrip.setViewPager(viewPager);
        // The page listener is given to the strip, not the pager, and its callbacks here do
        // nothing.
        tabStrip.setOnPageChangeListener(this);

        setupTabStrip();
    }


    /**
     * Sizes are converted to pixels with the display metrics: on a density of 2, 3 dp gives a 6 px
     * indicator and 50 dp a 100 px underline height. The divider and underline are fully
     * transparent, and the indicator and selected text share one green.
     */
    private void setupTabStrip() {
        tabStrip.setShouldExpand(true);
        tabStrip.setDividerColor(Color.parseColor("#00000000"));
        tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, metrics));
        tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, metrics));
        tabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, metrics));
        tabStrip.setIndicatorColor(Color.parseColor("#80C26A"));
        tabStrip.setSelectedTextColor(Color.parseColor("#80C26A"));
        tabStrip.setTabBackground(R.color.my_resource_tabs_bg);
        tabStrip.setUnderlineColor(0x00000000);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    class FavoritePagerAdapter extends FragmentPagerAdapter {

        /**
         * The title order matches getItem: position 0 resources, position 1 articles.
         */
        private final String[] tabTitles = { getString(R.string.resource),  getString(R.string.article)};
        public FavoritePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Each tab fragment receives the user id read from the intent.
            if (position == 0) {
                return new FavoriteResourceFragment(userId);
            } else if (position == 1) {
                return new FavoriteArticalFragment(userId);
            }
            return null;
        }

        @Override
        public int getCount() {
            // Fixed at two, the same as the number of titles.
            return 2;
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
    }

    @Override
    public void onClick(View v) {
    }
}
