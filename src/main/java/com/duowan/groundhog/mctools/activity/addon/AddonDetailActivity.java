/*
 * Shows an add-on's detail screen as a two-page ViewPager with a detail fragment and a
 * CommentFragment, kept in step with a ScrollTabpage tab bar both ways: tapping a tab moves the
 * pager, and changing the page moves the tab highlight. The adapter builds the pages from the
 * inherited resourceId and personalWorkId and stores the comment page in commentFragment.
 * bindContentView and the public setters then pass data on through that field, so calls made
 * before the comment page exists are dropped.
 */
package com.duowan.groundhog.mctools.activity.addon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.map.CommentFragment;
import com.duowan.groundhog.mctools.activity.resource.ResourceDetailActivity;
import com.selbezo.app.widget.ScrollTabpage;
import com.selbezo.util.StatisticsUtil;

/**
 * Add-On 详情页：第0页为详情介绍，第1页为玩家评论。
 */
public class AddonDetailActivity extends ResourceDetailActivity implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private ScrollTabpage tabBar;
    private CommentFragment commentFragment;

    @Override
    protected void bindContentView() {
        // Binding the content switches to the comments page and marks a rating as pending. This is
        // skipped while finishing, and each step is null-checked because the pager and comment
        // page exist only after onCreate and the adapter have made them.
        if (!isFinishing()) {
            if (viewPager != null) {
                viewPager.setCurrentItem(1);
            }
            if (commentFragment != null) {
                commentFragment.setRatingPending();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_fragment_map);
        viewPager = (ViewPager) findViewById(R.id.detail_viewpager);
        viewPager.setAdapter(new DetailPagerAdapter(getSupportFragmentManager()));
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(0);
        // A limit of 2 covers both pages, so neither fragment is destroyed while swiping and
        // commentFragment keeps pointing at a live page.
        viewPager.setOffscreenPageLimit(2);

        tabBar = (ScrollTabpage) findViewById(R.id.tab_bar);
        tabBar.setOnSelectedListener(new ScrollTabpage.OnTabSelectedListener() {
            @Override
            public void onTabSelected(ScrollTabpage sender, int index) {
                viewPager.setCurrentItem(index);
            }
        });
        tabBar.populateTabs(new String[]{"详情介绍", "玩家评论"}, 2);
        tabBar.setVisibility(View.VISIBLE);

        StatisticsUtil.onEvent(hostContext, "addon_detail", (String) null);
    }

    /**
     * Passes the resource status on to the comment page.
     */
    public void setMapIndex(int index) {
        if (commentFragment != null) {
            commentFragment.setCommentMode(index);
        }
    }

    public void loadRewardInfo(long userId) {
        if (commentFragment != null) {
            commentFragment.setUserId(userId);
        }
    }

    public void setTagLayoutVisible(boolean visible) {
        findViewById(R.id.tag_layout).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    class DetailPagerAdapter extends FragmentPagerAdapter {

        public DetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // When the FragmentManager already holds the page, as after a restore, the base class
            // reuses it without calling getItem. This is where commentFragment is picked up in
            // that case.
            Object object = super.instantiateItem(container, position);
            if (object instanceof CommentFragment) {
                commentFragment = (CommentFragment) object;
            }
            return object;
        }

        @Override
        public Fragment getItem(int index) {
            if (index == 0) {
                return new AddonDetailFragment(personalWorkId, resourceId);
            }
            // Any index other than 0 yields the comment page. Its id is resourceId when that is
            // positive, else personalWorkId: resourceId 0 and personalWorkId 57 give "57".
            commentFragment = new CommentFragment(resourceId > 0 ? resourceId + "" : personalWorkId + "", 2, false);
            return commentFragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    @Override
    public void onPageSelected(int index) {
        tabBar.setCurrentItemIndex(index);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
}
